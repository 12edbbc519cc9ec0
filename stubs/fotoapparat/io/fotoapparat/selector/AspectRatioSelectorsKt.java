/* Stand-in for Fotoapparat (not served by any registry): aspect ratio selectors. */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class AspectRatioSelectorsKt {
    private AspectRatioSelectorsKt() {
    }

    /** Runs the selector over the 4:3 resolutions alone. */
    public static Function1<Iterable<Resolution>, Resolution> standardRatio(
            final Function1<Iterable<Resolution>, Resolution> selector) {
        return new Function1<Iterable<Resolution>, Resolution>() {
            @Override
            public Resolution invoke(Iterable<Resolution> resolutions) {
                List<Resolution> standard = new ArrayList<>();
                for (Resolution resolution : resolutions) {
                    if (resolution.width * 3 == resolution.height * 4) {
                        standard.add(resolution);
                    }
                }
                return selector.invoke(standard);
            }
        };
    }
}
