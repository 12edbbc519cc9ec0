/* Stand-in for Fotoapparat (not served by any registry): which way a lens faces. */
package io.fotoapparat.parameter;

public enum LensPosition {
    /**
     * Fotoapparat also has an external lens.
     */
    BACK, FRONT
}
