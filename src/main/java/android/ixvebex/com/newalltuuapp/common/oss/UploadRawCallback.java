/*
 * Adapts the OSS SDK resumable-upload callbacks to three abstract hooks: success, failure and
 * progress. CallListner and CallProgressListenr each create a new SDK callback that forwards to
 * the matching hook, and keep it in a field that the next call overwrites. OSSImageClient's
 * resumable upload requests both adapters before starting the upload, so the subclass receives
 * progress and the final outcome for that request.
 */
package android.ixvebex.com.newalltuuapp.common.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

/**
 * @Description: 断点续传的回调
 */
public abstract class UploadRawCallback {
    /**
     * Holds the completion adapter from the latest CallListner call.
     */
    OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> mOSSCompletedCallback;
    /**
     * Holds the progress adapter from the latest CallProgressListenr call.
     */
    OSSProgressCallback<ResumableUploadRequest> mOSSProgressCallback;

    public OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> CallListner() {
        mOSSCompletedCallback = new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest resumableUploadRequest, ResumableUploadResult resumableUploadResult) {
                onSuccessListener(resumableUploadRequest, resumableUploadResult);
            }

            @Override
            public void onFailure(ResumableUploadRequest resumableUploadRequest, ClientException e, ServiceException e1) {
                // e holds client-side errors such as network failures, and e1 holds errors
                // returned by the service.
                onFailListener(resumableUploadRequest, e, e1);
            }
        };
        return mOSSCompletedCallback;
    }

    public abstract void onSuccessListener(ResumableUploadRequest resumableUploadRequest, ResumableUploadResult resumableUploadResult);

    public abstract void onFailListener(ResumableUploadRequest resumableUploadRequest, ClientException e, ServiceException e1);

    public OSSProgressCallback<ResumableUploadRequest> CallProgressListenr() {
        mOSSProgressCallback = new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest resumableUploadRequest, long l, long l1) {
                // l is the number of bytes uploaded so far and l1 is the total file size.
                onProgressListener(resumableUploadRequest, l, l1);
            }
        };
        return mOSSProgressCallback;
    }

    public abstract void onProgressListener(ResumableUploadRequest resumableUploadRequest, long l, long l1);
}
