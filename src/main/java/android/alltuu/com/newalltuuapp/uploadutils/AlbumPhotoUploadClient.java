/*
 * Drives one photo through a chain of asynchronous upload steps and reports each step to an
 * IAlbumPhotoUploadListener. readExif gathers EXIF and device data, ImageSubmit posts it and gets
 * a photo id, and the OSS methods put the file and may copy it. For RAW photos the OSS methods put
 * a thumbnail first and the RAW file after it. Last, UploadIsSure sends the file's MD5 for server
 * confirmation. Each step starts the next from its success callback, and each failure stops the
 * chain with a negative status code that startPhotoUpload can later use to resume. Static flags on
 * CameraService, read throughout, can end the chain early.
 */
package android.alltuu.com.newalltuuapp.uploadutils;

import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.ixvebex.com.newalltuuapp.common.oss.CopyCallback;
import android.ixvebex.com.newalltuuapp.common.oss.OSSImageClient;
import android.ixvebex.com.newalltuuapp.common.oss.UploadCallback;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.alltuu.com.newalltuuapp.common.utils.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one UploadPhotoInfoBeen; the steps change its own fields (whatOSSKey,
 * requestId, isHide) and the bean's photoId and exifInfos, so state from one run carries into any
 * later call on the same instance.
 */
public class AlbumPhotoUploadClient {

    String TAG = "AlbumPhotoUploadClient";

    /**
     * Built in the constructor with 15 when isNewOssPath is 1 and 7 otherwise, and used for every
     * put; the copy step builds its own client with 7 instead.
     */
    private OSSImageClient OSSClient;
    /**
     * Holds the login token used to sign both server requests; when no token is stored, the string
     * "null" is signed and sent.
     */
    private SharedPreferences mySharedPrefences;

    /**
     * Step at which an earlier attempt stopped, read once by startPhotoUpload; its negative cases
     * match the failure codes reported below, e.g. a failed copy reports -6 and case -6 retries
     * the copy.
     */
    private int stateCode;

    /**
     * When true the first put goes through UploadOSSIxvebex, which copies only on the old path;
     * when false UploadOSSIxvebexStorage puts the file straight into the storage or new bucket.
     */
    private boolean needCopyToStorage = true;
    private int type;
    private String from;
    private String actId;
    private String imageWidth;
    private String imageHeight;
    private String thumbnail;
    private String filePath;
    private String fileName;
    private String rotate;
    private String sepId;

    /**
     * Kept so the copy step can build its own OSSImageClient.
     */
    private Context context;

    private IAlbumPhotoUploadListener albumPhotoUploadListener;

    /**
     * Set from the submit response's display field; only the success callbacks pass it on, every
     * failure passes false.
     */
    private boolean isHide = false;

    /**
     * Parsed from the bean's handle string, added to the EXIF map and echoed in every WithHandle
     * callback.
     */
    private int objectHandle;
    private long timestamp;

    /**
     * Key kind handed to OSSKeyFactory; the upload methods may overwrite it with
     * FLASH_WEBP_PHOTO_OSS_KEY when it is FLASH_JPG_PHOTO_OSS_KEY and rocketMode is 1, and that
     * change stays for every later step on this instance.
     */
    private int whatOSSKey;

    /**
     * A value of 1 selects the RAW flow; only the first constructor reads it from the bean, so the
     * second leaves it at 0.
     */
    private int isAllowRaw = 0;

    /**
     * Treat as 0 or 1: key builders and the client choice test it against 1, while some bucket
     * choices test it against 0.
     */
    private int isNewOssPath;

    /**
     * Request id of the latest successful OSS put, sent with the confirmation; a run that resumes
     * directly at the confirm step sends this initial empty string.
     */
    private String requestId = "";

    private UploadPhotoInfoBeen uploadPhotoInfoBeen;

    /**
     * Copied from the bean; 1 turns a JPEG key into the WEBP key, and the value is also sent as a
     * string with the confirmation.
     */
    private int rocketMode = 0;


