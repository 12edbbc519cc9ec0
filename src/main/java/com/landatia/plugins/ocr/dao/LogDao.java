/*
 * Holds one lazily created DAO that wraps DatabaseHelper; init must supply a context before the
 * first getInstance, and only the application context is kept in the static field.
 */
package com.landatia.plugins.ocr.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.landatia.plugins.ocr.entity.RecognitionLog;

public class LogDao {

    @SuppressLint("StaticFieldLeak")
    private static LogDao mInstance = null;

    @SuppressLint("StaticFieldLeak")
    private static Context mContext = null;

    private DatabaseHelper mDatabaseHelper = null;

    /**
     * Throws when init has not run, because the helper needs a context to open the database.
     */
    public LogDao() {
        if (mContext == null) {
            throw new IllegalArgumentException("Must init before use!");
        }
        mDatabaseHelper = new DatabaseHelper(mContext);
    }

    public static LogDao getInstance() {
        if (mInstance == null) {
            mInstance = new LogDao();
        }
        return mInstance;
    }

    public void insertLog(RecognitionLog log) {
        mDatabaseHelper.insertLog(log);
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
