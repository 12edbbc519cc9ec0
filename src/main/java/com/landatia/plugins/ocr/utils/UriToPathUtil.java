/*
 * Resolves a file or content Uri to a file-system path, querying the content resolver's image data
 * column for content Uris.
 */
package com.landatia.plugins.ocr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriToPathUtil {

    /**
     * A Uri with no scheme or the file scheme gives its path; a content Uri gives the MediaStore
     * data column of its row, or null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A bare path such as /sdcard/a.jpg parses with a null scheme, so it is treated like a
        // file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // query may return null, and an empty cursor leaves path null; any other scheme, such
            // as http, also falls through to null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
