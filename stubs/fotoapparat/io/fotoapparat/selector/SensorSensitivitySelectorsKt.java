/* Stand-in for Fotoapparat (not served by any registry): sensor sensitivity (ISO) selectors. */
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.SelectorsKt.highest;

public final class SensorSensitivitySelectorsKt {
    private SensorSensitivitySelectorsKt() {
    }

    public static Function1<Iterable<Integer>, Integer> highestSensorSensitivity() {
        return highest(Integer::compare);
    }
}
