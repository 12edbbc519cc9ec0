/*
 * Turns a camera PhotoResult into a cropped, compressed JPEG and emits that JPEG's absolute path.
 * takePicture chains the steps: on an io thread it saves the full photo and decodes, rotates and
 * crops it to the mask rectangle; on the main thread it saves the crop; it then compresses the
 * crop with Luban on io; finally it copies EXIF tags from the full photo onto the compressed file.
 * All files live in mFileDir, and the fixed names for the full photo and the crop mean each run
 * replaces the previous ones. Nothing runs until the returned Observable is subscribed.
 */
package com.landatia.plugins.ocr.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.landatia.plugins.ocr.utils.BitmapUtil;
import com.landatia.plugins.ocr.views.MaskRectView;

import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ExecutionException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

/**
 * Cameraview take a picture and save it, then compress it.
 */
public class TakePhotoFlow {

    private static final String TAG = "TakePhotoFlow";

    /**
     * Full-size photo as taken; it is also the EXIF source for the compressed result.
     */
    private String mPhotoName = "photo.jpg";

    /**
     * Suffix for compressed output names; each gets a current-millis prefix, so compressed files
     * do not replace one another.
     */
    private String mCompressPhotoName = "compress.jpg";

    /**
     * Name of the cropped image saved before compression.
     */
    private String mCapturePhotoName = "capture.jpg";

    private Context mContext;

    private File mFileDir;

    public TakePhotoFlow(Context context, File path) {
        this.mContext = context;
        this.mFileDir = path;
    }

    public TakePhotoFlow(Context context) {
        this.mContext = context;
        this.mFileDir = context.getExternalFilesDir("photos");
    }

    /**
     * Save the bitmap into the file dir.
     *
     * @return the saved file's path
     */
    private String saveBitmap(Bitmap bitmap, String fileName) {
        return BitmapUtil.saveBitmap(bitmap, new File(mFileDir, fileName));
    }

    /**
     * Compress file.
     *
     * @return observable file
     */
    private Observable<List<File>> compressPicture(String file) {
        // Luban's get() blocks, so it runs inside map with subscribeOn(io), which keeps the work
        // off the subscriber's thread.
        return Observable.just(file).map(new Function<String, List<File>>() {
            @Override
            public List<File> apply(String s) throws Exception {
                return Luban.with(mContext).load(s).ignoreBy(200).putGear(1)
                        .setTargetDir(mFileDir.getAbsolutePath())
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                return System.currentTimeMillis() + "_" + mCompressPhotoName;
                            }
                        }).get();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Copies each EXIF attribute present in the source onto the compressed file and then saves it.
     * Tag names come from reflection over ExifInterface's public fields whose names start with
     * "TAG", reading each field's string value; attributes the source lacks are skipped.
     */
    private static void saveExifInfo(String preFile, String compressionFile) throws Exception {
        ExifInterface preExifInterface = new ExifInterface(preFile);
        ExifInterface compressionExifInterface = new ExifInterface(compressionFile);
        Class exifClass = ExifInterface.class;
        Field[] fields = exifClass.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {
                String fieldValue = field.get(exifClass).toString();
                String attribute = preExifInterface.getAttribute(fieldValue);
                if (attribute != null) {
                    compressionExifInterface.setAttribute(fieldValue, attribute);
                }
            }
        }
        compressionExifInterface.saveAttributes();
    }

