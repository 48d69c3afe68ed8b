/*
 * Hands out one shared IDownloader, a SimpleDownloader created lazily on first request using
 * double-checked locking.
 */
package com.ixvebex.android.utils;

public class DownloadMgr {

    /**
     * volatile ensures other threads see the instance fully built, even when they read it outside
     * the lock.
     */
    static volatile IDownloader sInstance = null;

    public static IDownloader getInstance() {
        if (sInstance == null) {
            synchronized(DownloadMgr.class) {
                if (sInstance == null) {
                    sInstance = new SimpleDownloader();
                }
            }
        }
        return sInstance;
    }
}
