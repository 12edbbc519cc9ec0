/* Stand-in for Fotoapparat (not served by any registry): sensor sensitivity (ISO) selectors. */
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SensorSensitivitySelectorsKt {
    private SensorSensitivitySelectorsKt() {
    }

    public static Function1<Iterable<Integer>, Integer> highestSensorSensitivity() {
        return new Function1<Iterable<Integer>, Integer>() {
            @Override
            public Integer invoke(Iterable<Integer> sensitivities) {
                Integer highest = null;
                for (Integer sensitivity : sensitivities) {
                    if (highest == null || sensitivity > highest) {
                        highest = sensitivity;
                    }
                }
                return highest;
            }
        };
    }
}
