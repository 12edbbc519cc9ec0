/* Stand-in for Fotoapparat (not served by any registry): how the preview fits its view. */
package io.fotoapparat.parameter;

public enum ScaleType {
    /**
     * Fotoapparat also offers CenterCrop.
     */
    CenterInside
}
