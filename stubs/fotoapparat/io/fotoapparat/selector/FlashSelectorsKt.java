/* Stand-in for Fotoapparat (not served by any registry): flash selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.SelectorsKt.single;

public final class FlashSelectorsKt {
    private FlashSelectorsKt() {
    }

    public static Function1<Iterable<Flash>, Flash> off() {
        return single(Flash.OFF);
    }

    public static Function1<Iterable<Flash>, Flash> autoFlash() {
        return single(Flash.AUTO);
    }

    public static Function1<Iterable<Flash>, Flash> autoRedEye() {
        return single(Flash.AUTO_RED_EYE);
    }

    public static Function1<Iterable<Flash>, Flash> torch() {
        return single(Flash.TORCH);
    }
}
