/* Stand-in for Fotoapparat (not served by any registry): preview frame rate selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FpsRange;

import kotlin.jvm.functions.Function1;

public final class PreviewFpsRangeSelectorsKt {
    private PreviewFpsRangeSelectorsKt() {
    }

    /** The range with the highest maximum, then the highest minimum. */
    public static Function1<Iterable<FpsRange>, FpsRange> highestFps() {
        return new Function1<Iterable<FpsRange>, FpsRange>() {
            @Override
            public FpsRange invoke(Iterable<FpsRange> ranges) {
                FpsRange highest = null;
                for (FpsRange range : ranges) {
                    if (highest == null || range.max > highest.max
                            || (range.max == highest.max && range.min > highest.min)) {
                        highest = range;
                    }
                }
                return highest;
            }
        };
    }
}
