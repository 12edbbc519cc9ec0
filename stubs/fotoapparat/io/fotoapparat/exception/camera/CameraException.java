/* Stand-in for Fotoapparat (not served by any registry): a camera error. */
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }
}
