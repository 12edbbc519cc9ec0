/* Stand-in for Fotoapparat (not served by any registry): lens selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.LensPosition;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.SelectorsKt.single;

public final class LensPositionSelectorsKt {
    private LensPositionSelectorsKt() {
    }

    public static Function1<Iterable<LensPosition>, LensPosition> back() {
        return single(LensPosition.BACK);
    }

    public static Function1<Iterable<LensPosition>, LensPosition> front() {
        return single(LensPosition.FRONT);
    }
}
