/* Stand-in for Fotoapparat (not served by any registry): focus mode selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.SelectorsKt.single;

public final class FocusModeSelectorsKt {
    private FocusModeSelectorsKt() {
    }

    public static Function1<Iterable<FocusMode>, FocusMode> fixed() {
        return single(FocusMode.FIXED);
    }

    public static Function1<Iterable<FocusMode>, FocusMode> autoFocus() {
        return single(FocusMode.AUTO);
    }

    public static Function1<Iterable<FocusMode>, FocusMode> continuousFocusPicture() {
        return single(FocusMode.CONTINUOUS_FOCUS_PICTURE);
    }
}
