/*
 * Bitmap helpers that rotate an image by a matrix and save an image as a full-quality JPEG file.
 */
package com.landatia.plugins.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Returns the bitmap turned clockwise by the given degrees (negative turns it back).
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // The new bitmap is sized to the bounding box of the turned image, so 90 degrees swaps
        // width and height; filtering smooths the resampled edges.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to the file as a JPEG and returns the file's absolute path. A failed write
     * throws, so that it reaches the subscriber's error handler.
     */
    public static String saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 gives the least loss; try-with-resources closes the stream before the
            // path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getAbsolutePath();
    }
}