    /**
     * @param sepId         子活动
     * @param thumbnail     压缩后的路径
     */
    public AlbumPhotoUploadClient(Context context, String actId, String sepId, String from, int type, int whatVendorId, String thumbnail, boolean needCopyToStorage, int isNewOssPath, UploadPhotoInfoBeen uploadPhotoInfoBeen, IAlbumPhotoUploadListener albumPhotoUploadListener) {

        // Reads from the bean come first, and parseInt/parseLong throw NumberFormatException on a
        // non-numeric handle or timestamp, so such a photo never reaches the listener.
        mySharedPrefences = context.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        isAllowRaw = uploadPhotoInfoBeen.getIsAllowRaw();
        this.filePath = uploadPhotoInfoBeen.getBigFilePath();
        this.fileName = uploadPhotoInfoBeen.getFileName();
        this.imageWidth = uploadPhotoInfoBeen.getImageWidth();
        this.imageHeight = uploadPhotoInfoBeen.getImageHeight();
        this.objectHandle = Integer.parseInt(uploadPhotoInfoBeen.getHandle());
        this.rotate = uploadPhotoInfoBeen.getRotate();
        this.timestamp = Long.parseLong(uploadPhotoInfoBeen.getTimestamp());
        this.stateCode = uploadPhotoInfoBeen.getStateCode();

        this.actId = actId;
        this.isNewOssPath = isNewOssPath;
        this.context = context;
        this.from = from;
        // A Sony camera overrides the caller's from with "25", which then goes into both the EXIF
        // map and the submit request.
        if (CameraService.isSony) {
            this.from = "25";
        }
        this.type = type;
        this.sepId = sepId;
        this.whatOSSKey = whatVendorId;
        this.thumbnail = thumbnail;
        this.needCopyToStorage = needCopyToStorage;
        this.uploadPhotoInfoBeen = uploadPhotoInfoBeen;
        this.albumPhotoUploadListener = albumPhotoUploadListener;
        this.rocketMode = uploadPhotoInfoBeen.getRocketMode();
        // Only the value 1 picks the client built with 15; 0 and every other value get 7.
        if (isNewOssPath == 1) {
            OSSClient = new OSSImageClient(context, actId, 15);

        } else {
            OSSClient = new OSSImageClient(context, actId, 7);

        }
    }


    /**
     * Same setup as the other constructor but without a thumbnail path or RAW flag: isAllowRaw
     * stays 0 and thumbnail stays null, so every RAW branch is skipped for photos built this way.
     */
    public AlbumPhotoUploadClient(Context context, String actId, String sepId, String from, int type, int whatOSSKey, boolean needCopyToStorage, int isNewOssPath, UploadPhotoInfoBeen uploadPhotoInfoBeen, IAlbumPhotoUploadListener albumPhotoUploadListener) {
        mySharedPrefences = context.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        this.filePath = uploadPhotoInfoBeen.getBigFilePath();
        this.fileName = uploadPhotoInfoBeen.getFileName();
        this.imageWidth = uploadPhotoInfoBeen.getImageWidth();
        this.imageHeight = uploadPhotoInfoBeen.getImageHeight();
        this.objectHandle = Integer.parseInt(uploadPhotoInfoBeen.getHandle());
        this.rotate = uploadPhotoInfoBeen.getRotate();
        this.timestamp = Long.parseLong(uploadPhotoInfoBeen.getTimestamp());
        this.stateCode = uploadPhotoInfoBeen.getStateCode();

        this.actId = actId;
        this.context = context;
        this.isNewOssPath = isNewOssPath;
        this.from = from;
        if (CameraService.isSony) {
            this.from = "25";
        }
        this.type = type;
        this.sepId = sepId;
        this.whatOSSKey = whatOSSKey;
        this.needCopyToStorage = needCopyToStorage;
        this.uploadPhotoInfoBeen = uploadPhotoInfoBeen;
        this.albumPhotoUploadListener = albumPhotoUploadListener;
        this.rocketMode = uploadPhotoInfoBeen.getRocketMode();

        if (isNewOssPath == 1) {
            OSSClient = new OSSImageClient(context, actId, 15);

        } else {
            OSSClient = new OSSImageClient(context, actId, 7);
        }

    }

