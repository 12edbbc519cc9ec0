/*
 * Data holder for one row of the logs table: save time, photo name, processing time and error log
 * text, all kept as strings. ResultActivity fills it from the server reply and DatabaseHelper
 * writes each field to the column of the same meaning.
 */
package com.landatia.plugins.ocr.entity;

public class RecognitionLog {

    /**
     * Epoch milliseconds as text; it is the row's primary key.
     */
    private String time;

    private String photoName;

    private String prcTime;

    private String log;

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getPrcTime() {
        return prcTime;
    }

    public void setPrcTime(String prcTime) {
        this.prcTime = prcTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Joins all four fields, nulls included, into one line for logging.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("Time: ").append(time)
                .append(", Photo name: ").append(photoName)
                .append(", PRC time: ").append(prcTime)
                .append(", Log: ").append(log).toString();
    }
}
