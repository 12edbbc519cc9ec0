/* Stand-in for Fotoapparat (not served by any registry): resolution selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.SelectorsKt.highest;

public final class ResolutionSelectorsKt {
    private ResolutionSelectorsKt() {
    }

    /** The resolution with the most pixels. */
    public static Function1<Iterable<Resolution>, Resolution> highestResolution() {
        return highest((a, b) -> Integer.compare(a.getArea(), b.getArea()));
    }
}
