/*
 * Stand-in for Fotoapparat (not served by any registry) and the camera it drives: it chooses a
 * lens of CameraDevice.AVAILABLE and what that lens offers through the selectors it is given, logs
 * each choice, and takes pictures that are plain frames of the chosen photo resolution. It draws
 * no preview.
 */
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.hardware.CameraDevice;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

public class Fotoapparat {
    private final Logger logger;
    private final CameraErrorListener cameraErrorCallback;
    private Function1<Iterable<LensPosition>, LensPosition> lensPosition;
    private Function1<Iterable<Resolution>, Resolution> photoResolution;
    private Function1<Iterable<Resolution>, Resolution> previewResolution;
    private Function1<Iterable<FocusMode>, FocusMode> focusMode = firstAvailable(continuousFocusPicture(), autoFocus(), fixed());
    private Function1<Iterable<Flash>, Flash> flash = off();
    private Function1<Iterable<FpsRange>, FpsRange> previewFpsRange = highestFps();
    private Function1<Iterable<Integer>, Integer> sensorSensitivity = highestSensorSensitivity();

    private CameraDevice camera;
    private Resolution chosenPhotoResolution;

    private Fotoapparat(Builder builder) {
        logger = builder.logger;
        cameraErrorCallback = builder.cameraErrorCallback;
        lensPosition = builder.lensPosition;
        photoResolution = builder.photoResolution;
        previewResolution = builder.previewResolution;
    }

    /**
     * The context is ignored here, while Fotoapparat's builder keeps it to open the camera.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    /** Opens the lens that the lens selector chooses and applies every selector to it. */
    public void start() {
        List<LensPosition> positions = new ArrayList<>();
        for (CameraDevice device : CameraDevice.AVAILABLE) {
            positions.add(device.lensPosition);
        }
        LensPosition position = lensPosition.invoke(positions);
        for (CameraDevice device : CameraDevice.AVAILABLE) {
            if (device.lensPosition == position) {
                camera = device;
            }
        }
        if (camera == null) {
            cameraErrorCallback.onError(new CameraException("No camera has the chosen lens"));
            return;
        }
        logger.log("Camera started: " + camera.lensPosition);
        chosenPhotoResolution = photoResolution.invoke(camera.photoResolutions);
        logger.log("Photo resolution: " + chosenPhotoResolution);
        logger.log("Preview resolution: " + previewResolution.invoke(camera.previewResolutions));
        logger.log("Focus mode: " + focusMode.invoke(camera.focusModes));
        logger.log("Preview fps range: " + previewFpsRange.invoke(camera.previewFpsRanges));
        logger.log("Sensor sensitivity: " + sensorSensitivity.invoke(camera.sensorSensitivities));
        applyFlash();
    }

    public void stop() {
        if (camera != null) {
            logger.log("Camera stopped: " + camera.lensPosition);
            camera = null;
        }
    }

    private void applyFlash() {
        logger.log("Flash: " + flash.invoke(camera.flashModes));
    }

    public void updateConfiguration(UpdateConfiguration configuration) {
        if (configuration.flash != null) {
            flash = configuration.flash;
        }
        if (camera != null) {
            applyFlash();
        }
    }

    /** Applies the configuration's selectors to the lens that the lens selector chooses. */
    public void switchTo(Function1<Iterable<LensPosition>, LensPosition> lensPosition,
                         CameraConfiguration configuration) {
        this.lensPosition = lensPosition;
        if (configuration.photoResolution != null) {
            photoResolution = configuration.photoResolution;
        }
        if (configuration.focusMode != null) {
            focusMode = configuration.focusMode;
        }
        if (configuration.flash != null) {
            flash = configuration.flash;
        }
        if (configuration.previewFpsRange != null) {
            previewFpsRange = configuration.previewFpsRange;
        }
        if (configuration.sensorSensitivity != null) {
            sensorSensitivity = configuration.sensorSensitivity;
        }
        if (camera != null) {
            stop();
            start();
        }
    }

    /** A frame of the chosen photo resolution, turned as the lens's sensor is. */
    public PhotoResult takePicture() {
        if (camera == null) {
            CameraException error = new CameraException("The camera is not started");
            cameraErrorCallback.onError(error);
            return new PhotoResult(null, error);
        }
        Bitmap frame = Bitmap.createBitmap(chosenPhotoResolution.width, chosenPhotoResolution.height,
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        logger.log("Picture taken: " + chosenPhotoResolution);
        return new PhotoResult(new BitmapPhoto(frame, camera.sensorOrientation), null);
    }

    public static class Builder {
        private Logger logger;
        private CameraErrorListener cameraErrorCallback;
        /**
         * No default lens selector is set here, while Fotoapparat's builder falls back to the back
         * lens, then the front, then an external one.
         */
        private Function1<Iterable<LensPosition>, LensPosition> lensPosition;
        private Function1<Iterable<Resolution>, Resolution> photoResolution = highestResolution();
        private Function1<Iterable<Resolution>, Resolution> previewResolution = highestResolution();

        /**
         * The view, focus view and scale type are all ignored here, unlike Fotoapparat, which
         * draws its preview into the view.
         */
        public Builder into(CameraView view) {
            return this;
        }

        public Builder focusView(FocusView view) {
            return this;
        }

        public Builder previewScaleType(ScaleType scaleType) {
            return this;
        }

        public Builder lensPosition(Function1<Iterable<LensPosition>, LensPosition> selector) {
            lensPosition = selector;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder cameraErrorCallback(CameraErrorListener callback) {
            cameraErrorCallback = callback;
            return this;
        }

        public Builder photoResolution(Function1<Iterable<Resolution>, Resolution> selector) {
            photoResolution = selector;
            return this;
        }

        public Builder previewResolution(Function1<Iterable<Resolution>, Resolution> selector) {
            previewResolution = selector;
            return this;
        }

        /**
         * Builds without a view, where Fotoapparat's build() throws when into() was never called.
         */
        public Fotoapparat build() {
            return new Fotoapparat(this);
        }
    }
}
