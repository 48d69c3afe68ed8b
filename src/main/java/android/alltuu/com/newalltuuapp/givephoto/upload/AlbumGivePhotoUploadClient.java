/*
 * Uploads one photo in three chained steps: it registers the photo's metadata with the server by a
 * signed POST, sends the file to OSS storage under a key built from the returned photo id, then
 * confirms the upload with a second signed POST. Each step starts the next from its own success
 * callback, so control moves from one network callback to the next. Every stage reports progress
 * and a state code to the listener: 103 while running, 0 when finished and a negative code for
 * each failure point, which startPhotoUpload maps back to the step to retry. The shared
 * UploadPhotoInfoBeen keeps the photo id and metadata map between attempts, while isHide and
 * requestId are set in one callback and read in a later one.
 */
package android.alltuu.com.newalltuuapp.givephoto.upload;

import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.ixvebex.com.newalltuuapp.common.oss.OSSImageClient;
import android.ixvebex.com.newalltuuapp.common.oss.UploadCallback;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.uploadutils.IAlbumPhotoUploadListener;
import android.alltuu.com.newalltuuapp.uploadutils.OSSKeyFactory;
import android.alltuu.com.newalltuuapp.uploadutils.SureUploadInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.FileIOUtils;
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

public class AlbumGivePhotoUploadClient {
    String TAG = "GivePhotoModel";

    private int objectHandle;//相机照片句柄
    private UploadPhotoInfoBeen uploadPhotoInfoBeen;
    private long timestamp;//照片的拍摄时间戳
    private String fileName;//文件名

    private String filePath;//待上传图片路径地址

    private String imageWidth;//图片宽度
    private String imageHeight;//图片高度
    private String rotate;//图片旋转角度

    private int stateCode;
    private String actId;//活动ID
    private String sepId;//活动下相机Id
    private String from;//上传来源
    private int type;//图片类型
    private OSSImageClient OSSClient;//OSS对象

    private IAlbumPhotoUploadListener albumPhotoUploadListener;
    private SharedPreferences mySharedPrefences;
    private int whatOSSKey;
    private boolean isHide = false;
    private String requestId = "";

    /**
     * Copies the bean's values into fields once. A non-numeric handle or timestamp string makes
     * parseInt or parseLong throw NumberFormatException here. Because stateCode is read only at
     * construction, changing the bean's state code afterwards does not change where
     * startPhotoUpload resumes.
     */
    public AlbumGivePhotoUploadClient(Context context, String actId, String sepId, String from, int type, int whatOSSKey, UploadPhotoInfoBeen uploadPhotoInfoBeen, IAlbumPhotoUploadListener albumPhotoUploadListener) {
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
        this.from = from;
        this.type = type;
        this.sepId = sepId;
        this.whatOSSKey = whatOSSKey;
        this.uploadPhotoInfoBeen = uploadPhotoInfoBeen;

        this.albumPhotoUploadListener = albumPhotoUploadListener;
        OSSClient = new OSSImageClient(context, actId, 7);
    }

    /**
     * Picks the first step to run from the failure code of the last attempt. -3, -4 and -5 come
     * from ImageSubmit, -1 from the OSS upload, and -7, -8 and -9 from UploadIsSure. For example,
     * an earlier OSS failure stored as -1 skips registration and uploads again with the saved
     * photo id. Zero, 2 and any unlisted code fall to the default and start from readExif.
     */
    public void startPhotoUpload() {
        IxvebexUtils.IxvebexLoggerD(TAG, "startPhotoUpload");
        // 根据上次失败的状态码从对应步骤继续上传
        switch (stateCode) {

            case -1017:
            case -2:
                readExif();
                break;
            case -5:
            case -4:
            case -3:
                // Resends the metadata map that readExif stored on the bean, so a retried
                // registration sends the same info as the first attempt.
                ImageSubmit(uploadPhotoInfoBeen.getExifInfos());
                break;
            case -1:
                // When resuming here or at the confirm step, requestId stays empty and isHide
                // stays false, because only earlier callbacks set them.
                UploadOSSIxvebexStorage(uploadPhotoInfoBeen.getPhotoId());
                break;
            case -9:
            case -8:
            case -7:
                UploadIsSure(uploadPhotoInfoBeen.getPhotoId(), 0, rotate);
                break;
            default:
                readExif();
                break;
        }
    }

