package com.landatia.plugins.ocr.network;

/**
 * 监听上传文件线程的接口
 */

public interface ProgressListener {
    /**
     * 回调
     *
     * @param progress
     * @param total
     */
    void onProgress(long progress, long total, boolean done);
}
