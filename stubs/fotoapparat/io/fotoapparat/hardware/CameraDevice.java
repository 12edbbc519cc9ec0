/*
 * Stand-in for the camera device that Fotoapparat drives (not served by any registry): a back and
 * a front lens, each with a fixed set of what it offers and a sensor orientation.
 */
package io.fotoapparat.hardware;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Resolution;

import java.util.Arrays;
import java.util.List;

public class CameraDevice {
    /**
     * A fixed pair of lenses with fixed offers, where Fotoapparat asks the device for its cameras
     * and what each supports.
     */
    public static final List<CameraDevice> AVAILABLE = Arrays.asList(
            new CameraDevice(LensPosition.BACK, 90,
                    Arrays.asList(new Resolution(640, 480), new Resolution(1280, 720), new Resolution(1600, 1200),
                            new Resolution(1920, 1080), new Resolution(2592, 1944), new Resolution(3840, 2160)),
                    Arrays.asList(new Resolution(320, 240), new Resolution(640, 480), new Resolution(1280, 720),
                            new Resolution(1440, 1080), new Resolution(1920, 1080)),
                    Arrays.asList(Flash.values()),
                    Arrays.asList(FocusMode.values()),
                    Arrays.asList(new FpsRange(15, 15), new FpsRange(15, 30), new FpsRange(30, 30)),
                    Arrays.asList(100, 200, 400, 800)),
            new CameraDevice(LensPosition.FRONT, 270,
                    Arrays.asList(new Resolution(640, 480), new Resolution(1280, 720), new Resolution(1600, 1200)),
                    Arrays.asList(new Resolution(320, 240), new Resolution(640, 480), new Resolution(1280, 720)),
                    Arrays.asList(Flash.OFF),
                    Arrays.asList(FocusMode.FIXED),
                    Arrays.asList(new FpsRange(15, 15), new FpsRange(15, 30)),
                    Arrays.asList(100, 200)));

    public final LensPosition lensPosition;
    public final int sensorOrientation;
    public final List<Resolution> photoResolutions;
    public final List<Resolution> previewResolutions;
    public final List<Flash> flashModes;
    public final List<FocusMode> focusModes;
    public final List<FpsRange> previewFpsRanges;
    public final List<Integer> sensorSensitivities;

    CameraDevice(LensPosition lensPosition, int sensorOrientation, List<Resolution> photoResolutions,
                 List<Resolution> previewResolutions, List<Flash> flashModes, List<FocusMode> focusModes,
                 List<FpsRange> previewFpsRanges, List<Integer> sensorSensitivities) {
        this.lensPosition = lensPosition;
        this.sensorOrientation = sensorOrientation;
        this.photoResolutions = photoResolutions;
        this.previewResolutions = previewResolutions;
        this.flashModes = flashModes;
        this.focusModes = focusModes;
        this.previewFpsRanges = previewFpsRanges;
        this.sensorSensitivities = sensorSensitivities;
    }
}