    /**
     * Waits for bitmap decoding, so it must run off the main thread; takePicture calls it inside
     * the io-scheduled source. It returns null when decoding yields no photo.
     */
    private Bitmap captureRawPicture(PhotoResult photoResult, boolean lowResolution, MaskRectView maskRectView) throws ExecutionException, InterruptedException {
        BitmapPhoto bigBitmap = photoResult.toBitmap().await();
        Bitmap result = null;
        if (bigBitmap == null) {
            Log.e(TAG, "Couldn't capture photo.");
        } else {
            Bitmap rawBitmap;
            // At 0 or 180 degrees the bitmap is turned by 90; otherwise it is turned back by its
            // own rotation, e.g. 270 becomes -270. The crop uses this rotated frame, and the final
            // -90 turn leaves the result rotated by -90 from it.
            if (bigBitmap.rotationDegrees == 0 || bigBitmap.rotationDegrees == 180) {
                rawBitmap = BitmapUtil.rotateBitmap(bigBitmap.bitmap, 90);
            } else {
                rawBitmap = BitmapUtil.rotateBitmap(bigBitmap.bitmap, -bigBitmap.rotationDegrees);
            }
            Bitmap croppedBitmap;
            if (lowResolution) {
                // Mask coordinates are scaled by the bitmap height over the view height, rounded
                // to three decimals, e.g. 1920 / 1280 = 1.5, so a mask left of 100 becomes pixel
                // 150.
                BigDecimal bigDecimal = new BigDecimal(rawBitmap.getHeight() / ((float) maskRectView.getHeight())); // 获取缩放比例
                double rate = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(); // 三位小数缩放比例
                float left = (float) (maskRectView.getMaskRect().left * rate);
                float top = (float) (maskRectView.getMaskRect().top * rate);
                float bottom = (float) (maskRectView.getMaskRect().bottom * rate);
                float right = (float) (maskRectView.getMaskRect().right * rate);
                croppedBitmap = Bitmap.createBitmap(rawBitmap,
                        (int) left,
                        (int) top,
                        (int) (right - left),
                        (int) (bottom - top)
                ); // 截取中心矩形
            } else if (maskRectView.isLowPixelDevice()) {
                // On low-pixel devices the whole rotated bitmap is kept without cropping.
                croppedBitmap = rawBitmap;
            } else {
                // Mask coordinates are used as bitmap pixels as they stand; a rectangle reaching
                // outside the bitmap makes createBitmap throw IllegalArgumentException.
                croppedBitmap = Bitmap.createBitmap(rawBitmap,
                        maskRectView.getMaskRect().left,
                        maskRectView.getMaskRect().top,
                        maskRectView.getMaskRect().right - maskRectView.getMaskRect().left,
                        maskRectView.getMaskRect().bottom - maskRectView.getMaskRect().top
                ); // 截取中心矩形
            }
            result = BitmapUtil.rotateBitmap(croppedBitmap, -90);
        }
        return result;
    }

    public Observable<String> takePicture(final PhotoResult photoResult, final boolean isMismatchResolution, final MaskRectView maskRectView) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                // The full photo is written before decoding, so it exists when saveExifInfo reads
                // it at the end.
                photoResult.saveToFile(new File(mFileDir, mPhotoName)).await();
                Bitmap bitmap = captureRawPicture(photoResult, isMismatchResolution, maskRectView);
                // When decoding fails nothing is emitted and the stream completes empty, so
                // subscribers receive no path.
                if (bitmap != null) {
                    e.onNext(bitmap);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()) // Run on io thread.
                .observeOn(AndroidSchedulers.mainThread()) // Save the capture on main thread.
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap bitmap) {
                        return saveBitmap(bitmap, mCapturePhotoName); // Save the origin capture image.
                    }
                }).flatMap(new Function<String, ObservableSource<List<File>>>() {
                    @Override
                    public ObservableSource<List<File>> apply(String s) {
                        return compressPicture(s); // Compress the last capture image.
                    }
                }).map(new Function<List<File>, String>() {
                    @Override
                    public String apply(List<File> files) throws Exception {
                        // Only the first result is taken, since Luban was loaded with a single
                        // file.
                        String path = files.get(0).getAbsolutePath();
                        saveExifInfo(new File(mFileDir, mPhotoName).getAbsolutePath(), path);
                        return path; // Save to exif information to the new image then return the new image's absolute path.
                    }
                });
    }


}
