/*
 * Opens ResultActivity with a saved JPEG, picks its upload menu item, and checks three things:
 * what it sends to a MockWebServer, what it broadcasts back and what it logs to SQLite. Results
 * are caught by a local broadcast receiver registered before each test. awaitResult polls the main
 * looper until one result arrives, then requires it to be the only one. The cases are a normal
 * reply, a refused connection and a cancel from the progress dialog.
 */
package com.landatia.plugins.ocr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.landatia.plugins.ocr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * The reply carries the fields the activity is expected to store: photo name, processing time
     * and an empty error log.
     */
    private static final String REPLY = "{\"status\":0,\"photoname\":\"capture.jpg\",\"prctime\":\"42\",\"errlog\":\"\"}";

    /**
     * A fresh server for each test, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<Intent> results = new ArrayList<>();
    private File photo;

    @Before
    public void setUp() throws Exception {
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // The photo sits in the external photos folder, where CameraActivityTest expects shots to
        // be saved.
        photo = new File(context.getExternalFilesDir("photos"), "capture.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 image is enough to give a real JPEG body to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onDestroy=1 broadcasts are dropped so that results holds only upload outcomes,
                // which lets awaitResult demand exactly one.
                if (intent.getIntExtra("onDestroy", 0) != 1) {
                    results.add(intent);
                }
            }
        }, new IntentFilter(ResultActivity.ACTION_INTENT_FILTER));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens ResultActivity as CameraActivity does and chooses the upload item of its menu. */
    private ResultActivity upload(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("img_path", Uri.parse(photo.getAbsolutePath()))
                .putExtra("url", url)
                .putExtra("is_wrap", false);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_upload);
        // Choosing the item directly, without a UI click, starts the upload from this call.
        activity.onOptionsItemSelected(item);
        return activity;
    }

    private Intent awaitResult() throws InterruptedException {
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            // Up to 100 passes of 50 ms, about 5 seconds, each idling the main looper so that
            // broadcasts posted from OkHttp's threads are delivered.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one result is required, so a second broadcast for the same upload would fail the
        // test.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void uploadPostsThePhotoBroadcastsTheReplyAndLogsIt() throws Exception {
        server.enqueue(new MockResponse().setBody(REPLY));
        ResultActivity activity = upload(server.url("/ocr").toString());
        // The progress dialog must be showing while the request is in flight.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent result = awaitResult();
        assertEquals(1, result.getIntExtra("status", 0));
        assertEquals(REPLY, result.getStringExtra("data"));
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("path"));
        // After a reply, the activity finishes itself.
        assertTrue(activity.isFinishing());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The multipart field is named photo and keeps the file's name, which is what the stub
        // server's pattern matches.
        assertTrue(request.getBody().readUtf8().contains("name=\"photo\"; filename=\"capture.jpg\""));

        // The log row is read from the app's ocr_logs.db, and a single row shows the reply was
        // saved once.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("ocr_logs.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT photo_name, prc_time, log FROM logs", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("capture.jpg", row.getString(0));
            assertEquals("42", row.getString(1));
            assertEquals("", row.getString(2));
            assertFalse(row.moveToNext());
        }
        db.close();
    }

    @Test
    public void aRefusedConnectionIsBroadcastAsStatusMinusOne() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that is very likely closed,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        upload("http://127.0.0.1:" + closedPort + "/ocr");
        Intent result = awaitResult();
        // A transport failure is reported as status -1 with an error text.
        assertEquals(-1, result.getIntExtra("status", 0));
        assertNotNull(result.getStringExtra("error"));
    }

    @Test
    public void aKeyOnTheProgressDialogCancelsTheUpload() throws Exception {
        // Delaying the headers by 2 seconds keeps the call in flight long enough for the cancel to
        // land first.
        server.enqueue(new MockResponse().setBody(REPLY).setHeadersDelay(2, TimeUnit.SECONDS));
        upload(server.url("/ocr").toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A Back key-down on the dialog is expected to cancel the upload, close the dialog and
        // show the cancel toast.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ocr_cancel_uploading),
                ShadowToast.getTextOfLatestToast());
        Intent result = awaitResult();
        // A cancel is reported as status 0 with an error, unlike the -1 of a failed connection;
        // the default of 1 would show if the extra were missing.
        assertEquals(0, result.getIntExtra("status", 1));
        assertNotNull(result.getStringExtra("error"));
    }
}
