/* Stand-in for Fotoapparat (not served by any registry): told of camera errors. */
package io.fotoapparat.error;

import io.fotoapparat.exception.camera.CameraException;

import org.jetbrains.annotations.NotNull;

public interface CameraErrorListener {
    void onError(@NotNull CameraException e);
}
