/*
 * Adapts the OSS SDK put-object callbacks to three abstract hooks: success, failure and progress.
 * CallListner and CallProgressListenr each build a fresh SDK callback that forwards to the
 * matching hook, and store it in a field that the next call replaces. OSSImageClient's put upload
 * asks for both adapters before it starts the request.
 */
package android.ixvebex.com.newalltuuapp.common.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * @Description: 实现回调
 */
public abstract class UploadCallback {
    /**
     * Holds the progress adapter from the most recent CallProgressListenr call.
     */
    OSSProgressCallback<PutObjectRequest> ossProgressCallback;
    /**
     * Holds the completion adapter from the most recent CallListner call.
     */
    OSSCompletedCallback<PutObjectRequest, PutObjectResult> ossCompletedCallback;

    public OSSCompletedCallback<PutObjectRequest, PutObjectResult> CallListner() {
        ossCompletedCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                onSuccessListener(putObjectRequest, putObjectResult);
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                // e carries client-side failures and e1 carries errors returned by the service.
                onFailListener(putObjectRequest, e, e1);
            }

        };
        return ossCompletedCallback;
    }

    public OSSProgressCallback<PutObjectRequest> CallProgressListenr() {
        ossProgressCallback = new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                // l is the number of bytes sent so far and l1 is the total size.
                onProgressListener(putObjectRequest, l, l1);
            }
        };

        return ossProgressCallback;

    }

    public abstract void onFailListener(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1);

    public abstract void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult);

    public abstract void onProgressListener(PutObjectRequest putObjectRequest, long l, long l1);
}
