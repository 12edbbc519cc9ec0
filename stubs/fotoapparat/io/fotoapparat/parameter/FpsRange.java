/* Stand-in for Fotoapparat (not served by any registry): a preview frame rate range, in frames a second. */
package io.fotoapparat.parameter;

/**
 * No equals is defined here, unlike Fotoapparat's data class, so single() never matches a new
 * equal range.
 */
public class FpsRange {
    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }
}
