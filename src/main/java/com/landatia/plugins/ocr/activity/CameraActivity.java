/*
 * Full-screen capture screen built on Fotoapparat. It asks for camera permission and opens the
 * back camera with photo and preview resolutions matched to the screen's pixel count. The capture
 * button runs TakePhotoFlow and hands the resulting image path, the upload url and a wrap flag to
 * ResultActivity, then finishes. The static helpers measure the screen and cache those
 * measurements for the whole process. The preview selector relies on the photo selector having run
 * first, since it reads the isMismatchResolution and photoResolution values that one sets, and
 * after any stop onStart replaces the activity with a fresh instance.
 */
package com.landatia.plugins.ocr.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.landatia.plugins.ocr.R;
import com.landatia.plugins.ocr.flow.TakePhotoFlow;
import com.landatia.plugins.ocr.utils.PermissionsDelegate;
import com.landatia.plugins.ocr.views.MaskRectView;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static io.fotoapparat.log.LoggersKt.fileLogger;
import static io.fotoapparat.log.LoggersKt.logcat;
import static io.fotoapparat.log.LoggersKt.loggers;
import static io.fotoapparat.selector.AspectRatioSelectorsKt.standardRatio;
import static io.fotoapparat.selector.FlashSelectorsKt.autoFlash;
import static io.fotoapparat.selector.FlashSelectorsKt.autoRedEye;
import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FlashSelectorsKt.torch;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.LensPositionSelectorsKt.back;
import static io.fotoapparat.selector.LensPositionSelectorsKt.front;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class CameraActivity extends AppCompatActivity {

    //是否只拍照的 Intent 参数名
    public static final String FLAG_INTENT_IS_ONLY_SHOOT = "isOnlyShoot";
    // LANDSCAPE and PORTRAIT are indices into mRealSizes, not Configuration orientation values.
    private static final int LANDSCAPE = 1;

    private static final int PORTRAIT = 0;

    private static final String LOGGING_TAG = "Fotoapparat Example";

    // Computed once per process by isAllScreenDevice; the first call's answer, even a false from
    // an early return, is kept for every later call.
    private static volatile boolean mHasCheckAllScreen;
    private static volatile boolean mIsAllScreenDevice;

    // One cached real display size per orientation index, filled lazily by getScreenRealHeight.
    @NonNull
    private static volatile Point[] mRealSizes = new Point[2];


    //上传图片地址
    private String mUploadURL = null;
    // Defaults to true when the extra is missing; passed on to ResultActivity inverted, as
    // is_wrap.
    private boolean mIsOnlyShoot = true;

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);

    private CameraView cameraView;
    private FocusView focusView;
    private View capture;
    private MaskRectView maskRectView;
    // Gates every fotoapparat start and stop; set in onCreate and again when permission is
    // granted.
    private boolean hasCameraPermission;
    private Fotoapparat fotoapparat;
    // Toggled by switchCameraOnClick to choose the back or front lens.
    boolean activeCameraBack = true;
    // Set by onStop and read by onStart to decide whether to restart.
    private boolean isRunningBackground = false;
    // True when the photo selector found no screen-matched size and fell back to the first listed
    // one; it steers the preview selector and is passed to TakePhotoFlow.
    private boolean isMismatchResolution = false;
    private Resolution photoResolution = null;
    private Resolution previewResolution = null;
    private TakePhotoFlow mTakePhotoFlow;

    // Applied only when switching lens in switchCameraOnClick, while the first camera uses the
    // selectors in createFotoapparat; firstAvailable takes the first mode in each list that the
    // camera supports.
    @SuppressLint("CheckResult")
    private CameraConfiguration cameraConfiguration = CameraConfiguration.builder()
            .photoResolution(standardRatio(highestResolution()))   //分辨率最大化
            .focusMode(firstAvailable(                             //自动对焦模式
                    continuousFocusPicture(),
                    autoFocus(),
                    fixed()
            ))
            .flash(firstAvailable(                                 //闪光灯模式尽量开起来
                    autoRedEye(),
                    autoFlash(),
                    torch(),
                    off()
            ))
            .previewFpsRange(highestFps())
            .sensorSensitivity(highestSensorSensitivity())
            .build();

    /**
     * 按屏幕像素数选取相近的分辨率，选不出时返回 null
     */
    private static Resolution getSuggestResolution(Iterable<Resolution> resolutions, Context context) {
        // Screen pixels are width × full activity height. An exact match returns at once.
        // Otherwise a result comes only when a candidate is below the screen count and the next
        // one is above it. suggestRatio keeps the latest candidate's ratio. Example: screen
        // 1080×2340 = 2,527,200 px; list 640×480, 1920×1080, 4000×3000. At 4000×3000 (ratio 4.75),
        // |1−0.82| < |1−4.75|, so 1920×1080 is returned.
        Resolution suggestResolution = null;
        float suggestRatio = 0.0f;
        float flDisplayWidth = context.getResources().getDisplayMetrics().widthPixels;
        float flDisplayHeight = getFullActivityHeight(context);

        float flDisplaypx = flDisplayWidth * flDisplayHeight;
        for (Resolution item : resolutions) {
            // The product is computed in int and then widened; camera sizes such as 4000×3000 =
            // 12,000,000 stay far inside int range.
            float cpx = item.height * item.width;
            if (cpx == flDisplaypx) {
                return item;
            } else if (null == suggestResolution) {//初始值
                suggestResolution = item;
                suggestRatio = cpx / flDisplaypx;
            } else {
                float ratio = cpx / flDisplaypx;
                // Only an ascending crossing counts: the list 4000×3000, 1920×1080, 640×480 gives
                // ratios 4.75, 0.82, 0.12, which never go from below 1 to above it, so null comes
                // back unless one size equals the screen exactly.
                if (suggestRatio < 1.0f && ratio > 1.0f) {//取与屏幕像素数更接近的一个
                    return Math.abs(1 - suggestRatio) > Math.abs(1 - ratio) ?
                            item : suggestResolution;
                } else {
                    // Each non-crossing candidate replaces the previous one even if that one was
                    // closer, so only neighbours in list order are ever compared.
                    suggestResolution = item;
                    suggestRatio = ratio;
                    continue;
                }
            }
        }
        // No crossing pair was found, for example when every entry exceeds the screen.
        // Callers fall back to the first entry.
        return null;
    }

    // Tall screens, as judged by isAllScreenDevice, use the real display height including system
    // bars; the others use the DisplayMetrics height, which may leave those bars out.
    public static int getFullActivityHeight(@Nullable Context context) {
        int height;
        if (isAllScreenDevice(context)) {
            height = getScreenRealHeight(context);
        } else {
            height = getScreenHeight(context);
        }
        return height;
    }

    /**
     * 获取真实屏幕高度
     */
    public static int getScreenRealHeight(Context context) {
        int height;
        // Display.getRealSize needs API 17, so older devices fall back to the DisplayMetrics
        // height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            height = getScreenHeight(context);
        } else {
            // Every non-portrait orientation, including undefined, maps to LANDSCAPE.
            int orientation = context.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = PORTRAIT;
            } else {
                orientation = LANDSCAPE;
            }

            // The first measurement for an orientation is cached and returned on every later call
            // for that orientation.
            if (mRealSizes[orientation] == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                // Without a window manager the metrics height is returned and nothing is cached,
                // so the next call tries again.
                if (windowManager == null) {
                    return getScreenHeight(context);
                }

                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);

                mRealSizes[orientation] = point;

                return mRealSizes[orientation].y;
            }
            height = mRealSizes[orientation].y;
        }
        return height;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文信息
     * @return 当前屏幕高度
     */
    public static int getScreenHeight(@Nullable final Context context) {
        // A null context yields 0 rather than an exception.
        int screenHeight = 0;
        if (context != null) {
            final Resources resources = context.getResources();
            final DisplayMetrics dm = resources.getDisplayMetrics();
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 是否是全面屏设备
     */
    public static boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The flag is set before the checks, so the false from the API-level or window-manager
        // early returns is cached too.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。。。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width;
            float height;
            // Orders the real size as short side by long side so the test doesn't depend on the
            // current orientation.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            // Example: 1080×2340 gives 2.167, a tall screen; 1080×1920 gives 1.778, which is not.
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
            return mIsAllScreenDevice;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉Activity上面的状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and fullscreen flags are set above because requestWindowFeature has
        // to come before setContentView.
        setContentView(R.layout.activity_camera);
        cameraView = findViewById(R.id.cameraView);
        focusView = findViewById(R.id.focusView);
        capture = findViewById(R.id.capture);
        maskRectView = findViewById(R.id.mask_view);

        // Without permission the camera view is not made visible here, and the camera starts only
        // from onRequestPermissionsResult.
        hasCameraPermission = permissionsDelegate.hasCameraPermission();

        if (hasCameraPermission) {
            cameraView.setVisibility(View.VISIBLE);
        } else {
            permissionsDelegate.requestCameraPermission();
        }
        //初始化
        init();
        //异步流程
        mTakePhotoFlow = new TakePhotoFlow(this);
        //图片上传地址
        mUploadURL = getIntent().getStringExtra("url");
        // These extras are used only later, by onFinish, so reading them after init is enough.
        mIsOnlyShoot = getIntent().getBooleanExtra(FLAG_INTENT_IS_ONLY_SHOOT, true);
    }

    private void init() {
        // The mask view learns whether the screen is low-resolution before the camera is built.
        maskRectView.setLowPixelDevice(estimateIsLowerDevice());
        fotoapparat = createFotoapparat();
        takePictureOnClick();
        toggleTorchOnSwitch();
    }

    private boolean estimateIsLowerDevice() {
        final int LOWER_ALL_PIXELS = 852480;
        // Example: 720×1080 = 777,600 is below 852,480, so it counts as low; 1080×1920 = 2,073,600
        // does not.
        if (getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels < LOWER_ALL_PIXELS) {
            return true;
        }
        return false;
    }

    private Fotoapparat createFotoapparat() {
        return Fotoapparat
                .with(this)
                .into(cameraView)           // view which will draw the camera preview
                .focusView(focusView)
                .previewScaleType(ScaleType.CenterInside)  // preview fits inside the view
                .lensPosition(back())       // we want back camera
                .logger(loggers(
                        logcat(),           // Log messages to logcat
                        fileLogger(this)    // Log messages to file
                ))
                .cameraErrorCallback(new CameraErrorListener() {
                    @Override
                    public void onError(@NotNull CameraException e) {
                        Toast.makeText(
                                CameraActivity.this,
                                e.toString(),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                })
                .photoResolution(new Function1<Iterable<Resolution>, Resolution>() {
                    @Override
                    public Resolution invoke(Iterable<Resolution> resolutions) {
                        // The application context supplies the screen size used for matching.
                        Resolution resolution = getSuggestResolution(resolutions, getApplicationContext());
                        if (null == resolution) {
                            //匹配不到时取第一个分辨率
                            isMismatchResolution = true;
                            // The fallback is kept in photoResolution so the preview selector can
                            // match its shape; an empty list would make next() throw
                            // NoSuchElementException.
                            photoResolution = resolutions.iterator().next();
                            resolution = photoResolution;
                        }
                        return resolution;
                    }
                })
                .previewResolution(new Function1<Iterable<Resolution>, Resolution>() {
                    @Override
                    public Resolution invoke(Iterable<Resolution> resolutions) {
                        Resolution resolution = null;
                        Iterator<Resolution> iterator = resolutions.iterator();

                        // Only a fallback photo size needs a preview of the same aspect; a
                        // screen-matched photo lets the preview be matched to the screen on its
                        // own.
                        if (isMismatchResolution) {
                            // Ratios are rounded to 3 decimals before comparing: 4000×3000 and
                            // 1440×1080 both give 1.333 and match, while 1920×1080 gives 1.778.
                            double photoRatio = new BigDecimal((float) photoResolution.width / photoResolution.height)
                                    .setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            while (iterator.hasNext()) {
                                resolution = iterator.next();
                                double previewRatio = new BigDecimal((float) resolution.width / resolution.height)
                                        .setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                                // The first preview with an equal rounded ratio, in list order,
                                // wins.
                                if (photoRatio == previewRatio) {
                                    previewResolution = resolution;
                                    return resolution;
                                }
                            }
                            // When no preview shares the photo's ratio, the same screen matching
                            // and first-entry fallback as the other branch apply.
                            resolution = getSuggestResolution(resolutions, getApplicationContext());
                            if (resolution == null) {
                                resolution = resolutions.iterator().next();
                            }
                        } else {
                            resolution = getSuggestResolution(resolutions, getApplicationContext());
                            if (resolution == null) {
                                resolution = resolutions.iterator().next();
                            }
                        }
                        return resolution;
                    }
                })
                .build();
    }

    private void toggleTorchOnSwitch() {
        SwitchCompat torchSwitch = findViewById(R.id.torchSwitch);
        torchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked turns the flash into a steady torch; unchecked switches it off.
                fotoapparat.updateConfiguration(
                        UpdateConfiguration.builder()
                                .flash(
                                        isChecked ?
                                                torch() :
                                                off()
                                )
                                .build()
                );
            }
        });
    }

    private void switchCameraOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeCameraBack = !activeCameraBack;
                // switchTo applies cameraConfiguration to the newly chosen lens.
                fotoapparat.switchTo(
                        activeCameraBack ? back() : front(),
                        cameraConfiguration
                );
            }
        });
    }

    private void takePictureOnClick() {
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void takePicture() {
        PhotoResult photoResult = fotoapparat.takePicture();
        // The mismatch flag and the mask view go to TakePhotoFlow with the capture; its emitted
        // string becomes the image path in onFinish, and any error is shown as a toast.
        mTakePhotoFlow.takePicture(photoResult, isMismatchResolution, maskRectView).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                onFinish(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // After any earlier stop, coming back starts a fresh CameraActivity and finishes this one.
        // The new intent carries this one's extras, so the upload url and shoot flag are kept.
        if (isRunningBackground) {//重新启动
            startActivity(new Intent(CameraActivity.this, CameraActivity.class).putExtras(getIntent()));
            finish();
        }
        // On the first start this is where the camera begins; without permission nothing starts.
        if (hasCameraPermission) {
            fotoapparat.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (hasCameraPermission) {
            fotoapparat.stop();
        }

        // Set after every stop, so the next onStart restarts the activity.
        isRunningBackground = true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The delegate decides whether this result grants the camera; only then does the camera
        // start here, because onStart skipped it.
        if (permissionsDelegate.resultGranted(requestCode, permissions, grantResults)) {
            hasCameraPermission = true;
            fotoapparat.start();
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 拍照结束
     */
    private void onFinish(String path) {
        // The path string is parsed to a Uri and sent as a Parcelable extra under img_path.
        Uri u = Uri.parse(path);
        Intent intent = new Intent(CameraActivity.this, ResultActivity.class);
        intent.putExtra("img_path", u);
        intent.putExtra("url", mUploadURL);
        // Type 1 (only shoot) gives is_wrap false; any other type gives true.
        intent.putExtra("is_wrap", !mIsOnlyShoot);
        startActivity(intent);
        // Finishing keeps the camera screen out of the back stack once the result screen opens.
        finish();
    }
}
