/* Stand-in for Fotoapparat (not served by any registry): the selectors applied to a lens; null keeps the current one. */
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;

import kotlin.jvm.functions.Function1;

public class CameraConfiguration {
    public final Function1<Iterable<Resolution>, Resolution> photoResolution;
    public final Function1<Iterable<FocusMode>, FocusMode> focusMode;
    public final Function1<Iterable<Flash>, Flash> flash;
    public final Function1<Iterable<FpsRange>, FpsRange> previewFpsRange;
    public final Function1<Iterable<Integer>, Integer> sensorSensitivity;

    CameraConfiguration(Builder builder) {
        photoResolution = builder.photoResolution;
        focusMode = builder.focusMode;
        flash = builder.flash;
        previewFpsRange = builder.previewFpsRange;
        sensorSensitivity = builder.sensorSensitivity;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Selectors not set stay null here, while Fotoapparat's builder starts from its default
     * selectors.
     */
    public static class Builder {
        private Function1<Iterable<Resolution>, Resolution> photoResolution;
        private Function1<Iterable<FocusMode>, FocusMode> focusMode;
        private Function1<Iterable<Flash>, Flash> flash;
        private Function1<Iterable<FpsRange>, FpsRange> previewFpsRange;
        private Function1<Iterable<Integer>, Integer> sensorSensitivity;

        public Builder photoResolution(Function1<Iterable<Resolution>, Resolution> selector) {
            photoResolution = selector;
            return this;
        }

        public Builder focusMode(Function1<Iterable<FocusMode>, FocusMode> selector) {
            focusMode = selector;
            return this;
        }

        public Builder flash(Function1<Iterable<Flash>, Flash> selector) {
            flash = selector;
            return this;
        }

        public Builder previewFpsRange(Function1<Iterable<FpsRange>, FpsRange> selector) {
            previewFpsRange = selector;
            return this;
        }

        public Builder sensorSensitivity(Function1<Iterable<Integer>, Integer> selector) {
            sensorSensitivity = selector;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