    /**
     * Entry point that picks the first step from stateCode, so a retry skips steps that already
     * succeeded; e.g. stateCode -4 reruns ImageSubmit with the EXIF map saved on the bean, while 0
     * or any unlisted code starts at readExif. With cleanning set and no photo being given it
     * returns without calling the listener at all.
     */
    public void startPhotoUpload() {

        if (CameraService.cleanning && !CameraService.isGivingPhoto) {
            return;
        }

        switch (stateCode) {
            case -9:
            case -8:
            case -7:
                // Confirmation failures (-7 server error, -8 MD5 or network failure, -9 bad JSON)
                // redo only the confirm step, with the photo id already on the bean.
                UploadIsSure(uploadPhotoInfoBeen.getPhotoId(), 0, rotate);
                break;

            // Resumes the copy using an old-path key built from whatOSSKey (the thumbnail key for
            // RAW), whatever isNewOssPath is.
            case -6:
                // The swap has to come before the key is built, so a rocket-mode JPEG is copied
                // from its WEBP key.
                if (whatOSSKey == OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY && rocketMode == 1) {
                    whatOSSKey = OSSKeyFactory.FLASH_WEBP_PHOTO_OSS_KEY;
                }
                CopyOSSIxvebexStorage(uploadPhotoInfoBeen.getPhotoId(), OSSKeyFactory.getOSSKey(actId, uploadPhotoInfoBeen.getPhotoId(), isAllowRaw == 1 ? OSSKeyFactory.TUMBNAIL_OSS_KEY : whatOSSKey));

                break;

            case -5:
            case -4:
            case -3:
                // Relies on the map readExif stored on the bean; submit failures (-3 bad JSON, -4
                // rejected or missing album ids, -5 network) resume here.
                ImageSubmit(uploadPhotoInfoBeen.getExifInfos());
                break;

            case -1:

                // An OSS put failure (-1) restarts the put; RAW photos always restart from the
                // thumbnail whatever needCopyToStorage is, unlike the choice made after a fresh
                // submit.
                if (isAllowRaw == 1) {
                    UploadOSSIxvebex(uploadPhotoInfoBeen.getPhotoId());
                } else {

                    if (needCopyToStorage) {
                        UploadOSSIxvebex(uploadPhotoInfoBeen.getPhotoId());
                    } else {
                        UploadOSSIxvebexStorage(uploadPhotoInfoBeen.getPhotoId());
                    }

                }

                break;
            case -1017:
            case -2:
                // Code -2 comes from readExif failing; it and every unlisted code run the whole
                // chain from the start.
                readExif();
                break;
            default:
                readExif();
                break;
        }
    }


    /**
     * First step: builds the metadata map and hands it to ImageSubmit, reporting progress 8 and
     * then 10; an EXIF read failure reports -2 with progress 9 and stops.
     */
    private void readExif() {

        // Tests the global CameraService.actId, not this instance's actId; "-2" there aborts with
        // the same -2 result as a failed EXIF read.
        if (CameraService.actId.equals("-2")) {
            IxvebexUtils.IxvebexLoggerD(TAG, "相册ID -2");
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(9);
            albumPhotoUploadListener.onAlbumPhotoUploadListener(-2, uploadPhotoInfoBeen);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -2, 9, false, 0, actId, sepId, fileName);
            return;
        }

        try {
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(8);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 8, false, 0, actId, sepId, fileName);
            // An IOException from getExif is the only failure this try block catches; other
            // exceptions propagate to the caller.
            Map<String, Object> exifInfos = IxvebexUtils.getExif(filePath, fileName, 0, 0);
            // Upload context and device location are added to the EXIF data, so all of it is
            // posted together as one info JSON string.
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
            // Sizes are sent in whole kilobytes by integer division, so a 1536-byte file is sent
            // as 1.
            exifInfos.put("firstImageSize", uploadPhotoInfoBeen.getFileSize() / 1024L);
            exifInfos.put("secondImageSize", uploadPhotoInfoBeen.getSecondFileSize() / 1024L);

            IxvebexUtils.IxvebexLoggerD(TAG, "uploadPhotoInfoBeen==>" + uploadPhotoInfoBeen.toString());

            // 压缩质量映射到压缩模式
            if (CameraService.quality == 95) {
                exifInfos.put("compressMode", 1);
            } else if (CameraService.quality == 97) {
                exifInfos.put("compressMode", 2);
            } else if (CameraService.quality == 93) {
                exifInfos.put("compressMode", 0);
            } else if (CameraService.quality == 100) {
                // Only these four qualities set compressMode; any other quality sends the map
                // without that key.
                exifInfos.put("compressMode", 4);
            }

            Log.d(TAG, "Upload: 解析Exif成功，开始上传...");
            IxvebexUtils.IxvebexLoggerD(TAG, "objectHandle——>" + objectHandle + "|timestamp——>" + timestamp + "|经度——>" + CameraService.longitude + "|纬度——>" + CameraService.latitude + "|海拔——>" + CameraService.altitude);

