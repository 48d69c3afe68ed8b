/*
 * Adapts the OSS SDK copy-completion callback to two abstract hooks that subclasses implement.
 * CopyListener builds an OSSCompletedCallback that forwards success and failure straight to those
 * hooks. Each call creates a fresh adapter and replaces the one held in mCopyCallback.
 */
package android.ixvebex.com.newalltuuapp.common.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;

/**
 * @Description: copy的回调参数
 */
public abstract class CopyCallback {
    /**
     * Holds the adapter from the most recent CopyListener call.
     */
    OSSCompletedCallback<CopyObjectRequest, CopyObjectResult> mCopyCallback;

    public OSSCompletedCallback<CopyObjectRequest, CopyObjectResult> CopyListener() {
        mCopyCallback = new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest copyObjectRequest, CopyObjectResult copyObjectResult) {
                onSuccessonFailListener(copyObjectRequest, copyObjectResult);
            }

            @Override
            public void onFailure(CopyObjectRequest copyObjectRequest, ClientException e, ServiceException e1) {
                // On failure, e carries client-side errors such as network problems, and e1
                // carries errors returned by the OSS service.
                onFailonFailListener(copyObjectRequest, e, e1);
            }

        };
        return mCopyCallback;
    }


    public abstract void onSuccessonFailListener(CopyObjectRequest copyObjectRequest, CopyObjectResult copyObjectResult);

    public abstract void onFailonFailListener(CopyObjectRequest copyObjectRequest, ClientException e, ServiceException e1);
}
