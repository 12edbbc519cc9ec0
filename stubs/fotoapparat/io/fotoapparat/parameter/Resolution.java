/* Stand-in for Fotoapparat (not served by any registry): a size in pixels. */
package io.fotoapparat.parameter;

/**
 * No equals is defined here, unlike Fotoapparat's data class, so single() never matches a new
 * equal size.
 */
public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
