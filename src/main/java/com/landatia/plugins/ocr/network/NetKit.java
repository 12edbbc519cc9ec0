/*
 * Builds multipart JPEG uploads on one lazily created OkHttpClient and reports upload progress
 * while OkHttp writes the body. postFile wraps the multipart body in ProgressRequestBody. That
 * wrapper's writeTo sends every byte through a counting sink that calls the listener. Because the
 * call is enqueued, both the listener and the callback run on OkHttp's dispatcher threads, not on
 * the caller's thread.
 */
package com.landatia.plugins.ocr.network;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One shared OkHttp client for the uploads.
 */
public class NetKit {

    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from making
     * two instances.
     */
    private static NetKit mInstance = null;

    /**
     * Shared by every upload, so all calls use one connection pool and one dispatcher.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized NetKit getInstance() {
        if (mInstance == null) {
            mInstance = new NetKit();
        }
        return mInstance;
    }

    /**
     * Posts the file as multipart/form-data under the field name, reports the body's progress to
     * the listener as it is written, and enqueues the call with the callback.
     */
    public Call postFile(String url, ProgressListener listener, Callback callback, String name, File file) {
        // The part is always labelled image/jpeg, whatever the file holds, and uses the file's own
        // name as its filename.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(name, file.getName(), RequestBody.create(MEDIA_TYPE_JPEG, file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(body, listener))
                .build();
        // The returned Call lets the caller cancel the upload after it has been queued.
        Call call = mClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody mBody;
        private final ProgressListener mListener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The total is read once before writing, and done is true only on the write where the
            // running count equals it. For example, a 1000-byte body written as 600 then 400 bytes
            // reports (600, 1000, false) and then (1000, 1000, true).
            final long contentLength = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long mBytesWritten = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are passed on before they are counted, so progress never runs ahead of
                    // what reached the real sink.
                    super.write(source, byteCount);
                    mBytesWritten += byteCount;
                    mListener.onProgress(mBytesWritten, contentLength, mBytesWritten == contentLength);
                }
            });
            mBody.writeTo(countingSink);
            // Without this flush, bytes still held in the buffered counting sink would neither
            // reach the network sink nor be reported.
            countingSink.flush();
        }
    }
}
