/*
 * Shows a chosen image and, when the upload menu item is picked, posts it as a "photo" file to the
 * URL given in the intent while a horizontal progress dialog tracks the bytes sent. The result
 * goes out as a local broadcast on ACTION_INTENT_FILTER carrying a status code, the response body
 * or error text, and the image path, and then the activity finishes. onCreate must run first,
 * because it initialises LogDao, resolves the file path and builds the dialog that doUpload, its
 * callbacks and setProgressDialog all use. Replies that arrive are also parsed and may be stored
 * as recognition log rows.
 */
package com.landatia.plugins.ocr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.landatia.plugins.ocr.R;
import com.landatia.plugins.ocr.dao.LogDao;
import com.landatia.plugins.ocr.entity.RecognitionLog;
import com.landatia.plugins.ocr.network.NetKit;
import com.landatia.plugins.ocr.network.ProgressListener;
import com.landatia.plugins.ocr.utils.UriToPathUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload the image.
 */
public class ResultActivity extends AppCompatActivity {
    private static final String TAG = "ResultActivity";

    /**
     * Action used by every broadcast this activity sends, both the upload outcome and the destroy
     * notice, so receivers filter on it.
     */
    public static final String ACTION_INTENT_FILTER = "com.landatia.nb3.ocr.action";

    /**
     * Intent extra key; onCreate reads the value under it as a parcelable Uri, not as a path
     * string.
     */
    public static final String INTENT_IMG_PATH = "img_path";

    public static final String INTENT_IS_WRAP = "is_wrap";

    ImageView mIvResult;

    /**
     * Filesystem path resolved from the intent's Uri; it is the file uploaded and is echoed back
     * as the "path" extra.
     */
    private String mImgPath = null;

    private boolean mIsWrap = false;

    private ProgressDialog mProgressDialog = null;

    /**
     * Upload endpoint, read from the "url" extra in onCreate.
     */
    private String mUploadURL = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_result, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_upload) {
            doUpload();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handle of the running upload, kept so cancelCall can abort it from the dialog key listener
     * or from onDestroy.
     */
    private Call mCall = null;

    /**
     * Set at the start of doUpload and cleared when a response arrives or the failure is a connect
     * timeout; the dialog key listener only acts while it is set.
     */
    private boolean mIsUploading = false;


    /**
     * Last percentage shown; setProgressDialog needs it to turn absolute percentages into the
     * deltas that incrementProgressBy takes.
     */
    private int mPreProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resut);
        // LogDao must get its context here before saveLog calls getInstance, or the LogDao
        // constructor throws.
        LogDao.init(ResultActivity.this);
        mIvResult = findViewById(R.id.iv_result);
        mUploadURL = getIntent().getStringExtra("url");
        Uri uri = getIntent().getParcelableExtra(INTENT_IMG_PATH);
        mImgPath = UriToPathUtil.getRealFilePath(this, uri);
        mIsWrap = getIntent().getBooleanExtra(INTENT_IS_WRAP, false);
        mIvResult.setImageURI(uri);
        // The dialog is not cancelable, so a key press reaches this listener instead of closing
        // the dialog directly.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(ResultActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // While uploading, any key dismisses the dialog, cancels the call and consumes
                    // the event; otherwise the key falls through to default handling.
                    if (mIsUploading) {
                        mProgressDialog.dismiss();
                        cancelCall();
                        Toast.makeText(getApplicationContext(), R.string.ocr_cancel_uploading, Toast.LENGTH_LONG).show();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Starts one upload of mImgPath; progress is reset to zero first so the deltas in
     * setProgressDialog start from an empty bar.
     */
    private void doUpload() {
        mIsUploading = true;
        mPreProgress = 0;
        setProgressDialog(0);
        File file = new File(mImgPath);
        mCall = NetKit.getInstance().postFile(mUploadURL, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                // Bytes written as a whole percent, e.g. 3,500 of 10,000 bytes gives 0.35 × 100 =
                // 35.
                int progress = (int) ((currentBytes * 1.0 / contentLength * 1.0) * 100);
                Log.i(TAG, String.format("progress: %d%%", progress));
                // Capped at 99 so the bar never reads complete before the server answers; the
                // callbacks dismiss the dialog instead.
                if (progress > 99 || done) {
                    progress = 99;
                }
                setProgressDialog(progress);
            }
        }, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Status codes for receivers: -1 for a refused connection, -2 for a socket
                // timeout, 0 for a connect timeout or any other IOException.
                int status = 0;
                if (e instanceof ConnectException) {
                    Log.i(TAG, e.toString());
                    status = -1;
                } else if (e instanceof SocketTimeoutException) {
                    status = -2;
                } else if (e instanceof ConnectTimeoutException) {
                    status = 0;
                    mIsUploading = false;
                }
                mProgressDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(ACTION_INTENT_FILTER);
                intent.putExtra("status", status);
                intent.putExtra("error", e.toString());
                intent.putExtra("path", mImgPath);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mIsUploading = false;
                mProgressDialog.dismiss();
                // A response body can be read only once, so it is read into a string and reused
                // for the log and the broadcast.
                String body = response.body().string();
                saveLog(body);
                Intent intent = new Intent();
                intent.setAction(ACTION_INTENT_FILTER);
                // Status 1 marks that a response arrived, whatever its HTTP code.
                intent.putExtra("status", 1);
                intent.putExtra("data", body);
                intent.putExtra("path", mImgPath);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                finish();
            }
        }, "photo", file);
    }

    /**
     * Stores a log row only when the reply is non-empty JSON whose "status" is 0; malformed JSON
     * or a missing key throws JSONException, which is only printed, and nothing is stored.
     */
    private void saveLog(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    RecognitionLog log = new RecognitionLog();
                    log.setPhotoName(jsonObject.getString("photoname"));
                    log.setPrcTime(jsonObject.getString("prctime"));
                    log.setLog(jsonObject.getString("errlog"));
                    // Current epoch milliseconds as text; this value is the logs table's primary
                    // key.
                    log.setTime(System.currentTimeMillis() + "");
                    LogDao.getInstance().insertLog(log);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Modal message box with a single OK button; setCancelable(false) means back presses and
     * outside touches do not close it.
     */
    private static void showMsgDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ocr_message)
                .setMessage(msg)
                .setNegativeButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running upload, then broadcasts an "onDestroy" extra with no status; this
        // also runs after the success and failure paths call finish.
        cancelCall();
        Intent intent = new Intent();
        intent.setAction(ACTION_INTENT_FILTER);
        intent.putExtra("onDestroy", 1);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Shows the dialog on first use and adds only the change, e.g. going from 35 to 60 increments
     * the bar by 25.
     */
    private void setProgressDialog(int progress) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        int increase = progress - mPreProgress;
        mProgressDialog.incrementProgressBy(increase);
        mPreProgress = progress;
    }

    /**
     * Does nothing when no call has started or it is already cancelled.
     */
    private void cancelCall() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

}
