/*
 * Uploads one video described by an UploadPhotoInfoBeen in three stages. First it gathers metadata
 * into a map stored on the bean, then it puts the file into OSS storage, then it posts a signed
 * confirmation to the upload REST endpoint. startPhotoUpload picks the starting stage from the
 * bean's state code: failures in the confirmation stage (-7, -8, -9) resume at confirmation, and
 * other codes start over from metadata. The stages chain through callbacks: the OSS success
 * callback calls the confirmation, and the network responses end the flow. Each stage reports
 * progress and state codes to the IAlbumPhotoUploadListener, and the flow reads shared static
 * state from CameraService.
 */
package android.alltuu.com.newalltuuapp.uploadutils;

import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.ixvebex.com.newalltuuapp.common.oss.OSSImageClient;
import android.ixvebex.com.newalltuuapp.common.oss.UploadCallback;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.alltuu.com.newalltuuapp.common.utils.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频的上传流程,读取Exif->阿里云OSS->确认上传
 */
public class AlbumVideoUploadClient {
    String TAG = "AlbumPhotoUploadClient";
    /**
     * Preferences file read in UploadIsSure for the "token" used to sign the request; when no
     * token is stored, the literal string "null" is signed instead.
     */
    private SharedPreferences mySharedPrefences;

    private IAlbumPhotoUploadListener albumPhotoUploadListener;//监听器

    private String actId;
    private String sepId;
    private String from;
    private int type;
    /**
     * Holds an OSSKeyFactory type constant. UploadOSSIxvebexStorage overwrites it with the WEBP
     * key when the JPG key is combined with rocketMode 1, and the change stays on the field.
     */
    private int whatOSSKey;//OSSKey

    private String filePath;//文件路径
    private String thumbnail;//略缩图
    private String fileName;//文件名称
    private String imageWidth;//图片宽度
    private String imageHeight;//图片高度
    private String rotate;//图片Rotate
    private long timestamp;//图片时间戳
    /**
     * Parsed from the bean's handle string in the constructor and passed as the first argument of
     * every onAlbumPhotoUploadListenerWithHandle call, so the listener can match callbacks to the
     * file.
     */
    private int objectHandle;//图片Handle

    private Context context;

    private boolean needCopyToStorage = true;

    /**
     * Stays false here. It reaches the listener only in the confirmed-success callback; every
     * other callback passes a literal false.
     */
    private boolean isHide = false;
    private int isAllowRaw = 0;
    /**
     * Filled from the PutObjectResult when the OSS upload succeeds; empty until then.
     */
    private String requestId = "";
    private int rocketMode = 0;//优传模式, 默认为普传模式

    /**
     * Copied from the bean at construction; startPhotoUpload uses it to decide which stage to
     * resume from.
     */
    private int stateCode;
    private UploadPhotoInfoBeen uploadPhotoInfoBeen;
    //OSS图片上传相关
    private OSSImageClient OSSClient;

    /**
     * Only the value 1 selects the alternative OSSImageClient setup in the constructor; any other
     * value, including 0, selects the default one.
     */
    private int isNewOssPath;//是否是新OSS路径

    public AlbumVideoUploadClient(Context context, String actId, String sepId, String from, int type, int whatOSSKey,
                                  boolean needCopyToStorage, int isNewOssPath, UploadPhotoInfoBeen uploadPhotoInfoBeen,
                                  IAlbumPhotoUploadListener albumPhotoUploadListener) {
        // The handle and timestamp strings are parsed with Integer.parseInt and Long.parseLong, so
        // a missing or non-numeric value throws NumberFormatException and no client is built.
        mySharedPrefences = context.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        filePath = uploadPhotoInfoBeen.getBigFilePath();
        fileName = uploadPhotoInfoBeen.getFileName();
        imageWidth = uploadPhotoInfoBeen.getImageWidth();
        imageHeight = uploadPhotoInfoBeen.getImageHeight();
        objectHandle = Integer.parseInt(uploadPhotoInfoBeen.getHandle());
        rotate = uploadPhotoInfoBeen.getRotate();
        timestamp = Long.parseLong(uploadPhotoInfoBeen.getTimestamp());
        stateCode = uploadPhotoInfoBeen.getStateCode();
        this.actId = actId;
        this.context = context;
        this.isNewOssPath = isNewOssPath;
        this.from = from;
        this.type = type;
        this.sepId = sepId;
        this.whatOSSKey = whatOSSKey;
        this.needCopyToStorage = needCopyToStorage;
        this.uploadPhotoInfoBeen = uploadPhotoInfoBeen;
        this.albumPhotoUploadListener = albumPhotoUploadListener;

        rocketMode = uploadPhotoInfoBeen.getRocketMode();

        if (isNewOssPath == 1) {
            this.OSSClient = new OSSImageClient(context, actId, 15);
        } else {
            this.OSSClient = new OSSImageClient(context, actId, 7);
        }
    }

