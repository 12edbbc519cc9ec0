/* Stand-in for Fotoapparat (not served by any registry): the focus modes a lens may offer. */
package io.fotoapparat.parameter;

public enum FocusMode {
    /**
     * Fotoapparat also has infinity, macro, continuous video and EDOF modes.
     */
    FIXED, AUTO, CONTINUOUS_FOCUS_PICTURE
}
