/* Stand-in for Fotoapparat (not served by any registry): resolution selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import kotlin.jvm.functions.Function1;

public final class ResolutionSelectorsKt {
    private ResolutionSelectorsKt() {
    }

    /** The resolution with the most pixels. */
    public static Function1<Iterable<Resolution>, Resolution> highestResolution() {
        return new Function1<Iterable<Resolution>, Resolution>() {
            @Override
            public Resolution invoke(Iterable<Resolution> resolutions) {
                Resolution highest = null;
                for (Resolution resolution : resolutions) {
                    if (highest == null || resolution.getArea() > highest.getArea()) {
                        highest = resolution;
                    }
                }
                return highest;
            }
        };
    }
}