    /**
     * 开始上传视频
     */
    public void startPhotoUpload() {
        // While CameraService reports cleaning and no photo is being given, the call returns
        // without any listener callback. The caller then sees no progress and must start the
        // upload again later.
        if (CameraService.cleanning && !CameraService.isGivingPhoto) {
            return;
        }
        // Example: a bean whose confirmation earlier failed on the network carries -8, so it goes
        // straight to UploadIsSure and reuses the uuid of the object already in storage. Codes
        // -1017 and -2, and any other code such as -1 after a storage failure, rerun the whole
        // flow from readExif.
        switch (stateCode) {
            case -1017:
            case -2:
                readExif();
                break;
            case -9:
            case -8:
            case -7:
                UploadIsSure();
                break;
            default:
                readExif();
                break;
        }

    }

    /**
     * 读取EXIF信息并上传
     */
    private void readExif() {
        // Checks the static CameraService.actId, not this client's actId. The value "-2" ends the
        // flow at once with state -2 and progress 9, the same reports as an EXIF read failure,
        // without touching the file.
        if (CameraService.actId.equals("-2")) {
            IxvebexUtils.IxvebexLoggerD(TAG, "相册ID -2");
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(9);
            albumPhotoUploadListener.onAlbumPhotoUploadListener(-2, uploadPhotoInfoBeen);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -2, 9, false, 0, actId, sepId, "");
        } else {
            try {
                //开始读取EXIF
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(8);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 8, false, 0, actId, sepId, "");
                // The returned map is filled further below and stored on the bean; an IOException
                // here jumps to the catch block, which reports state -2 at progress 9.
                Map<String, Object> exifInfos = IxvebexUtils.getExif(filePath, fileName, 0, 0);

                exifInfos.put("from", from);
                exifInfos.put("objectHandle", objectHandle);
                exifInfos.put("timestamp", timestamp);
                exifInfos.put("quality", CameraService.quality);
                exifInfos.put("chooseMode", CameraService.uploadMode);
                exifInfos.put("photoFormat", CameraService.isAllowRaw);

                exifInfos.put("lon", CameraService.longitude);
                exifInfos.put("lat", CameraService.latitude);
                exifInfos.put("alt", CameraService.altitude);
                exifInfos.put("readDuration", uploadPhotoInfoBeen.getReadDuration());
                exifInfos.put("compressDuration", uploadPhotoInfoBeen.getCompressDuration());
                // Sizes go into the map in kilobytes by integer division, e.g. 1,500,000 bytes
                // becomes 1464.
                exifInfos.put("firstImageSize", uploadPhotoInfoBeen.getFileSize() / 1024L);
                exifInfos.put("secondImageSize", uploadPhotoInfoBeen.getSecondFileSize() / 1024L);

                IxvebexUtils.IxvebexLoggerD(TAG, "uploadPhotoInfoBeen==>" + uploadPhotoInfoBeen.toString());

                // Maps the JPEG quality to a compression mode: 93→0, 95→1, 97→2, 100→4. Any other
                // quality leaves the "compressMode" key out of the map.
                if (CameraService.quality == 95) {
                    exifInfos.put("compressMode", 1);
                } else if (CameraService.quality == 97) {
                    exifInfos.put("compressMode", 2);
                } else if (CameraService.quality == 93) {
                    exifInfos.put("compressMode", 0);
                } else if (CameraService.quality == 100) {
                    exifInfos.put("compressMode", 4);
                }

                Log.d(TAG, "Upload: 解析Exif成功，开始上传...");
                IxvebexUtils.IxvebexLoggerD(TAG, "objectHandle——>" + objectHandle + "|timestamp——>" + timestamp + "|经度——>" + CameraService.longitude + "|纬度——>" + CameraService.latitude + "|海拔——>" + CameraService.altitude);
                // Keeping the map on the bean means the state callbacks that pass the bean also
                // carry this metadata.
                uploadPhotoInfoBeen.setExifInfos(exifInfos);
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(10);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 10, false, 0, actId, sepId, "");

