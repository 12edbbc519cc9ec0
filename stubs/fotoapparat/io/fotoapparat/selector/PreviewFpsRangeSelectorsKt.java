/* Stand-in for Fotoapparat (not served by any registry): preview frame rate selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FpsRange;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.SelectorsKt.highest;

public final class PreviewFpsRangeSelectorsKt {
    private PreviewFpsRangeSelectorsKt() {
    }

    /** The range with the highest maximum, then the highest minimum. */
    public static Function1<Iterable<FpsRange>, FpsRange> highestFps() {
        return highest((a, b) -> a.max != b.max ? Integer.compare(a.max, b.max) : Integer.compare(a.min, b.min));
    }
}
