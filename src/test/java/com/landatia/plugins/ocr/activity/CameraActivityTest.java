/*
 * Runs CameraActivity under Robolectric and checks the permission flow, the relaunch after a stop,
 * and the mask rectangle on small and large screens. It also checks the torch switch and a full
 * shot that ends in ResultActivity. Camera actions are observed through the camera library's log
 * lines, and started screens through the Robolectric shadow. startWithPermission grants CAMERA
 * before the activity is created, so setup can start the camera without asking.
 */
package com.landatia.plugins.ocr.activity;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.landatia.plugins.ocr.R;
import com.landatia.plugins.ocr.views.MaskRectView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static Intent startIntent(boolean isOnlyShoot) {
        // The extras match those the plug-in test sees being sent: the server URL and the
        // only-shoot flag.
        return new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("url", "http://127.0.0.1:9/ocr")
                .putExtra(CameraActivity.FLAG_INTENT_IS_ONLY_SHOOT, isOnlyShoot);
    }

    private static CameraActivity startWithPermission(boolean isOnlyShoot) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, startIntent(isOnlyShoot)).setup().get();
        // Idling the main looper lets work posted during setup finish before a test looks at views
        // or logs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String lastCameraLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Fotoapparat");
        // Reads the newest line under the camera log tag, and throws if nothing has been logged.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void asksForThePermissionAndStartsTheCameraOnceGranted() {
        // No permission is granted here, so setup is expected to ask for CAMERA.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, startIntent(true)).setup();
        CameraActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        View noPermission = activity.findViewById(R.id.no_permission);
        // While the request is pending, the no-permission view stays hidden.
        assertEquals(View.GONE, noPermission.getVisibility());

        // A denial shows the view and, as assertNotSame checks, makes the activity ask again.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        assertNotSame(request, shadow.getLastRequestedPermission());

        // The grant is also recorded in the shadow application, because the result arguments alone
        // do not change what permission checks report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, noPermission.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraView).getVisibility());
        // The first camera log line shows that the back camera was the one opened.
        assertTrue(ShadowLog.getLogsForTag("Fotoapparat").get(0).msg.startsWith("Camera started: BACK"));
    }

    @Test
    public void comingBackAfterAStopRelaunchesTheScreen() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, startIntent(true)).setup();
        // Driving the lifecycle to stop and back to start is what triggers the relaunch checked
        // below.
        controller.pause().stop().restart().start();
        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/ocr", relaunch.getStringExtra("url"));
        assertTrue(relaunch.getBooleanExtra(CameraActivity.FLAG_INTENT_IS_ONLY_SHOOT, false));
        // A new Intent with the same extras is started and the old instance finishes, so the
        // screen is replaced rather than resumed.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theMaskLiesInTheCentreAndIsWiderOnALowPixelScreen() {
        MaskRectView mask = startWithPermission(true).findViewById(R.id.mask_view);
        // Each check allows 1 pixel of slack for integer rounding. For example, a view 481 pixels
        // wide gives 481 / 2 = 240, while the rectangle's centre may be 240 or 241.
        Rect rect = mask.getMaskRect();
        // With no Config, the default Robolectric screen counts as low-pixel, and the mask takes
        // three quarters of the width; a 320-pixel view gives 320 * 3 / 4 = 240.
        assertTrue(mask.isLowPixelDevice());
        assertEquals(mask.getWidth() / 2, rect.centerX(), 1);
        assertEquals(mask.getHeight() / 2, rect.centerY(), 1);
        assertEquals(mask.getWidth() * 3 / 4, rect.width(), 1);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void theMaskKeepsAWiderBorderOnAHighPixelScreen() {
        MaskRectView mask = startWithPermission(true).findViewById(R.id.mask_view);
        assertFalse(mask.isLowPixelDevice());
        // Here the mask takes three fifths of the width, so a view 1080 wide gives 1080 * 3 / 5 =
        // 648 pixels, leaving 216 on each side.
        assertEquals(mask.getWidth() * 3 / 5, mask.getMaskRect().width(), 1);
    }

    @Test
    public void theTorchSwitchTurnsTheTorchOnAndTheFlashOff() {
        SwitchCompat torchSwitch = startWithPermission(true).findViewById(R.id.torchSwitch);
        // Checking the switch sets the flash mode to torch and unchecking sets it back to off,
        // each read from the newest camera log line.
        torchSwitch.setChecked(true);
        assertEquals("Flash: TORCH", lastCameraLog());
        torchSwitch.setChecked(false);
        assertEquals("Flash: OFF", lastCameraLog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShotIsCroppedCompressedAndOpensResultActivity() throws Exception {
        // With the only-shoot flag false, a shot goes on to ResultActivity.
        CameraActivity activity = startWithPermission(false);
        activity.findViewById(R.id.capture).performClick();
        // The flow ends on an io thread, which opens ResultActivity and then finishes this screen.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            // Each pass waits 50 ms and then runs what the io thread posted; 200 passes cap the
            // wait at about 10 seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/ocr", next.getStringExtra("url"));
        // is_wrap is true in this flow, while ResultActivityTest opens the screen with it set to
        // false.
        assertTrue(next.getBooleanExtra("is_wrap", false));
        File image = new File(((Uri) next.getParcelableExtra("img_path")).getPath());
        // The shot is saved under the app's external photos folder.
        assertEquals(activity.getExternalFilesDir("photos"), image.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(image), null, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The crop is expected near the 428:270 shape, a ratio of about 1.585, within 0.02; for
        // example, 856 by 540 pixels gives exactly 1.585.
        assertEquals(428f / 270, (float) bounds.outWidth / bounds.outHeight, 0.02f);
        assertTrue(activity.isFinishing());
    }
}