    //解析照片exif
    private void readExif() {
        IxvebexUtils.IxvebexLoggerD(TAG, "readExif1");
        //解析照片属性存入Map，待提交到服务端
        IxvebexUtils.IxvebexLoggerD(TAG, actId + "//" + sepId + "//");

        // The location, quality, mode and format values are read from CameraService's static
        // fields at this moment, not when the photo was taken.
        Map<String, Object> exifInfos = new HashMap<>();

        // Reports progress 8 before the map is built and 10 after it is built. Each report goes
        // out twice, as a bare percentage and together with the handle, album ids and the running
        // code 103.
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(8);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 8, false, 0, actId, sepId, "");
        exifInfos.put("name", fileName);
        exifInfos.put("from", from);
        exifInfos.put("objectHandle", objectHandle);
        exifInfos.put("timestamp", timestamp);
        exifInfos.put("quality", CameraService.quality);
        exifInfos.put("chooseMode", CameraService.uploadMode);
        exifInfos.put("photoFormat", CameraService.isAllowRaw);

        exifInfos.put("lon", CameraService.longitude);
        exifInfos.put("lat", CameraService.latitude);
        exifInfos.put("alt", CameraService.altitude);

        //用于统计平均耗时以及其它测试用到的东西
        exifInfos.put("readDuration", uploadPhotoInfoBeen.getReadDuration());
        exifInfos.put("compressDuration", uploadPhotoInfoBeen.getCompressDuration());
        // Integer division turns bytes into whole kilobytes, e.g. 2,500,000 bytes becomes 2441.
        exifInfos.put("firstImageSize", uploadPhotoInfoBeen.getFileSize() / 1024L);
        exifInfos.put("secondImageSize", uploadPhotoInfoBeen.getSecondFileSize() / 1024L);


        IxvebexUtils.IxvebexLoggerD(TAG, "uploadPhotoInfoBeen==>" + uploadPhotoInfoBeen.toString());
        // Maps quality to a compressMode number: 93 gives 0, 95 gives 1, 97 gives 2 and 100 gives
        // 4. Any other quality leaves the key out of the map.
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
        IxvebexUtils.IxvebexLoggerD(TAG, "objectHandle——>" + objectHandle + "|timestamp——>" + timestamp + "|经度——>" + CameraService.longitude + "|纬度——>" +
                CameraService.latitude + "|海拔——>" + CameraService.altitude);

