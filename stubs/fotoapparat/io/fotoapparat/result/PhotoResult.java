/* Stand-in for Fotoapparat (not served by any registry): a picture taken, or the error that stopped it. */
package io.fotoapparat.result;

import android.graphics.Bitmap;

import io.fotoapparat.exception.camera.CameraException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class PhotoResult {
    private final BitmapPhoto photo;
    private final CameraException error;

    public PhotoResult(BitmapPhoto photo, CameraException error) {
        this.photo = photo;
        this.error = error;
    }

    /** Writes the picture to the file as a JPEG. */
    public PendingResult<Void> saveToFile(final File file) {
        return new PendingResult<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (OutputStream out = new FileOutputStream(file)) {
                    // The bitmap is re-encoded and no orientation tag is written, unlike
                    // Fotoapparat, which saves the camera's JPEG bytes and records the rotation in
                    // EXIF.
                    photo().bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                return null;
            }
        });
    }

    public PendingResult<BitmapPhoto> toBitmap() {
        return new PendingResult<>(new Callable<BitmapPhoto>() {
            @Override
            public BitmapPhoto call() {
                return photo();
            }
        });
    }

    private BitmapPhoto photo() {
        if (error != null) {
            throw error;
        }
        return photo;
    }
}
