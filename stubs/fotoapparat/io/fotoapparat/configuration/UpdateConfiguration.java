/* Stand-in for Fotoapparat (not served by any registry): a change to the started camera's flash. */
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;

import kotlin.jvm.functions.Function1;

/**
 * Only the flash can be changed here, while Fotoapparat's can also change focus, frame rate and
 * more.
 */
public class UpdateConfiguration {
    public final Function1<Iterable<Flash>, Flash> flash;

    UpdateConfiguration(Function1<Iterable<Flash>, Flash> flash) {
        this.flash = flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Function1<Iterable<Flash>, Flash> flash;

        public Builder flash(Function1<Iterable<Flash>, Flash> selector) {
            flash = selector;
            return this;
        }

        public UpdateConfiguration build() {
            return new UpdateConfiguration(flash);
        }
    }
}
