/*
 * Sets up a shared OSS client with temporary credentials and runs uploads and copies through it.
 * Each constructor signs an STS URL through SignUtil. It then installs a credential provider that
 * fetches access keys from that URL whenever the SDK asks, and stores the configured OSSClient in
 * the static MainApplicationLike.oss. The upload and copy methods all use that static client, so a
 * constructor must run first, and each new instance replaces the client for every caller.
 */
package android.ixvebex.com.newalltuuapp.common.oss;

import android.ixvebex.com.newalltuuapp.MainApplicationLike;
import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @Description: 使用OSS的客户端
 */
public class OSSImageClient {
    String TAG = "OSSImageClient";

    public OSSImageClient(Context mContext, String actId, int type) {
        // The URL, with its timestamp and signature, is built once here, and every later
        // credential fetch by this provider reuses it.
        String url = getNewStsService(mContext, actId, type);

        // The SDK calls getFederationToken when it needs credentials. The method returns null when
        // errorCode is non-zero or when anything throws, such as a network error, malformed JSON
        // or a missing field.
        OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                InputStream input = null;
                try {
                    OSSFederationToken token;
                    URL stsUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) stsUrl
                            .openConnection();
                    input = conn.getInputStream();
                    String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                    JSONObject jsonObjs = new JSONObject(jsonText);
                    // The response must hold errorCode and enMsg, and on success data.obj with
                    // accessKeyId, accessKeySecret, token and expiration. Any missing key makes
                    // JSONObject throw, which the catch below turns into a null return.
                    int errorCode = jsonObjs.getInt("errorCode");
                    String msg = jsonObjs.getString("enMsg");
                    if (errorCode == 0) {
                        JSONObject jsonObjectobj = jsonObjs.getJSONObject("data").getJSONObject("obj");
                        String ak = jsonObjectobj.getString("accessKeyId");
                        String sk = jsonObjectobj.getString("accessKeySecret");
                        String stsToken = jsonObjectobj.getString("token");
                        String expiration = jsonObjectobj.getString("expiration");

                        token = new OSSFederationToken(ak, sk, stsToken, expiration);
                    } else {
                        token = null;
                        // The error toast tells the user to log out and log in again.
                        ToastUtils.showShort("errorCode : " + errorCode + "msg:" + msg + " 请退出当前账号，重新登录");
                    }
                    return token;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the stream on both the success and the exception
                    // paths, and errors from close are ignored.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return null;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        // The client uses a 20 s connect timeout and a 15 s socket timeout, allows at most 5
        // requests at once, and retries up to 3 times.
        conf.setConnectionTimeout(20 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(3); // 失败后最大重试次数

        // This overwrites any client set by an earlier instance.
        MainApplicationLike.oss = new OSSClient(mContext, API.getEndpoint(), credetialProvider, conf);
    }

    public OSSImageClient(Context mContext, String actId, int type, String token) {
        // This constructor matches the one above, except that the STS URL is signed with the given
        // token instead of the one stored in preferences.
        String url = getNewStsService(mContext, actId, type, token);

        OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                InputStream input = null;
                try {
                    OSSFederationToken token;
                    URL stsUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) stsUrl
                            .openConnection();
                    input = conn.getInputStream();
                    String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                    JSONObject jsonObjs = new JSONObject(jsonText);
                    int errorCode = jsonObjs.getInt("errorCode");
                    String msg = jsonObjs.getString("enMsg");
                    if (errorCode == 0) {
                        JSONObject jsonObjectobj = jsonObjs.getJSONObject("data").getJSONObject("obj");
                        String ak = jsonObjectobj.getString("accessKeyId");
                        String sk = jsonObjectobj.getString("accessKeySecret");
                        String stsToken = jsonObjectobj.getString("token");
                        String expiration = jsonObjectobj.getString("expiration");

                        token = new OSSFederationToken(ak, sk, stsToken, expiration);
                    } else {
                        token = null;
                        ToastUtils.showShort("errorCode : " + errorCode + "msg:" + msg + " 请退出当前账号，重新登录");
                    }
                    return token;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return null;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(20 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(3); // 失败后最大重试次数

        MainApplicationLike.oss = new OSSClient(mContext, API.getEndpoint(), credetialProvider, conf);
    }

    /**
     * 获取新sts地址
     */
    private String getNewStsService(Context context, String actId, int type) {
        // The login token is read from the API.SP_NORMAL preferences and defaults to "0" when
        // absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences(API.SP_NORMAL,
                context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "0");
        SignUtil signUtil = new SignUtil();
        // The path is GET_NEW_OSS_AUTH followed by "aId<actId>/type<type>/", and albumId and type
        // are also signed as parameters with the current time in milliseconds. For actId "12" and
        // type 1 the path ends "aId12/type1/", and SignUtil then appends
        // "v3-<millis>-<token>-<version>-<md5>".
        String signedUrl = signUtil.getSignedUrl(API.GET_NEW_OSS_AUTH + "aId" + actId + "/type" + type + "/", new String[]{"albumId", "type"}, new Object[]{actId, type}, "" + TimeUtils.getNowMills(), token);
        // Only the unsigned path is logged, so the token and signature stay out of the log.
        Log.d(TAG, "getNewStsService: " + API.GET_NEW_OSS_AUTH + "aId" + actId + "/type" + type + "/");
        return signedUrl;
    }

    /**
     * 获取新sts地址，使用传入的token
     */
    private String getNewStsService(Context context, String actId, int type, String token) {
        // The caller's token is used directly, with no preferences lookup.
        SignUtil signUtil = new SignUtil();
        String signedUrl = signUtil.getSignedUrl(API.GET_NEW_OSS_AUTH + "aId" + actId + "/type" + type + "/", new String[]{"albumId", "type"}, new Object[]{actId, type}, "" + TimeUtils.getNowMills(), token);
        Log.d(TAG, "getNewStsService: " + API.GET_NEW_OSS_AUTH + "aId" + actId + "/type" + type + "/");
        return signedUrl;
    }


    /**
     * @param objectkey 上传名
     * @param uploadRawCallback 上传回调
     */
    public OSSAsyncTask uploadPic(String objectkey, String filePath, String bucket, UploadRawCallback uploadRawCallback) {
        // This overload performs a resumable upload from a local file path into the given bucket.
        ResumableUploadRequest request = new ResumableUploadRequest(bucket, objectkey, filePath);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        // The progress callback is attached before the request is started, so progress is reported
        // from the first bytes.
        request.setProgressCallback(uploadRawCallback.CallProgressListenr());
        return MainApplicationLike.oss.asyncResumableUpload(request, uploadRawCallback.CallListner());
    }

    /**
     * 将objectkey从上传bucket复制到存储bucket
     */
    public OSSAsyncTask CopyheadFile(String path, String objectkey, CopyCallback copyCallback) {
        // The object is copied from the upload bucket to the storage bucket under the same key in
        // both.
        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(API.getBucket(),
                objectkey, API.getStorageBucket(), objectkey);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("application/octet-stream");
        // The metadata set here replaces the copied object's metadata rather than keeping the
        // source's.
        copyObjectRequest.setNewObjectMetadata(objectMetadata);
        return MainApplicationLike.oss.asyncCopyObject(copyObjectRequest, copyCallback.CopyListener());
    }

    /**
     *
     * @param objectkey OSS目标位置
     * @param uploadCallback 上传回调
     */
    public OSSAsyncTask uploadPic(String bucket,String objectkey, String filePath, UploadCallback uploadCallback) {
        // This overload uses a single put request, with no resume support.
        PutObjectRequest request = new PutObjectRequest(bucket, objectkey, filePath);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        request.setProgressCallback(uploadCallback.CallProgressListenr());
        return MainApplicationLike.oss.asyncPutObject(request, uploadCallback.CallListner());
    }
}