        // Stores the map on the bean so that a retry from a registration failure can skip this
        // method.
        uploadPhotoInfoBeen.setExifInfos(exifInfos);
        //开始上传
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(10);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 10, false, 0, actId, sepId, "");

        ImageSubmit(exifInfos);
    }

    //服务器签名
    private void ImageSubmit(Map<String, Object> info) {
        IxvebexUtils.IxvebexLoggerD(TAG, "ImageSubmit1");
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(15);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 15, false, 0, actId, sepId, "");

        // With a null actId or sepId no request is sent, and the photo is marked -4 with progress
        // 29, the same state as a server-side rejection.
        if (actId != null && sepId != null) {
            IxvebexUtils.IxvebexLoggerD(TAG, "ImageSubmit2");

            SignUtil signUtil = new SignUtil();
            // The same eight keys and values go both to getSignedUrl and into the form body below,
            // so any parameter added or changed must be changed in both places. If no token is
            // stored, the literal string "null" is passed.
            String url = signUtil.getSignedUrl(API.FLASH_UPLOAD,
                    new String[]{"actId", "sepId", "width", "height", "info", "from", "type", "uuid"},
                    new Object[]{actId, sepId, imageWidth, imageHeight, new JSONObject(info).toString(), from, type, CameraService.uuid},
                    "" + TimeUtils.getNowMills(),
                    mySharedPrefences.getString("token", "null"));


            // Every body value is converted to a String, e.g. type 1 is sent as "1", while the
            // signature call above receives the original objects.
            Map<String, String> map = new HashMap<>();
            // 注意map传请求的时候全部变成String传参了
            map.put("actId", String.valueOf(actId));
            map.put("sepId", String.valueOf(sepId));
            map.put("width", String.valueOf(imageWidth));
            map.put("height", String.valueOf(imageHeight));
            map.put("info", new JSONObject(info).toString());
            map.put("from", String.valueOf(from));
            map.put("type", String.valueOf(type));
            map.put("uuid", CameraService.uuid);


            NetWorkUtils.getInstance().post(url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    try {
                        JSONObject responseJSONObject = new JSONObject(response);
                        int errorCode = responseJSONObject.getInt("errorCode");
                        String msg = responseJSONObject.getString("msg");
                        // errorCode 2 reports state 2 with progress 16 and shows no toast. Because
                        // 2 is not a failure code that startPhotoUpload lists, a retry starts
                        // again from readExif.
                        if (errorCode == 2) {
                            Log.d(TAG, "Upload: 未登陆");
                            albumPhotoUploadListener.onAlbumPhotoUploadListener(2, uploadPhotoInfoBeen);
                            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 2, 16, false, 0, actId, sepId, "");

                        } else if (errorCode == 0) {
                            Log.d(TAG, "Upload: 服务器响应成功");
                            JSONObject jsonObjectobj = responseJSONObject.getJSONObject("data").getJSONObject("obj");
                            //获取PhotoId
                            int id = jsonObjectobj.getInt("id");
                            //是否隐藏
                            int isDisplay = 1;
                            if (jsonObjectobj.has("display")) {
                                isDisplay = jsonObjectobj.getInt("display");
                            }
                            if (isDisplay == 1)
                                isHide = false;
                            else
                                isHide = true;


                            // photoId为空的时候才设置，不为空代表要沿用
                            if (uploadPhotoInfoBeen.getPhotoId() == 0) {
                                IxvebexUtils.IxvebexLoggerD(TAG, "photoId不存在，设置photoId");
                                uploadPhotoInfoBeen.setPhotoId(id);
                            } else {
                                IxvebexUtils.IxvebexLoggerD(TAG, "photoId已存在，沿用photoId:" + uploadPhotoInfoBeen.getPhotoId());
                            }
                            IxvebexUtils.IxvebexLoggerD(TAG, "请求PhotoId:" + uploadPhotoInfoBeen.getFilePath());

                            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
                            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, "");
                            //开始OSS上传
                            UploadOSSIxvebexStorage(uploadPhotoInfoBeen.getPhotoId());
                        } else {
                            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(29);
                            albumPhotoUploadListener.onAlbumPhotoUploadListener(-4, uploadPhotoInfoBeen);
                            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -4, 29, false, 0, actId, sepId, "");
                            ToastUtils.showShort(msg + ":" + errorCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(28);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(-3, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -3, 28, false, 0, actId, sepId, "");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When Volley received no HTTP response, networkResponse is null. The
                    // dereference then throws, the exception is swallowed, and the toast is shown
                    // with no status code.
                    String statusCode = "";
                    try {
                        statusCode = "" + error.networkResponse.statusCode;
                    } catch (Exception e) {
                    }

                    ToastUtils.showShort("网络不佳" + statusCode);
                    albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(27);
                    albumPhotoUploadListener.onAlbumPhotoUploadListener(-5, uploadPhotoInfoBeen);
                    albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -5, 27, false, 0, actId, sepId, "");
                }
            });

        } else {
            albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(29);
            albumPhotoUploadListener.onAlbumPhotoUploadListener(-4, uploadPhotoInfoBeen);
            albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -4, 29, false, 0, actId, sepId, "");
            ToastUtils.showShort("数据丢失，请退出到相册列表重新选择相册");
        }
    }


    /**
     * Entered either after registration or directly on a -1 retry. That is why progress 30 is
     * reported here again even though ImageSubmit already reported it.
     */
    private void UploadOSSIxvebexStorage(final int photoId) {
        String objectKey = OSSKeyFactory.getOSSKey(actId, photoId, whatOSSKey);
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(30);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 30, false, 0, actId, sepId, "");

        String bucket = API.getStorageBucket();
        IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-bucket:" + bucket);
        IxvebexUtils.IxvebexLoggerD(TAG, "UploadOSSIxvebexStorage-objectKey:" + objectKey);


        // The file at filePath is sent to the storage bucket under the key built from actId,
        // photoId and whatOSSKey.
        OSSClient.uploadPic(bucket, objectKey, filePath, new UploadCallback() {
            @Override
            public void onProgressListener(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Maps the bytes sent onto 31 to 81 percent. Multiplying in long avoids overflow
                // on large files. For example, 2,000,000 of 4,000,000 bytes gives 31 + 100,000,000
                // / 4,000,000 = 56.
                int progress = 31 + (int) ((currentSize * 50) / totalSize);
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(progress);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, progress, false, 0, actId, sepId, "");
            }

            @Override
            public void onSuccessListener(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                IxvebexUtils.IxvebexLoggerD(TAG, "上传OSS成功");
                // The OSS request id is kept so that UploadIsSure can send it in the confirmation
                // body.
                requestId = putObjectResult.getRequestId();

                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(81);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 81, false, 0, actId, sepId, "");
                //开始 Sure
                UploadIsSure(photoId, 0, rotate);
            }

            @Override
            public void onFailListener(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(82);
                albumPhotoUploadListener.onAlbumPhotoUploadListener(-1, uploadPhotoInfoBeen);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -1, 82, false, 0, actId, sepId, "");
                String path = "{handle:" + objectHandle + "  fileName:" + fileName + "   filePath:" + filePath;
                if (serviceException != null) {
                    //服务异常
                    IxvebexUtils.IxvebexLoggerD(TAG, serviceException.getRawMessage());
                    path += "  error:" + serviceException.getRawMessage() + "}\n\n";
                } else {
                    //网络异常
                    if (clientExcepion != null) {
                        IxvebexUtils.IxvebexLoggerD(TAG, clientExcepion.getMessage());
                        path += "  error:" + clientExcepion.getMessage() + "}\n\n";
                    } else {
                        IxvebexUtils.IxvebexLoggerD(TAG, "网络错误");
                        path += "  网络错误}\n\n";
                    }

                }
                writeLog("jiaopian.txt", path);
            }
        });
    }

    /**
     * Appends the string plus a newline to the named file under the give-photo log directory,
     * because the final true argument selects append mode.
     */
    public void writeLog(String fileName, String strLog) {
        FileIOUtils.writeFileFromString(IxvebexFilePath.GIVE_PHOTO_LOG_PATH + fileName, strLog + "\n", true);
    }

    /**
     * Sends a one-element list, serialized with Gson, that pairs the photo id with the isSure flag
     * in its deleted field. Both callers pass 0.
     */
    private void UploadIsSure(int photoId, int isSure, String rotate) {
        List<SureUploadInfo> list = new ArrayList<>();

        SureUploadInfo IdDeleDTO = new SureUploadInfo();
        IdDeleDTO.id = photoId;
        IdDeleDTO.deleted = isSure;

        list.add(IdDeleDTO);

        IxvebexUtils.IxvebexLoggerD(TAG, "uploadIsTure: rotate" + rotate);

        final String info = new Gson().toJson(list);
        final String token = mySharedPrefences.getString("token", "null");
        final String[] keys = {"info", "wmk", "rotate", "type", "requestId", "md5Str", "rocketMode"};
        // Guards against a null request id from the storage result, so the body and signature
        // always get a string.
        if (requestId == null)
            requestId = "";
        String md5Str;
        // Computes the Base64 MD5 of the local file. If the file cannot be read, the string "1" is
        // sent in its place, so the confirmation request still goes out.
        try {
            md5Str = BinaryUtil.calculateBase64Md5(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            md5Str = "1";
        }
        // The values are listed in the same order as keys, and the map below repeats them as
        // strings. wmk is always 1 and rocketMode is read from CameraService at call time.
        final Object[] objs = {info, 1, rotate, type, requestId, md5Str, String.valueOf(CameraService.rocketMode)};
        SignUtil signUtil = new SignUtil();
        String url = signUtil.getSignedUrl(API.PHOTO_SURE_UPLOAD, keys, objs, "" + TimeUtils.getNowMills(), token);

        Map<String, String> map = new HashMap<>();
        map.put("info", info);
        map.put("wmk", String.valueOf(1));
        map.put("rotate", String.valueOf(rotate));
        map.put("type", String.valueOf(type));
        map.put("requestId", requestId);
        map.put("md5Str", md5Str);
        map.put("rocketMode", String.valueOf(CameraService.rocketMode));

        // Reports progress 90 before the request, so a retry that starts at this step also reports
        // 90.
        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(90);
        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 103, 90, false, 0, actId, sepId, "");
        NetWorkUtils.getInstance().post(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");

                    // Only on this success path is the local file deleted. The final report is the
                    // only one that passes the real isHide value and photo id; every other report
                    // sends false and 0.
                    if (errorCode == 0) {
                        Log.d(TAG, "Upload: 确认成功，上传完毕");
                        //上传成功删除本地照片
                        FileUtils.deleteFile(filePath);
                        albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(100);
                        albumPhotoUploadListener.onAlbumPhotoUploadListener(0, uploadPhotoInfoBeen);
                        albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, 0, 100, isHide, photoId, actId, sepId, "");
                    } else {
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
                // A network failure gives state -8 with progress 96. The status code is read in
                // the same swallowed-exception way as during registration.
                String statusCode = "";
                try {
                    statusCode = "" + error.networkResponse.statusCode;
                } catch (Exception e) {
                }
                ToastUtils.showShort("网络不佳" + statusCode);
                albumPhotoUploadListener.onAlbumPhotoUploadProgrssListener(96);
                albumPhotoUploadListener.onAlbumPhotoUploadListener(-8, uploadPhotoInfoBeen);
                albumPhotoUploadListener.onAlbumPhotoUploadListenerWithHandle(objectHandle, -8, 96, false, 0, actId, sepId, "");
            }
        });
    }


}
