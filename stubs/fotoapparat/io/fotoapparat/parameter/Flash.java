/* Stand-in for Fotoapparat (not served by any registry): the flash modes a lens may offer. */
package io.fotoapparat.parameter;

public enum Flash {
    OFF, ON, AUTO, AUTO_RED_EYE, TORCH
}
