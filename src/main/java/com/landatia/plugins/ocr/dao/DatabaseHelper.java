/*
 * Opens the SQLite file ocr_logs.db at schema version 1, creates its single logs table on first
 * open, and inserts RecognitionLog rows into it.
 */
package com.landatia.plugins.ocr.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landatia.plugins.ocr.entity.RecognitionLog;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "ocr_logs.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; time is the primary key, so each row
        // needs a distinct, non-null time.
        db.execSQL("CREATE TABLE \"logs\" (\n" +
                "\t \"time\" TEXT NOT NULL,\n" +
                "\t \"photo_name\" TEXT,\n" +
                "\t \"prc_time\" TEXT,\n" +
                "\t \"log\" TEXT,\n" +
                "\tPRIMARY KEY(\"time\")\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Values are bound as parameters in column order rather than spliced into the SQL; a repeated
     * time makes execSQL throw an SQLException.
     */
    public void insertLog(RecognitionLog log) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("INSERT INTO logs(time,photo_name,prc_time,log) VALUES (?,?,?,?)",
                new String[]{log.getTime(), log.getPhotoName(), log.getPrcTime(), log.getLog()});
        Log.i(TAG, "Inserted log: " + log.toString());
    }
}
