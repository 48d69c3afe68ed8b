/*
 * Receives the outcome of a download: the output path on success, or a failure.
 */
package com.ixvebex.android.utils;

public interface IDownloadListener {
    void onSuccess(String url, String outPath);
    void onFailed(String url);
}