                //读取完信息上传阿里云
                UploadOSSIxvebexStorage();

            } catch (IOException e) {
                e.printStackTrace();
                IxvebexUtils.IxvebexLoggerD(TAG, "解析Exif信息失败了");
                //解析Exif信息失败
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(9);
                albumPhotoUploadListener.onAlbumPhotoUploadListener(-2, uploadPhotoInfoBeen);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -2, 9, false, 0, actId, sepId, "");
            }
        }
    }

    /**
     * 上传文件到阿里云Storage
     */
    private void UploadOSSIxvebexStorage() {

        if (whatOSSKey == OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY && rocketMode == 1) {
            //优传模式使用webp的OSSKey
            whatOSSKey = OSSKeyFactory.FLASH_WEBP_PHOTO_OSS_KEY;
        }
        // The key is built from the album id and the bean's uuid, e.g. actId "123" and uuid "abc"
        // give "tmp/albums/album123/abc-video-preview.mp4". UploadIsSure sends the same uuid as
        // "uuid" and "u", which ties the confirmation to this object.
        String objectKey = "tmp/albums/album" + actId + "/" + uploadPhotoInfoBeen.getUuid() + "-video-preview.mp4";
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, "");
        String bucket = API.getStorageBucket();

        IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-bucket:" + bucket);
        IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-objectKey:" + objectKey);
        OSSClient.uploadPic(bucket, objectKey, filePath, new UploadCallback() {
            @Override
            public void onProgressListener(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Maps storage progress onto 31..81 of the overall bar. Half the bytes sent gives
                // 50*5/10+31 = 56, and a finished upload gives 81, the same value the success
                // callback reports. The product is computed in long before the cast to int.
                int progress = (int) ((50 * currentSize) / totalSize + 31);
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(progress);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, progress, false, 0, actId, sepId, "");
            }

            @Override
            public void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                IxvebexUtils.IxvebexLoggerD(TAG, "上传OSS成功");
                requestId = putObjectResult.getRequestId();
                // Confirmation runs only from this success callback, so a storage failure never
                // reaches the server confirmation step.
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(81);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 81, false, 0, actId, sepId, "");
                //上传成功
                UploadIsSure();
            }

            @Override
            public void onFailListener(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
                // A storage failure reports state -1 at progress 82. The service error message is
                // logged first, then the client error, then a generic network text when neither is
                // set.
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(82);
                albumPhotoUploadListener.onAlbumPhotoUploadListener(-1, uploadPhotoInfoBeen);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -1, 82, false, 0, actId, sepId, "");
                if (serviceException != null) {
                    IxvebexUtils.IxvebexLoggerD(TAG, serviceException.getRawMessage());
                } else if (clientExcepion != null) {
                    IxvebexUtils.IxvebexLoggerD(TAG, clientExcepion.getMessage());
                } else {
                    IxvebexUtils.IxvebexLoggerD(TAG, "网络错误");
                }
            }
        });
    }


    /**
     * 向服务器确认上传
     */
    private void UploadIsSure() {
        // The millisecond time makes each confirmation attempt's title distinct, e.g. a retry
        // after -8 posts a new title for the same uuid.
        String time = "" + TimeUtils.getNowMills();
        SignUtil signUtil = new SignUtil();
        // The signed URL is built from parallel arrays of names and values, and the map posted
        // below carries the same nine pairs, so any parameter added or changed must be changed in
        // both places. Width and height are sent as the fixed 16 and 9.
        String mSign = signUtil.getSignedUrl("/rest/v3/pc/videos/upload/",
                new String[]{"albumIdN", "type", "url", "coverUpload", "title", "width", "height", "uuid", "u"},
                new Object[]{actId, 0, "", 0,"闪传视频"+time,16,9, uploadPhotoInfoBeen.getUuid(),uploadPhotoInfoBeen.getUuid()},
                TimeUtils.getNowMills() + "", mySharedPrefences.getString("token", "null"));
        Map<String, String> map = new HashMap<>();
        map.put("albumIdN", String.valueOf(actId));
        map.put("type", String.valueOf(0));
        map.put("url", "");
        map.put("coverUpload", String.valueOf(0));
        map.put("title", "闪传视频"+time);
        map.put("width", "16");
        map.put("height", "9");
        map.put("uuid", uploadPhotoInfoBeen.getUuid());
        map.put("u", uploadPhotoInfoBeen.getUuid());

        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(90);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 90, false, 0, actId, sepId, "");
        // Both listeners below end the flow. Each outcome reports its own state code, which
        // startPhotoUpload later maps back to this confirmation stage.
        NetWorkUtils.getInstance().post(mSign, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");
                    if (errorCode == 0) {
                        //上传成功
                        Log.d(TAG, "Upload: 确认成功，上传完毕");
                        //上传成功,删除本地文件
                        FileUtils.deleteFile(filePath);
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(100);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(0, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 0, 100, isHide, 0, actId, sepId, "");
                    } else {
                        // A non-zero errorCode is shown together with the server's msg and
                        // reported as state -7 at progress 98.
                        ToastUtils.showShort(msg + ":" + errorCode);
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(98);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(-7, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -7, 98, false, 0, actId, sepId, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(97);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-9, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -9, 97, false, 0, actId, sepId, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, e.g. on a timeout. The
                // empty catch then leaves errorCode empty, so the toast shows only the text, and
                // the failure is reported as state -8 at progress 96.
                String errorCode = "";
                try {
                    errorCode = error.networkResponse.statusCode + "";
                } catch (Exception e) {
                }
                ToastUtils.showShort("网络不佳" + errorCode);
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(96);
                albumPhotoUploadListener.onAlbumPhotoUploadListener(-8, uploadPhotoInfoBeen);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -8, 96, false, 0, actId, sepId, "");
            }
        });
    }
}
