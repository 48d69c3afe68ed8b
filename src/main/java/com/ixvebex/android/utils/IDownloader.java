/*
 * Starts downloads to a file path with a listener, and cancels one download or all of them.
 */
package com.ixvebex.android.utils;

public interface IDownloader {

    void download(String url, String outPath, IDownloadListener listener);

    void cancelAll();

    void cancel(String url, IDownloadListener listener);
}