            // Saved on the bean so a later resume at -3, -4 or -5 can resubmit the same map
            // without reading EXIF again.
            uploadPhotoInfoBeen.setExifInfos(exifInfos);

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(10);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 10, false, 0, actId, sepId, fileName);
            ImageSubmit(exifInfos);


        } catch (IOException e) {
            e.printStackTrace();
            IxvebexUtils.IxvebexLoggerD(TAG, "解析Exif信息失败了");
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(9);
            albumPhotoUploadListener.onAlbumPhotoUploadListener(-2, uploadPhotoInfoBeen);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -2, 9, false, 0, actId, sepId, fileName);

        }
    }

    //图片元数据提交
    private void ImageSubmit(final Map<String, Object> info) {

        // Posts the metadata to API.FLASH_UPLOAD; on errorCode 0 it takes the photo id from
        // data.obj and starts the OSS upload. Progress is 15 on entry, 30 on success and 29, 28 or
        // 27 on failure.
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(15);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 15, false, 0, actId, sepId, fileName);

        //访问接口——>提交图片信息
        if (actId == null || sepId == null || actId.equals("-2") || sepId.equals("-2")) {

            // Missing or "-2" album ids fail locally with -4 and never reach the network.
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(29);
            albumPhotoUploadListener.onAlbumPhotoUploadListener(-4, uploadPhotoInfoBeen);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -4, 29, false, 0, actId, sepId, fileName);

            ToastUtils.showShort("数据丢失，请退出到相册列表重新选择相册");

        } else {

            // The names and values signed here are the same eight fields that params posts below,
            // plus the current time in milliseconds.
            SignUtil signUtil = new SignUtil();
            String token = signUtil.getSignedUrl(API.FLASH_UPLOAD,
                    new String[]{"actId", "sepId", "width", "height", "info", "from", "type", "uuid"},
                    new Object[]{actId, sepId, imageWidth, imageHeight, new JSONObject(info).toString(), from, type, CameraService.uuid},
                    "" + TimeUtils.getNowMills(),
                    mySharedPrefences.getString("token", "null"));

            // Each value is sent as text; String.valueOf turns a null width, height or from into
            // "null".
            Map<String, String> params = new HashMap<>();
            params.put("actId", String.valueOf(actId));
            params.put("sepId", String.valueOf(sepId));
            params.put("width", String.valueOf(imageWidth));
            params.put("height", String.valueOf(imageHeight));
            params.put("info", new JSONObject(info).toString());
            params.put("from", String.valueOf(from));
            params.put("type", String.valueOf(type));
            params.put("uuid", CameraService.uuid);

            // Volley delivers both callbacks later, so this method returns before the outcome is
            // known.
            NetWorkUtils.getInstance().post(token,params, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);

                    try {
                        JSONObject responseJSONObject = new JSONObject(response);
                        int errorCode = responseJSONObject.getInt("errorCode");
                        String msg = responseJSONObject.getString("msg");
                        // errorCode 2 reports status 2 with progress 16 on the handle callback
                        // only; the plain progress listener is not called.
                        if (errorCode == 2) {
                            Log.d(TAG, "Upload: 未登陆");
                            albumPhotoUploadListener.onAlbumPhotoUploadListener(2, uploadPhotoInfoBeen);
                            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 2, 16, false, 0, actId, sepId, fileName);
                            return;
                        } else if (errorCode == 0) {
                            Log.d(TAG, "Upload: 服务器响应成功");
                        } else {
                            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(29);
                            albumPhotoUploadListener.onAlbumPhotoUploadListener(-4, uploadPhotoInfoBeen);
                            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -4, 29, false, 0, actId, sepId, fileName);
                            ToastUtils.showShort(msg + ":" + errorCode);
                            return;
                        }

                        // getJSONObject and getInt throw JSONException when data, obj or id is
                        // missing, which the catch below reports as -3 with progress 28.
                        JSONObject jsonObjectobj = responseJSONObject.getJSONObject("data").getJSONObject("obj");
                        int photoId = jsonObjectobj.getInt("id");
                        int isDisplay;
                        // A missing display field counts as 1, so isHide stays false; any other
                        // value hides the photo.
                        if (jsonObjectobj.has("display")) {
                            isDisplay = jsonObjectobj.getInt("display");
                        } else {
                            isDisplay = 1;
                        }

                        isHide = isDisplay != 1;

                        // A photo id already on the bean from an earlier attempt wins over the new
                        // one, so a retried submit keeps uploading under the first id and its OSS
                        // keys.
                        if (uploadPhotoInfoBeen.getPhotoId() == 0) {
                            IxvebexUtils.IxvebexLoggerD(TAG, "photoId不存在，设置photoId");
                            uploadPhotoInfoBeen.setPhotoId(photoId);
                        } else {
                            IxvebexUtils.IxvebexLoggerD(TAG, "photoId已存在，沿用photoId:" + uploadPhotoInfoBeen.getPhotoId());
                        }

                        IxvebexUtils.IxvebexLoggerD(TAG, "请求PhotoId:" + uploadPhotoInfoBeen.getFilePath());

                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, fileName);
                        // Here only needCopyToStorage picks the next step, even for RAW; when it
                        // is false a RAW photo goes to UploadOSSIxvebexStorage, which puts the RAW
                        // file without any thumbnail.
                        if (needCopyToStorage) {
                            UploadOSSIxvebex(uploadPhotoInfoBeen.getPhotoId());
                        } else {
                            UploadOSSIxvebexStorage(uploadPhotoInfoBeen.getPhotoId());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace(); //解析错
                        ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(28);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(-3, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -3, 28, false, 0, actId, sepId, fileName);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    String statusCode = "";
                    try {
                        // networkResponse can be null when no response arrived; the empty catch
                        // then leaves statusCode blank and the toast still shows.
                        statusCode = error.networkResponse.statusCode + "";
                    } catch (Exception e) {

                    }
                    ToastUtils.showShort("网络不佳" + statusCode);
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(27);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-5, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -5, 27, false, 0, actId, sepId, fileName);
                }
            });

        }
    }

    /**
     * Puts filePath into the storage bucket, or the new bucket when isNewOssPath is 1, then
     * confirms. As the second RAW put it reports 60, then 61 to 87, and 88 on success; otherwise
     * it reports 30, then 31 to 81, and 81 on success. A failure reports -1 with progress 89 for
     * RAW or 82 otherwise.
     */
    private void UploadOSSIxvebexStorage(final int photoId) {


        if (isAllowRaw == 1) {

            String objectKey;
            if (isNewOssPath == 1) {
                // RAW keys come from the raw builders with whatOSSKey, which UploadOSSIxvebex may
                // already have switched to the WEBP kind.
                objectKey = OSSKeyFactory.getNewRawOSSKey(actId, photoId, whatOSSKey);
            } else {
                objectKey = OSSKeyFactory.getRawOSSKey(actId, photoId, whatOSSKey);
            }

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(60);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 60, false, 0, actId, sepId, fileName);
            String bucket;
            if (isNewOssPath == 1) {
                bucket = API.getNewBucket();
            } else {
                bucket = API.getStorageBucket();
            }

            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-bucket:" + bucket);
            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-objectKey:" + objectKey);

            OSSClient.uploadPic(bucket, objectKey, filePath, new UploadCallback() {

                @Override
                public void onProgressListener(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                    // Maps bytes sent onto 61 to 87, e.g. 3,000,000 of 6,000,000 bytes gives
                    // 26*0.5 = 13, plus 61, so 74; the multiply is done on longs, so large files
                    // do not overflow.
                    int progress = (int) (26 * currentSize / totalSize) + 61;
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(progress);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, progress, false, 0, actId, sepId, fileName);
                }

                @Override
                public void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "上传OSS成功");
                    // Kept for the confirmation request; any later put on this instance replaces
                    // it.
                    requestId = putObjectResult.getRequestId();
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(88);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 88, false, 0, actId, sepId, fileName);
                    UploadIsSure(photoId, 0, rotate);
                }

                @Override
                public void onFailListener(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {

                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(89);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-1, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -1, 89, false, 0, actId, sepId, fileName);

                    // Only the first non-null exception is logged; the listener has already been
                    // told -1 either way.
                    if (serviceException != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, serviceException.getRawMessage());
                    } else if (clientExcepion != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, clientExcepion.getMessage());
                    } else {
                        IxvebexUtils.IxvebexLoggerD(TAG, "网络错误");
                    }

                }
            });

        } else {

            // Must run before the key is built: a rocket-mode JPEG is stored under the WEBP key,
            // and the field keeps that value for later steps.
            if (whatOSSKey == OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY && rocketMode == 1) {
                whatOSSKey = OSSKeyFactory.FLASH_WEBP_PHOTO_OSS_KEY;
            }

            String objectKey;
            if (isNewOssPath == 1) {
                objectKey = OSSKeyFactory.getNewOSSKey(actId, photoId, whatOSSKey);
            } else {
                objectKey = OSSKeyFactory.getOSSKey(actId, photoId, whatOSSKey);
            }

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, fileName);

            String bucket;

            // Here 0 picks the storage bucket and any other value the new bucket, while the key
            // above uses the old builder for anything but 1.
            if (isNewOssPath == 0) {
                bucket = API.getStorageBucket();
            } else {
                bucket = API.getNewBucket();
            }


            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-bucket:" + bucket);
            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-objectKey:" + objectKey);

            OSSClient.uploadPic(bucket, objectKey, filePath, new UploadCallback() {

                @Override
                public void onProgressListener(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

                    // Spans 31 to 81, e.g. 250 of 1000 bytes gives 50*250/1000 = 12, plus 31, so
                    // 43.
                    int progress = (int) (50 * currentSize / totalSize) + 31;

                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(progress);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, progress, false, 0, actId, sepId, fileName);

                }

                @Override
                public void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

                    IxvebexUtils.IxvebexLoggerD(TAG, "上传OSS成功");

                    requestId = putObjectResult.getRequestId();
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(81);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 81, false, 0, actId, sepId, fileName);
                    // No copy follows on this path because the file is already in its final
                    // bucket, so confirmation comes next.
                    UploadIsSure(photoId, 0, rotate);
                }

                @Override
                public void onFailListener(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(82);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-1, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -1, 82, false, 0, actId, sepId, fileName);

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
    }

    //开始上传OSS（RAW格式先传缩略图）
    private void UploadOSSIxvebex(final int photoId) {

        // Makes the first put to the bucket from getBucket, or the new bucket. For RAW it puts the
        // compressed thumbnail under the thumbnail key; then the old path copies it and the new
        // path puts the RAW file. For other photos it puts filePath under the whatOSSKey key; then
        // the old path copies it and the new path confirms directly.
        IxvebexUtils.IxvebexLoggerD(TAG, "开始上传OSS");

        if (isAllowRaw == 1) {

            // This key number is not used for the thumbnail key below. It takes effect in the
            // later RAW upload in UploadOSSIxvebexStorage.
            if (whatOSSKey == OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY && rocketMode == 1) {
                whatOSSKey = OSSKeyFactory.FLASH_WEBP_PHOTO_OSS_KEY;
            }

            String objectKey;
            if (isNewOssPath == 1) {
                objectKey = OSSKeyFactory.getNewOSSKey(actId, photoId, OSSKeyFactory.TUMBNAIL_OSS_KEY);
            } else {
                objectKey = OSSKeyFactory.getOSSKey(actId, photoId, OSSKeyFactory.TUMBNAIL_OSS_KEY);
            }

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, fileName);

            String bucket;

            if (isNewOssPath == 0) {
                bucket = API.getBucket();
            } else {
                bucket = API.getNewBucket();
            }

            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebex-bucket:" + bucket);
            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebex-objectKey:" + objectKey);

            final String finalObjectKey1 = objectKey;
            // Sends thumbnail, not filePath; this is reached only when isAllowRaw is 1, which the
            // second constructor never sets, so its null thumbnail is never used here.
            OSSClient.uploadPic(bucket, objectKey, thumbnail, new UploadCallback() {

                @Override
                public void onProgressListener(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                    // Spans 31 to 51; the copy step then continues at 52.
                    int progress = (int) (20 * currentSize / totalSize) + 31;
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(progress);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, progress, false, 0, actId, sepId, fileName);
                }

                @Override
                public void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

                    IxvebexUtils.IxvebexLoggerD(TAG, "上传OSS成功");
                    requestId = putObjectResult.getRequestId();

                    if (isNewOssPath == 0) {
                        // The copy receives the thumbnail key, and its success leads to the RAW
                        // put in UploadOSSIxvebexStorage.
                        CopyOSSIxvebexStorage(photoId, finalObjectKey1);
                    } else {
                        UploadOSSIxvebexStorage(photoId);
                    }

                }

                @Override
                public void onFailListener(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
                    // Progress 53 marks a failed thumbnail put; here the result callback fires
                    // before the progress callback.
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-1, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(53);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -1, 53, false, 0, actId, sepId, fileName);

                    if (serviceException != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, serviceException.getRawMessage());
                    } else if (clientExcepion != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, clientExcepion.getMessage());
                    } else {
                        IxvebexUtils.IxvebexLoggerD(TAG, "网络错误");

                    }

                }
            });

        } else {

            if (whatOSSKey == OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY && rocketMode == 1) {
                whatOSSKey = OSSKeyFactory.FLASH_WEBP_PHOTO_OSS_KEY;
            }


            String objectKey;
            if (isNewOssPath == 1) {
                objectKey = OSSKeyFactory.getNewOSSKey(actId, photoId, whatOSSKey);
            } else {
                objectKey = OSSKeyFactory.getOSSKey(actId, photoId, whatOSSKey);
            }

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, fileName);

            // Filled once uploadPic hands the task back; a progress tick before that cancels nothing.
            final OSSAsyncTask[] finalTask = new OSSAsyncTask[1];

            String bucket;
            if (isNewOssPath == 0) {
                bucket = API.getBucket();
            } else {
                bucket = API.getNewBucket();
            }


            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebex-bucket:" + bucket);
            IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebex-objectKey:" + objectKey);

            final String finalObjectKey = objectKey;

            finalTask[0] = OSSClient.uploadPic(bucket, objectKey, filePath, new UploadCallback() {

                @Override
                public void onProgressListener(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

                    // A clean-up with no photo being given cancels the running put and reports no
                    // progress for that tick.
                    if (CameraService.cleanning && !CameraService.isGivingPhoto) {
                        if (finalTask[0] != null) finalTask[0].cancel();
                    } else {
                        // Same 31 to 81 mapping as the storage put; the next value comes from the
                        // copy (82) or the confirm step (90).
                        int progress = (int) (50 * currentSize / totalSize) + 31;
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(progress);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, progress, false, 0, actId, sepId, fileName);
                    }
                }

                @Override
                public void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "上传OSS成功");
                    requestId = putObjectResult.getRequestId();

                    // The old path copies from the key just written; the new path has already
                    // written the final object and goes to confirmation.
                    if (isNewOssPath == 0) {
                        CopyOSSIxvebexStorage(photoId, finalObjectKey);
                    } else {
                        UploadIsSure(photoId, 0, rotate);
                    }

                }

                @Override
                public void onFailListener(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "onFailListener");
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-1, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(83);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -1, 83, false, 0, actId, sepId, fileName);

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
    }

    /**
     * Asks OSS to copy a file with a fresh client built with 7, whatever isNewOssPath is. For RAW
     * it reports 52, and on success 57, then puts the RAW file; otherwise it reports 82, and on
     * success 87, then confirms. A failure reports -6, with progress 55 for RAW or 85 otherwise,
     * and startPhotoUpload resumes it at case -6.
     */
    private void CopyOSSIxvebexStorage(final int photoId, String objectkey) {

        if (isAllowRaw == 1) {
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(52);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 52, false, 0, actId, sepId, fileName);
            new OSSImageClient(context, actId, 7).CopyheadFile(filePath, objectkey, new CopyCallback() {
                @Override
                public void onSuccessonFailListener(CopyObjectRequest copyObjectRequest, CopyObjectResult copyObjectResult) {
                    // With a clean-up running and no photo being given, the chain stops here
                    // without any callback.
                    if (CameraService.cleanning && !CameraService.isGivingPhoto) {
                        return;
                    }
                    Log.d(TAG, "Upload: 拷贝成功，开始上传RAW格式");
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(57);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 57, false, 0, actId, sepId, fileName);
                    UploadOSSIxvebexStorage(photoId);
                }

                @Override
                public void onFailonFailListener(CopyObjectRequest copyObjectRequest, ClientException clientExcepion, ServiceException serviceException) {

                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(55);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-6, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -6, 55, false, 0, actId, sepId, fileName);

                    if (serviceException != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, serviceException.getRawMessage());
                    } else if (clientExcepion != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, clientExcepion.getMessage());
                    } else {
                        IxvebexUtils.IxvebexLoggerD(TAG, "网络错误");

                    }

                }
            });
        } else {

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(82);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 82, false, 0, actId, sepId, fileName);

            new OSSImageClient(context, actId, 7).CopyheadFile(filePath, objectkey, new CopyCallback() {
                @Override
                public void onSuccessonFailListener(CopyObjectRequest copyObjectRequest, CopyObjectResult copyObjectResult) {
                    // Returns without any callback whenever cleanning is set.
                    if (CameraService.cleanning) {
                        return;
                    }
                    Log.d(TAG, "Upload: 拷贝成功，向服务器确认");
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(87);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 87, false, 0, actId, sepId, fileName);
                    UploadIsSure(photoId, 0, rotate);

                }

                @Override
                public void onFailonFailListener(CopyObjectRequest copyObjectRequest, ClientException clientExcepion, ServiceException serviceException) {

                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(85);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-6, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -6, 85, false, 0, actId, sepId, fileName);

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
    }


    /**
     * Final step: it skips the server when the photo is already in
     * CameraService.uploadFinishedList; otherwise it computes the file's MD5 and posts the
     * confirmation to API.PHOTO_SURE_UPLOAD. Success deletes the local file and reports 0 with
     * progress 100, and the failures -7, -8 and -9 map back to this step in startPhotoUpload.
     */
    private void UploadIsSure(final int photoId, final int isSure, final String rotate) {

        // The duplicate check is skipped while giving photos or when isSonyA7M3 is set; otherwise
        // any finished entry for which isEqual holds makes this photo count as done.
        if (!CameraService.isGivingPhoto && !CameraService.isSonyA7M3) {

            for (FlashUploadBeen flashUploadBeen : CameraService.uploadFinishedList) {

                if (flashUploadBeen.isEqual(uploadPhotoInfoBeen)) {

                    Log.d(TAG, "Upload: 检测到重复了，就当上传成功了吧");

                    // The local file is deleted and success is reported with the current photo id,
                    // without any confirmation request.
                    FileUtils.deleteFile(filePath);

                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(100);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(0, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 0, 100, isHide, photoId, actId, sepId, fileName);

                    return;
                }

            }
        }


        // The info payload is a one-element JSON array holding the id and a deleted flag taken
        // from isSure; every call here passes 0.
        List<SureUploadInfo> list = new ArrayList<>();
        SureUploadInfo IdDeleDTO = new SureUploadInfo();
        IdDeleDTO.id = photoId;
        IdDeleDTO.deleted = isSure;
        list.add(IdDeleDTO);

        IxvebexUtils.IxvebexLoggerD(TAG, "uploadIsTure: rotate" + rotate);

        Gson gson = new Gson();
        String info = gson.toJson(list);

        if (requestId == null) {
            requestId = "";
        }
        // "1" marks a missing MD5: the loop below makes up to three attempts, e.g. two
        // IOExceptions and then a good read end it with the Base64 digest.
        String md5Str = "1";

        // 计算MD5，最多尝试3次
        int errorTime = 0;
        while (md5Str.equals("1") && errorTime < 3) {
            errorTime++;
            try {
                // The Base64 of a 16-byte digest is 24 characters long, so a real result can never
                // equal the one-character marker.
                md5Str = BinaryUtil.calculateBase64Md5(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                md5Str = "1";
            }
        }

        // All three reads failed, so it reports -8 with progress 89 before any request is sent.
        if (md5Str.equals("1")) {
            ToastUtils.showShort("获取照片MD5失败");

            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(89);
            albumPhotoUploadListener.onAlbumPhotoUploadListener(-8, uploadPhotoInfoBeen);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -8, 89, false, 0, actId, sepId, fileName);

            return;
        }

        SignUtil signUtil = new SignUtil();
        // Signs the same seven fields that params posts; wmk is always 1, and rocketMode is sent
        // as a string.
        String token = signUtil.getSignedUrl(API.PHOTO_SURE_UPLOAD,
                new String[]{"info", "wmk", "rotate", "type", "requestId", "md5Str", "rocketMode"},
                new Object[]{info, 1, rotate, type, requestId, md5Str, String.valueOf(rocketMode)},
                "" + TimeUtils.getNowMills(),
                mySharedPrefences.getString("token", "null"));


        Map<String, String> params = new HashMap<>();
        params.put("info", info);
        params.put("wmk", String.valueOf(1));
        params.put("rotate", String.valueOf(rotate));
        params.put("type", String.valueOf(type));
        params.put("requestId", requestId);
        params.put("md5Str", md5Str);
        params.put("rocketMode", String.valueOf(rocketMode));

        // Progress 90 is reported only after the duplicate check and the MD5 both pass.
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(90);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 90, false, 0, actId, sepId, fileName);
        NetWorkUtils.getInstance().post(token,params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);

                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");
                    if (errorCode == 0) {

                        Log.d(TAG, "Upload: 确认成功，上传完毕");

                        // The file at filePath is deleted only once the server accepts, so every
                        // failure path leaves it in place for a retry.
                        FileUtils.deleteFile(filePath);

                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(100);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(0, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 0, 100, isHide, photoId, actId, sepId, fileName);

                    } else {
                        // A non-zero errorCode reports -7 with progress 98; a non-JSON body
                        // reports -9 with 97, and a network error -8 with 96.
                        ToastUtils.showShort(msg + ":" + errorCode);
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(98);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(-7, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -7, 98, false, 0, actId, sepId, fileName);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(97);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-9, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -9, 97, false, 0, actId, sepId, fileName);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                String statusCode = "";
                try {
                    // Same status-code handling as in ImageSubmit; the result -8 is shared with
                    // the MD5 failure, so a retry redoes both the MD5 and the request.
                    statusCode = error.networkResponse.statusCode + "";
                } catch (Exception e) {

                }

                ToastUtils.showShort("网络不佳" + statusCode);

                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(96);
                albumPhotoUploadListener.onAlbumPhotoUploadListener(-8, uploadPhotoInfoBeen);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -8, 96, false, 0, actId, sepId, fileName);
            }
        });
    }
}
