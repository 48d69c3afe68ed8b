/*
 * Bridges the React Native layer to the native Android side of the app under the JS module name
 * returned by getName. Promise-based methods let JS upload to OSS, save images and QR codes,
 * share, launch screens, check for and install updates, and read files from a camera card or
 * camera Wi-Fi over a bound Wi-Fi network. Much of the work changes static state in CameraService
 * and UploadService and persists it to the SP_NORMAL preferences. The static reactContext, set by
 * the constructor, is what sendEvent and the static methods use. setWifiNetwork must capture
 * myNetWork before sendCgiCommand, getFile or getFileForAleta can reach the card; otherwise they
 * reject.
 */
package android.alltuu.com.newalltuuapp.reactnative;

import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.ixvebex.com.newalltuuapp.common.oss.CopyCallback;
import android.ixvebex.com.newalltuuapp.common.oss.OSSImageClient;
import android.ixvebex.com.newalltuuapp.common.oss.UploadCallback;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpConnection;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpDataType;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpSession;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpTransport;
import android.alltuu.com.newalltuuapp.flash.ptpip.ptpip.PtpIpConnection;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneForCameraWifiActivity;
import android.alltuu.com.newalltuuapp.givephoto.newgivephoto.GivePhotoActivity;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import android.alltuu.com.newalltuuapp.common.utils.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.growingio.android.sdk.collection.GrowingIO;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import static android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils.IxvebexLoggerD;

/**
 * Ixvebex React Native Module
 **/

public class IxvebexReactModule extends ReactContextBaseJavaModule {
    /**
     * Log tag used by every log call in this module except the camera Wi-Fi probe, which logs
     * under its own tag.
     */
    public static String TAG = "IxvebexReactModule";

    // 是否连接了SD卡
    public static boolean SDWifiSuccess = false;
    /**
     * Set only by setWifiFlash from JS, where 1 means true and any other value means false.
     */
    public static boolean isInWifiFlash = false;

    /**
     * Stays null until startFlashThread creates it, and is reset to null by stopFlashThread so a
     * later start can build a fresh executor.
     */
    ScheduledExecutorService flashUploadThreadPool;
    /**
     * Shared by the scheduled task so that each tick sends the opposite event to the previous one,
     * starting with checkImageAdd.
     */
    boolean isCheck = true;

    public static ReactContext reactContext;

    /**
     * Besides the base-class setup, stores the context in the static field that the rest of the
     * module reads.
     */
    public IxvebexReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        IxvebexReactModule.reactContext = reactContext;
    }

    /**
     * JS reaches this module through the native modules table under this name, not under the class
     * name.
     */
    @Override
    public String getName() {
        return "IxvebexIntent";
    }

    /**
     * Pushes a named event to JS listeners through the device event emitter. A null map is allowed
     * and sends the event with no payload; checkImageAdd and flashUpload are sent this way.
     */
    public static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap paramss) {
        Log.d(TAG, "reactContext: " + reactContext);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, paramss);
    }

    // RN发起的退出登录
    @ReactMethod
    public static void loginOut(final int type) {
        // 清空闪传
        clearFlashData();

        // Per-file path and size maps are cleared here because clearFlashData leaves them intact.
        CameraService.handleFilePathMap.clear();
        CameraService.handleOriginalSizeMap.clear();

        // Returns the upload settings to the defaults that navigateFlashPage also restores: mode
        // 1, no RAW, quality 95.
        CameraService.uploadMode = 1;
        CameraService.isAllowRaw = 0;
        CameraService.quality = 95;

        // Clearing the whole SP_NORMAL file removes the token, user ids and every flash toggle
        // that the setters below persist, so all of them fall back to their defaults.
        SharedPreferences sp = ActivityUtils.getTopActivity().getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.clear();
        prefEditor.commit();

        // NEW_TASK with CLEAR_TASK drops every activity in the task and leaves HomeActivity alone
        // on top.
        Intent intent = new Intent(ActivityUtils.getTopActivity(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityUtils.startActivity(intent);

        // Only type 1 shows the session-expired toast; setServer passes 0, so a server switch logs
        // out silently.
        if (type == 1) {
            ToastUtils.showShort("您的登录已过期，请重新登录");
        }
    }

    /**
     * Stops and empties the flash pipeline: queues and lists are cleared, the temporary thumbnail,
     * download and compress folders are deleted, and the album ids are reset. It is called on
     * logout and when the user confirms switching albums in navigateFlashPage.
     */
    public static void clearFlashData() {
        // 清除缓存相关
        CameraService.cleanning = true;
        // Queues are emptied while cleanning is set, so CameraService can see that a reset is
        // under way.
        UploadService.uploadQueue.clear();
        CameraService.downloadQueue.clear();
        CameraService.currentUploadList.clear();
        CameraService.uploadFailedList.clear();
        CameraService.handleCaptureDateMap.clear();
        CameraService.handleProgressMap.clear();
        // Deletes all three working folders, which also removes the files that the cleared lists
        // pointed at.
        FileUtils.deleteDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH);
        FileUtils.deleteDir(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
        FileUtils.deleteDir(IxvebexFilePath.FLASH_COMPRESS_PAHT);
        CameraService.localHandleList.clear();
        // Passing 0 tells listeners that the failed list is now empty.
        CameraService.notifyUploadFailedChanged(0);
        CameraService.readCamera = true;
        // readCamera and idle are set back to true so both services can start a new round with the
        // next album.
        UploadService.idle = true;

        // "-2" is the marker that navigateFlashPage treats as no album selected, which lets the
        // next album open without the pending-upload warning.
        CameraService.actId = "-2";
        CameraService.sepId = "-2";
    }

    /**
     * Uploads a local file to the given bucket and key and reports progress to JS as ossProgress
     * events. The promise resolves with "Success", or rejects with the server message first, then
     * the client message, then a generic network error.
     */
    @ReactMethod
    public void uploadOSS(String actId, int scenario, String bucket, String objectKey, String path, final Promise promise) {
        // The client is built from the top activity and the album id and scenario; this variant
        // takes no token, unlike uploadOSSWithToken.
        OSSImageClient ossImageClient = new OSSImageClient(ActivityUtils.getTopActivity(), actId, scenario);
        ossImageClient.uploadPic(bucket, objectKey, path, new UploadCallback() {
            @Override
            public void onProgressListener(PutObjectRequest request, long currentSize, long totalSize) {
                WritableMap map = Arguments.createMap();
                // Percent is computed in long arithmetic and sent as a string, e.g. 512 of 2048
                // bytes gives "25".
                map.putString("progress", "" + (currentSize * 100 / totalSize));
                sendEvent(reactContext, "ossProgress", map);
            }

            @Override
            public void onSuccessListener(PutObjectRequest request, PutObjectResult result) {
                promise.resolve("Success");
            }

            @Override
            public void onFailListener(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // When both errors are present, the server-side raw message wins over the client
                // error.
                if (serviceException != null) {
                    promise.reject("msg", serviceException.getRawMessage());
                } else if (clientExcepion != null) {
                    promise.reject("msg", clientExcepion.getMessage());
                } else {
                    promise.reject("msg", "网络错误");
                }
            }
        });
    }


    /**
     * Same upload flow as uploadOSS, but it sends no progress events to JS and resolves with the
     * caller's photoId. JS can then match each result to its photo when many uploads run at once.
     */
    @ReactMethod
    public void uploadOSSWithId(String actId, int scenario, String bucket, String objectKey, String path, String photoId, final Promise promise) {
        OSSImageClient ossImageClient = new OSSImageClient(ActivityUtils.getTopActivity(), actId, scenario);
        ossImageClient.uploadPic(bucket, objectKey, path, new UploadCallback() {
            @Override
            public void onProgressListener(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged here; nothing is sent to JS.
                int uploadProgress = (int)(currentSize * 100 / totalSize);
                IxvebexLoggerD(TAG, currentSize + "/" + totalSize);
            }

            @Override
            public void onSuccessListener(PutObjectRequest request, PutObjectResult result) {
                IxvebexLoggerD(TAG, "uploadOSSWithId");
                // Resolves with the photoId passed in, not with anything taken from the OSS
                // result.
                promise.resolve(photoId);
            }

            @Override
            public void onFailListener(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (serviceException != null) {
                    promise.reject("msg", serviceException.getRawMessage());
                    IxvebexLoggerD(TAG, "serviceException-->" + serviceException.getRawMessage());
                } else if (clientExcepion != null) {
                    promise.reject("msg", clientExcepion.getMessage());
                    IxvebexLoggerD(TAG, "clientExcepion-->" + clientExcepion.getMessage());

                } else {
                    promise.reject("msg", "网络错误");
                    IxvebexLoggerD(TAG, "网络错误");
                }
            }
        });
    }


    /**
     * Asks OSS to copy the object at objectkey to target on the server side, so no bytes pass
     * through the device. It resolves "Success" or rejects with the same three-step message choice
     * as the uploads.
     */
    @ReactMethod
    public void CopyheadFile(String actId, int scenario, String objectkey, String target, final Promise promise) {
        OSSImageClient ossImageClient = new OSSImageClient(ActivityUtils.getTopActivity(), actId, scenario);
        // The target key is the first argument and the source key the second, the reverse of this
        // method's own parameter order.
        ossImageClient.CopyheadFile(target, objectkey, new CopyCallback() {
            @Override
            public void onSuccessonFailListener(CopyObjectRequest request, CopyObjectResult result) {
                promise.resolve("Success");
            }

            @Override
            public void onFailonFailListener(CopyObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (serviceException != null) {
                    promise.reject("msg", serviceException.getRawMessage());
                } else if (clientExcepion != null) {
                    promise.reject("msg", clientExcepion.getMessage());
                } else {
                    promise.reject("msg", "网络错误");
                }
            }
        });
    }


    /**
     * Same as uploadOSS, including the ossProgress events, except that the client is built with a
     * token supplied by JS.
     */
    @ReactMethod
    public void uploadOSSWithToken(String actId, int scenario, String bucket, String objectKey, String path, String ossToken, final Promise promise) {
        // The extra ossToken argument selects the OSSImageClient constructor that takes a token.
        OSSImageClient ossImageClient = new OSSImageClient(ActivityUtils.getTopActivity(), actId, scenario, ossToken);
        ossImageClient.uploadPic(bucket, objectKey, path, new UploadCallback() {
            @Override
            public void onProgressListener(PutObjectRequest request, long currentSize, long totalSize) {
                WritableMap map = Arguments.createMap();
                map.putString("progress", "" + (currentSize * 100 / totalSize));
                sendEvent(reactContext, "ossProgress", map);
            }

            @Override
            public void onSuccessListener(PutObjectRequest request, PutObjectResult result) {
                promise.resolve("Success");
            }

            @Override
            public void onFailListener(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (serviceException != null) {
                    promise.reject("msg", serviceException.getRawMessage());
                } else if (clientExcepion != null) {
                    promise.reject("msg", clientExcepion.getMessage());
                } else {
                    promise.reject("msg", "网络错误");
                }
            }
        });
    }

    /**
     * Opens a share for a link with title, text and cover image. Type 0 targets WeChat chat, 1
     * WeChat Moments and 2 DingTalk; any other type sets no platform.
     */
    @ReactMethod
    public void share(int type, String share_url, String thumbnail_url, String title, String content, final Promise promise) {
        // A fresh OnekeyShare per call, so settings from one share never carry over to the next.
        final OnekeyShare oks = new OnekeyShare();
        // 微信
        if (type == 0) {
            oks.setPlatform(Wechat.NAME);
            // 朋友圈
        } else if (type == 1) {
            oks.setPlatform(WechatMoments.NAME);
            // 钉钉
        } else if (type == 2) {
            oks.setPlatform(Dingding.NAME);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享文本
        oks.setText(content);
        // 标题
        oks.setTitle(title);
        // 封面图路径
        oks.setImageUrl(thumbnail_url);
        // 分享链接
        oks.setUrl(share_url);
        // 启动分享
        oks.show(reactContext);
    }

    /**
     * Fetches a remote image with Glide as raw bytes, writes them under the ixvebex folder in
     * external storage and resolves with the saved path. Load or write failures reject with a
     * save-failed message.
     */
    @ReactMethod
    public void downloadImage(String imageUrl, String saveName, final Promise promise) {
        // Glide is started from the UI thread here because the bridge calls React methods on a
        // background thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // toBytes hands back the encoded bytes, so the file is written without decoding it
                // into a Bitmap first.
                Glide.with(ActivityUtils.getTopActivity()).load(imageUrl).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                        try {
                            // saveName is appended as given, so it must carry its own extension
                            // and any subfolder.
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixvebex/" + saveName;
                            FileIOUtils.writeFileFromBytesByStream(path, bytes);
                            Uri mUri = Uri.fromFile(new File(path));
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
                            ActivityUtils.getTopActivity().sendBroadcast(mediaScanIntent);
                            promise.resolve(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            promise.reject("fail", "保存失败");
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        promise.reject("fail", "保存失败");
                    }
                });
            }
        });
    }

    /**
     * Decodes a base64 data-URI string, writes it to external storage under saveName, asks the
     * media scanner to index it and resolves with the path.
     */
    @ReactMethod
    public void downloadImageWithBase64(final String base64, final String saveName, final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String img = base64;
                    // Only the text after the first comma is decoded, which drops a data-URI
                    // header such as the part ending in "base64,". Input with no comma throws on
                    // index 1 and is caught below as a save failure.
                    byte[] bitmapArray = Base64.decode(img.split(",")[1], Base64.DEFAULT);
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + saveName;
                    // Unlike downloadImage, this writes to the storage root, not the ixvebex
                    // folder.
                    boolean result = IxvebexUtils.writeToFile(bitmapArray, path);
                    if (result) {
                        Uri mUri = Uri.fromFile(new File(path));
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
                        ActivityUtils.getTopActivity().sendBroadcast(mediaScanIntent);
                        promise.resolve(path);
                    } else {
                        promise.reject("fail", "保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("fail", "保存失败");
                }
            }
        });
    }

    @ReactMethod
    public void aliPay(final String orderInfo, final Promise promise) {
    }

    /**
     * Restarts the whole app process; JS gets no reply.
     */
    @ReactMethod
    public void restartApp() {
        AppUtils.relaunchApp();
    }

    /**
     * Starts an activity from its fully qualified class name. Only an unknown class rejects the
     * promise.
     */
    @ReactMethod
    public void navigatePage(String classname, final Promise promise) {
        try {
            // Class.forName needs the full package path, for example one ending in
            // .home.HomeActivity; a simple name fails.
            Intent intent = new Intent(ActivityUtils.getTopActivity(), Class.forName(classname));
            ActivityUtils.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            promise.reject("fail", "该页面不存在");
        }
    }

    /**
     * Opens the flash upload screen for an album and separate id, and moves the shared
     * CameraService state to that album. Switching away from an album that still has uploads
     * running or failed first asks the user, and only then clears the old data.
     */
    @ReactMethod
    public void navigateFlashPage(String actid, String sepid, int isOriginal, int isRaw, int isVideo,
                                  int isRetouch, int versionIndex, int isNewOssPath, int isOldCompress, int rocketMode,
                                  int platformType, final Promise promise) {
        IxvebexLoggerD(TAG, "actid" + actid + "//sepid" + sepid + "//isOrigin" + isOriginal + "//isRaw" + isRaw + "//isVideo" + isVideo
                + "//isRetouch" + isRetouch + "//versionIndex" + versionIndex + "//isNewOssPath" + isNewOssPath + "//isOldCompress" + isOldCompress
                + "//rocketMode" + rocketMode);
        // A null id from JS opens nothing and only shows the data-error toast.
        if (actid != null && sepid != null) {
            // Reopening the current album skips every reset and goes straight to the launch below.
            // The equals call is made on actid, so a null CameraService.actId counts as a
            // different album.
            if (!actid.equals(CameraService.actId)) {
                if (CameraService.actId != null && CameraService.sepId != null) {
                    // "-2" is set by clearFlashData, so this branch only runs when a real earlier
                    // album is still loaded.
                    if (!CameraService.actId.equals("-2") && !CameraService.sepId.equals("-2")) {
                        // The warning shows only when the old album has uploads in progress or in
                        // the failed list; otherwise the switch resets quietly.
                        if (CameraService.currentUploadList.size() > 0 || CameraService.uploadFailedList.size() > 0) {
                            // The button labelled as confirm is wired as the negative action and
                            // does the full clear and launch. The other button only dismisses,
                            // which leaves the old album loaded.
                            new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                                    .title("温馨提示")
                                    .content("其他相册有图片正在上传，如果您切换相册，可能会导致其他相册正在上传的照片丢失")
                                    .positiveText("取消")
                                    .negativeText("确定")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Confirming drops the old album's queues, lists and
                                            // files as well as the per-file maps, which is more
                                            // than the quiet reset in the branches below.
                                            clearFlashData();
                                            CameraService.handleFilePathMap.clear();
                                            CameraService.handleOriginalSizeMap.clear();

                                            CameraService.uploadMode = 1;
                                            CameraService.isAllowRaw = 0;
                                            CameraService.quality = 95;
                                            // Mirrors the rocket mode and platform settings of the
                                            // normal launch path, because the return below skips
                                            // that path.
                                            CameraService.rocketMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 0 : rocketMode;
                                            CameraService.platformType = platformType;

                                            Intent intent;
                                            if (!CameraService.isCameraWifi) {
                                                intent = new Intent(ActivityUtils.getTopActivity(), AlbumFlashUploadOneActivity.class);
                                            } else {
                                                intent = new Intent(ActivityUtils.getTopActivity(), AlbumFlashUploadOneForCameraWifiActivity.class);
                                            }
                                            intent.putExtra("actid", actid);
                                            intent.putExtra("sepid", sepid);
                                            //versionIndex == 2  则 isOrigin == 1总能显示原片
                                            intent.putExtra("isOrigin", isOriginal == 1 || (versionIndex == 2 ? true : false));
                                            intent.putExtra("isRaw", isRaw == 1 || (versionIndex == 2 ? true : false));
                                            intent.putExtra("isVideo", isVideo == 1 ? true : false);
                                            intent.putExtra("isRetouch", isRetouch);
                                            intent.putExtra("isNewOssPath", isNewOssPath);
                                            intent.putExtra("isOldCompress", isOldCompress == 1 ? true : false);
                                            ActivityUtils.startActivity(intent);
                                        }
                                    }).show();
                            // Returning here means the screen opens only from the dialog callback,
                            // or not at all if the user backs out.
                            return;
                        } else {
                            // Quiet reset for a new album: per-photo progress, dates, local files
                            // and handles are dropped, but the upload queues are kept, unlike
                            // clearFlashData.
                            CameraService.handleProgressMap.clear();
                            CameraService.handleCaptureDateMap.clear();
                            FileUtils.deleteDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH);
                            FileUtils.deleteDir(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
                            FileUtils.deleteDir(IxvebexFilePath.FLASH_COMPRESS_PAHT);
                            CameraService.localHandleList.clear();

                            CameraService.uploadMode = 1;
                            CameraService.isAllowRaw = 0;
                            CameraService.quality = 95;
                        }
                    } else {
                        // Same quiet reset, for when the previous album was the "-2" marker.
                        CameraService.handleProgressMap.clear();
                        CameraService.handleCaptureDateMap.clear();
                        FileUtils.deleteDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH);
                        FileUtils.deleteDir(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
                        FileUtils.deleteDir(IxvebexFilePath.FLASH_COMPRESS_PAHT);
                        CameraService.localHandleList.clear();

                        CameraService.uploadMode = 1;
                        CameraService.isAllowRaw = 0;
                        CameraService.quality = 95;
                    }
                } else {
                    // Same quiet reset, for when there was no previous album or separate id at
                    // all.
                    CameraService.handleProgressMap.clear();
                    CameraService.handleCaptureDateMap.clear();
                    FileUtils.deleteDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH);
                    FileUtils.deleteDir(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
                    FileUtils.deleteDir(IxvebexFilePath.FLASH_COMPRESS_PAHT);
                    CameraService.localHandleList.clear();

                    CameraService.uploadMode = 1;
                    CameraService.isAllowRaw = 0;
                    CameraService.quality = 95;
                }
            }
            // The cameraWifi setting chooses the camera Wi-Fi variant of the screen; otherwise the
            // card-based screen opens.
            Intent intent;
            if (!CameraService.isCameraWifi) {
                intent = new Intent(ActivityUtils.getTopActivity(), AlbumFlashUploadOneActivity.class);
            } else {
                intent = new Intent(ActivityUtils.getTopActivity(), AlbumFlashUploadOneForCameraWifiActivity.class);
            }

            // RocketMode 是为 >=7.0才能用的功能
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N){

                // Below API 24 the rocket mode from JS is ignored and forced to 0.
                CameraService.rocketMode = 0;

            } else {

                CameraService.rocketMode = rocketMode;

            }
            CameraService.platformType = platformType;

            intent.putExtra("actid", actid);
            intent.putExtra("sepid", sepid);
            //versionIndex == 2  则 isOrigin == 1总能显示原片
            intent.putExtra("isOrigin", isOriginal == 1 || (versionIndex == 2 ? true : false));
            intent.putExtra("isRaw", isRaw == 1 || (versionIndex == 2 ? true : false));
            intent.putExtra("isVideo", isVideo == 1 ? true : false);
            intent.putExtra("isRetouch", isRetouch);
            intent.putExtra("isNewOssPath", isNewOssPath);
            intent.putExtra("isOldCompress", isOldCompress == 1 ? true : false);
            ActivityUtils.startActivity(intent);
        } else {
            ToastUtils.showShort("数据出错，请重试");
        }
    }

    /**
     * Opens the give-photo screen for an album. photoStatus reaches the activity under the extra
     * name "type", not "photoStatus".
     */
    @ReactMethod
    public void navigateGivePhotoPage(String albumId, int isNewOssPath, int photoStatus, final Promise promise) {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), GivePhotoActivity.class);
        intent.putExtra("albumId",albumId);
        intent.putExtra("isNewOssPath",isNewOssPath);
        intent.putExtra("type",photoStatus);
        ActivityUtils.startActivity(intent);
    }

    @ReactMethod
    public void navigateLocalUploadPage(String actid, String sepid, int planId, int isNewOssPath, final Promise promise) {
    }

    /**
     * Hides the floating upload ball for type 0 and shows it for any other value, then stores the
     * raw type under isBallVisible.
     */
    @ReactMethod
    public static void setFlashUploadBallVisible(final int type, final Promise promise) {
        // Runs on the UI thread because it changes the visibility of a view.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    AlbumFlashUploadBallManager.getInstance(ActivityUtils.getTopActivity()).setBallVisibility(View.GONE);
                } else {
                    AlbumFlashUploadBallManager.getInstance(ActivityUtils.getTopActivity()).setBallVisibility(View.VISIBLE);
                }

                // The stored value is the type itself, so JS values other than 0 and 1 are saved
                // as they are.
                SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sp.edit();
                prefEditor.putInt("isBallVisible", type);
                prefEditor.commit();
            }
        });
    }

    /**
     * Resolves 1 only when the ball is VISIBLE; GONE or INVISIBLE both give 0.
     */
    @ReactMethod
    public void getFlashUploadBallVisible(final Promise promise) {
        promise.resolve(AlbumFlashUploadBallManager.getInstance(ActivityUtils.getTopActivity()).getBallVisibility() == View.VISIBLE ? 1 : 0);
    }

    /**
     * Reports the Sony compatibility flag as 1 or 0.
     */
    @ReactMethod
    public void getFlashCompatible(final Promise promise) {
        promise.resolve(CameraService.isSony ? 1 : 0);
    }

    /**
     * Type 1 turns Sony compatibility on and any other value turns it off. The flag is saved as
     * isSony and the promise resolves "1".
     */
    @ReactMethod
    public void setFlashCompatible(int type, final Promise promise) {
        CameraService.isSony = type == 1 ? true : false;

        // Saved with a synchronous commit, so the value is on disk before the promise resolves.
        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putBoolean("isSony", CameraService.isSony);
        prefEditor.commit();

        promise.resolve("1");
    }

    /**
     * Reports the A7M3 flag as 1 or 0.
     */
    @ReactMethod
    public void getFlashSonyA7M3(final Promise promise) {
        promise.resolve(CameraService.isSonyA7M3 ? 1 : 0);
    }

    /**
     * Same pattern as setFlashCompatible, for the A7M3 flag, saved as isSonyA7M3.
     */
    @ReactMethod
    public void setFlashSonyA7M3(int type, final Promise promise) {
        CameraService.isSonyA7M3 = type == 1 ? true : false;

        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putBoolean("isSonyA7M3", CameraService.isSonyA7M3);
        prefEditor.commit();

        promise.resolve("1");
    }

    /**
     * Reports whether camera Wi-Fi mode is on; navigateFlashPage uses this flag to pick its
     * screen.
     */
    @ReactMethod
    public void getFlashCameraWifi(final Promise promise) {
        promise.resolve(CameraService.isCameraWifi ? 1 : 0);
    }

    /**
     * Switches between camera Wi-Fi and card mode for the next navigateFlashPage call, and saves
     * the choice as isCameraWifi.
     */
    @ReactMethod
    public void setFlashCameraWifi(int type, final Promise promise) {
        CameraService.isCameraWifi = type == 1 ? true : false;

        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putBoolean("isCameraWifi", CameraService.isCameraWifi);
        prefEditor.commit();

        promise.resolve("1");
    }

    /**
     * Reports the auto-read flag as 1 or 0.
     */
    @ReactMethod
    public void getFlashAutoRead(final Promise promise) {
        promise.resolve(CameraService.isAutoRead ? 1 : 0);
    }

    /**
     * Same pattern, saving the auto-read flag as isAutoRead.
     */
    @ReactMethod
    public void setFlashAutoRead(int type, final Promise promise) {
        CameraService.isAutoRead = type == 1 ? true : false;

        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putBoolean("isAutoRead", CameraService.isAutoRead);
        prefEditor.commit();

        promise.resolve("1");
    }

    /**
     * Reports the auto-read-skip flag as 1 or 0.
     */
    @ReactMethod
    public void getFlashAutoReadSkip(final Promise promise) {
        promise.resolve(CameraService.isAutoReadSkip ? 1 : 0);
    }

    /**
     * Same pattern, saving the flag as isAutoReadSkip.
     */
    @ReactMethod
    public void setFlashAutoReadSkip(int type, final Promise promise) {
        CameraService.isAutoReadSkip = type == 1 ? true : false;

        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putBoolean("isAutoReadSkip", CameraService.isAutoReadSkip);
        prefEditor.commit();

        promise.resolve("1");
    }

    /**
     * Switches the server flag read by API and then logs out, because the stored token belongs to
     * the old server.
     */
    @ReactMethod
    public void setServer(int type, final Promise promise) {
        API.baseUrlFlag = type;
        // loginOut clears SP_NORMAL, so the server switch also resets every saved toggle and user
        // field.
        IxvebexReactModule.loginOut(0);
    }

    /**
     * Resolves the current server flag as a number.
     */
    @ReactMethod
    public void getServer(final Promise promise) {
        promise.resolve(API.baseUrlFlag);
    }

    /**
     * Clears the default disk cache of the utility library; JS gets no reply.
     */
    @ReactMethod
    public void clearCache(final Promise promise) {
        CacheDiskUtils.getInstance().clear();
    }

    /**
     * Finishes whichever activity is on top, which may be the one hosting the React view.
     */
    @ReactMethod
    public void exitPage(final Promise promise) {
        ActivityUtils.finishActivity(ActivityUtils.getTopActivity());
    }

    /**
     * Starts the update check; results reach the user as toasts or dialogs, not through the
     * promise.
     */
    @ReactMethod
    public void checkAppUpdate(final Promise promise) {
        checkUpdate();
    }

    /**
     * Posts a signed update request with type 0 and hands the returned version data to
     * checkVersion. Server errors, bad JSON and network failures each end in a toast.
     */
    private void checkUpdate() {
        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SignUtil signUtil = new SignUtil();
        // The signature covers the type parameter, the current time in milliseconds and the saved
        // token, which is null when no user is logged in.
        String url = signUtil.getSignedUrl(
                API.POST_APP_UPDATE,
                new String[]{"type"},
                new Object[]{0},
                TimeUtils.getNowMills() + "",
                sp.getString("token", null)
        );
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(0));
        // Both listeners are called back by Volley on the main thread, so the dialogs they open
        // can be shown directly.
        NetWorkUtils.getInstance().post(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");
                    // Only errorCode 0 is read further; any other code shows the server message
                    // with the code appended, e.g. "msg:3".
                    if (errorCode == 0) {
                        JSONObject dataJSONObject = responseJSONObject.optJSONObject("data");
                        JSONObject objJSONObject = dataJSONObject.optJSONObject("obj");
                        String url = objJSONObject.getString("url");
                        int versionBig = objJSONObject.getInt("versionBig");
                        int versionMiddle = objJSONObject.getInt("versionMiddle");
                        int versionSmall = objJSONObject.getInt("versionSmall");
                        String version = objJSONObject.getString("version");
                        // floorVersion is optional and becomes an empty string when absent, which
                        // checkVersion treats as having no minimum version.
                        String floorVersion = objJSONObject.optString("floorVersion");
                        String dsc = objJSONObject.optString("dsc");
                        checkVersion(floorVersion, url, versionBig, versionMiddle, versionSmall, version, dsc);
                    } else {
                        ToastUtils.showShort(msg + ":" + errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout has no networkResponse, so reading it throws and is swallowed; the
                // toast then shows no status code.
                String code = "";
                try {
                    code = error.networkResponse.statusCode + "";
                } catch (Exception e) {
                }
                ToastUtils.showShort("网络不佳" + code);
            }
        });
    }

    /**
     * Compares the installed version name, split as major.minor.patch, first with the minimum
     * version and then with the latest one. Below the minimum the update is forced; a newer major
     * is forced; a newer minor or patch is optional; anything else shows the up-to-date toast.
     */
    private void checkVersion(String floorVersion, String url, int versionBig, int versionMiddle, int versionSmall, final String version, String dsc) {
        // 获取当前版本名
        String appVersion = AppUtils.getAppVersionName();

        // The dot is escaped as a character class because split takes a regular expression. A name
        // with fewer than three parts throws when arr[2] is read.
        String[] arr = appVersion.split("[.]");

        // An empty floorVersion skips the minimum check and goes straight to the latest-version
        // comparison.
        if (!floorVersion.equals("")) {
            String[] arrfloor = floorVersion.split("[.]");

            // Example with app 2.3.1: minimum 3.0.0 forces at this step, minimum 2.4.0 forces at
            // the next step, and minimum 2.3.2 forces at the third.
            if (Integer.valueOf(arrfloor[0]) > Integer.valueOf(arr[0])) {
                showDialog(url, BaseActivity.TYPE_UPDATE_APK_FORCED, version, dsc);
            } else if (Integer.valueOf(arrfloor[0]) >= Integer.valueOf(arr[0]) && Integer.valueOf(arrfloor[1]) > Integer.valueOf(arr[1])) {
                showDialog(url, BaseActivity.TYPE_UPDATE_APK_FORCED, version, dsc);
            } else if (Integer.valueOf(arrfloor[0]) >= Integer.valueOf(arr[0]) && Integer.valueOf(arrfloor[1]) >= Integer.valueOf(arr[1])
                    && Integer.valueOf(arrfloor[2]) > Integer.valueOf(arr[2])) {
                showDialog(url, BaseActivity.TYPE_UPDATE_APK_FORCED, version, dsc);
            } else {

                // 与最新版本号比较，主版本号更高时强制更新
                if (versionBig > Integer.valueOf(arr[0])) {
                    showDialog(url, BaseActivity.TYPE_UPDATE_APK_FORCED, version, dsc);
                } else if (versionBig >= Integer.valueOf(arr[0]) && versionMiddle > Integer.valueOf(arr[1])) {
                    showDialog(url, BaseActivity.TYPE_UPDATE_APK_NORMAL, version, dsc);
                } else if (versionBig >= Integer.valueOf(arr[0]) && versionMiddle >= Integer.valueOf(arr[1]) && versionSmall > Integer.valueOf(arr[2])) {
                    showDialog(url, BaseActivity.TYPE_UPDATE_APK_NORMAL, version, dsc);
                } else {
                    // Also reached when the server's latest version is older than the installed
                    // one.
                    ToastUtils.showShort("您的App已是最新版本");
                }
            }
        } else {
            // 与最新版本号比较，主版本号更高时强制更新
            if (versionBig > Integer.valueOf(arr[0])) {
                showDialog(url, BaseActivity.TYPE_UPDATE_APK_FORCED, version, dsc);
            } else if (versionBig >= Integer.valueOf(arr[0]) && versionMiddle > Integer.valueOf(arr[1])) {
                showDialog(url, BaseActivity.TYPE_UPDATE_APK_NORMAL, version, dsc);
            } else if (versionBig >= Integer.valueOf(arr[0]) && versionMiddle >= Integer.valueOf(arr[1]) && versionSmall > Integer.valueOf(arr[2])) {
                showDialog(url, BaseActivity.TYPE_UPDATE_APK_NORMAL, version, dsc);
            } else {
                ToastUtils.showShort("您的App已是最新版本");
            }
        }
    }

    /**
     * Shows at most one update dialog at a time, kept in the shared BaseActivity.materialDialog.
     * The optional kind has a cancel button; the forced kind has none and cannot be closed by back
     * or by tapping outside. Confirming in either starts downloadApk.
     */
    private void showDialog(final String url, int isUpdate, final String version, String dsc) {
        // A dialog that is already showing makes this call do nothing, so repeated checks never
        // stack dialogs.
        if (BaseActivity.materialDialog == null || !BaseActivity.materialDialog.isShowing()) {
            if (isUpdate == BaseActivity.TYPE_UPDATE_APK_NORMAL) {
                BaseActivity.materialDialog = new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                        .title("版本更新")
                        .content("喔图云摄影 " + version + "版本更新：\n" + dsc)
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                downloadApk(url, version);
                            }
                        })
                        .negativeText("取消")
                        .show();
            } else {
                // Without a negative button and with cancelable off, the forced dialog can only be
                // left by starting the download.
                BaseActivity.materialDialog = new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                        .title("版本更新")
                        .content("喔图云摄影 " + version + "版本更新：\n" + dsc)
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                downloadApk(url, version);
                            }
                        })
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();
            }
        }
    }

    /**
     * Downloads the APK with a blocking 0-100 progress dialog, checks that it is signed like the
     * running app, then starts install. A failed check or a download error deletes nothing but the
     * failed file and shows a retry toast.
     */
    private void downloadApk(final String url, final String version) {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                .title("正在更新")
                .progress(false, 100)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        // The version is part of the file name, so different versions land in different files in
        // the public Download folder.
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/ixvebex" + version + ".apk";
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        IxvebexLoggerD(TAG, "" + soFarBytes + "///" + totalBytes + "///" + (soFarBytes * 100) / totalBytes);
                        // 100L makes the product long, so large files do not overflow int; for
                        // example 30,000,000 bytes times 100 is past the int range, and 15,000,000
                        // of 30,000,000 gives 50.
                        materialDialog.setProgress((int) (100L * soFarBytes / totalBytes));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        IxvebexLoggerD(TAG, "completed");
                        materialDialog.cancel();
                        // Installation only goes ahead when the downloaded archive has the same
                        // package name and signatures as the installed app; otherwise the file is
                        // deleted.
                        if (!isSignedAsCurrentApp(path)) {
                            FileUtils.deleteFile(path);
                            ToastUtils.showShort("更新失败，请重试");
                            return;
                        }
                        ToastUtils.showShort("下载成功");
                        AppUtils.installApp(path);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        IxvebexLoggerD(TAG, "error:" + e.getMessage() + "///" + e.getLocalizedMessage());
                        ToastUtils.showShort("更新失败，请重试");
                        materialDialog.cancel();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                })
                .start();
    }

    /**
     * Returns true only when the archive at apkPath parses, declares this app's package name, has
     * at least one signature, and its signature array matches the installed package's signatures
     * element by element, in order.
     */
    private boolean isSignedAsCurrentApp(String apkPath) {
        PackageManager pm = reactContext.getPackageManager();
        String packageName = reactContext.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // An unreadable or partial file gives null archive info and counts as a failed check.
        if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals compares Signature objects by content, and an empty array is rejected
            // first, so an unsigned archive never passes.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves a screenshot of the top activity as a JPEG named with the current epoch milliseconds,
     * then asks the media scanner to index it. The outcome is shown as a toast and the promise is
     * not used.
     */
    @ReactMethod
    public void takeScreenShot(final Promise promise) {
        Bitmap bitmap = ScreenUtils.screenShot(ActivityUtils.getTopActivity());
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixvebex_order" + (new Date().getTime()) + ".jpg";
        boolean result = IxvebexUtils.compressBmpToFile(bitmap, path);
        if (!result) {
            ToastUtils.showShort("保存失败");
        } else {
            // The bitmap is recycled only after a successful write.
            bitmap.recycle();
            Uri mUri = Uri.fromFile(new File(path));
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
            ActivityUtils.getTopActivity().sendBroadcast(mediaScanIntent);
            ToastUtils.showShort("保存成功");
        }
    }

    /**
     * Saves a QR code for content as a JPEG. With hasShopName 1 it renders a 320x400 dp card from
     * the qrcode layout, with a 280 dp code and the shop name; otherwise it saves a bare square
     * code codeWidth pixels wide.
     */
    @ReactMethod
    public void saveQrCode(String content, String shopName, int codeWidth, int hasShopName, final Promise promise) {
        IxvebexLoggerD(TAG, "saveQrCode:" + codeWidth);
        Bitmap mBitmap;
        if (hasShopName == 1) {
            DisplayMetrics metric = new DisplayMetrics();
            ActivityUtils.getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            //以固定宽度和高度测量layout
            int width = ConvertUtils.dp2px(320);
            int height = ConvertUtils.dp2px(400);

            View qrView = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.qrcode_layout, null,
                    false);
            // The view is never attached to a window, so it must be measured and laid out by hand
            // with EXACTLY specs before view2Bitmap can draw it at a real size.
            qrView.layout(0, 0, width, height);
            // 计算控件大小
            int widthMS = View.MeasureSpec.makeMeasureSpec(width,
                    View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(height,
                    View.MeasureSpec.EXACTLY);
            qrView.measure(widthMS, heightMS);
            // 布局layout
            qrView.layout(0, 0, qrView.getMeasuredWidth(),
                    qrView.getMeasuredHeight());

            TextView textView = qrView.findViewById(R.id.text);
            ImageView imageView = qrView.findViewById(R.id.image);
            textView.setText(shopName);

            // The card's QR bitmap is recycled after drawing, because view2Bitmap has already
            // copied its pixels into mBitmap.
            Bitmap bitmap = IxvebexUtils.createQrCodeBitmap(content, ConvertUtils.dp2px(280), ConvertUtils.dp2px(280));
            imageView.setImageBitmap(bitmap);
            // 获取Bitmap
            mBitmap = ImageUtils.view2Bitmap(qrView);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            // codeWidth is taken as pixels here, while the card branch works in dp.
            mBitmap = IxvebexUtils.createQrCodeBitmap(content, codeWidth, codeWidth);
        }


        // The millisecond timestamp in the file name keeps each save from overwriting the last
        // one.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixvebex_qrcode" + (new Date().getTime()) + ".jpg";
        boolean result = IxvebexUtils.compressBmpToFile(mBitmap, path);
        if (!result) {
            ToastUtils.showShort("保存失败");
        } else {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            Uri mUri = Uri.fromFile(new File(path));
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
            ActivityUtils.getTopActivity().sendBroadcast(mediaScanIntent);
            ToastUtils.showShort("保存成功");
        }

    }

    @ReactMethod
    public void setDataEnabled(final Promise promise) {

    }

    /**
     * Set only by setWifiNetwork. All the card and camera requests open their connections through
     * this network, so they still reach the card when mobile data is the default route.
     */
    public static Network myNetWork;

    /**
     * Sends a GET to a full URL supplied by JS over the bound Wi-Fi network and resolves with the
     * response body as a UTF-8 string. It needs API 21 and a captured network.
     */
    @ReactMethod
    public void sendCgiCommand(final String command, final Promise promise) {
        IxvebexLoggerD(TAG, command);
        // Network.openConnection exists only from API 21, so older systems reject at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    URL url;
                    try {
                        url = new URL(command);
                        // Null until setWifiNetwork's callback has fired, so a call made right
                        // after setWifiNetwork can still land here.
                        if (myNetWork == null) {
                            promise.reject("error", "myNetWork为空，请确认是否插入了sim卡");
                        } else {
                            // The 2-second connect and read timeouts keep a missing card from
                            // hanging JS for long; a timeout arrives as an IOException.
                            URLConnection con = myNetWork.openConnection(url);
                            con.setConnectTimeout(2000);
                            con.setReadTimeout(2000);
                            con.connect();
                            InputStream is = con.getInputStream();
                            if (is == null) {
                                promise.reject("error", "读取出错，数据为空");
                            }else{
                                String result = ConvertUtils.inputStream2String(is, "UTF-8");
                                promise.resolve(result);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        promise.reject("error", "读取出错");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        promise.reject("error", "读取出错，数据为空");
                    }
                }
            }.start();
        } else {
            promise.reject("error", "系统版本过低");
        }
    }

    /**
     * Downloads one file from the card over the bound network, records its EXIF orientation, size
     * and date, and may recompress it, then resolves with a map describing the result. fileSize
     * from JS is only logged; the size reported comes from the file on disk.
     */
    @ReactMethod
    public void getFile(final String filePath, final String fileName, String fileSize, final int quality, final Promise promise) {
        IxvebexLoggerD(TAG, filePath + "//" + fileName + "//" + fileSize + "//" + quality);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    URL url;
                    try {
                        // filePath is appended to the card's fixed host as given, so it must be
                        // relative and already URL-safe.
                        url = new URL("http://flashair.local/" + filePath);
                        if (myNetWork == null) {
                            promise.reject("error", "myNetWork为空");
                            return;
                        }
                        // The 60-second timeouts are longer than sendCgiCommand's because whole
                        // photos are moved here.
                        URLConnection con = myNetWork.openConnection(url);
                        con.setConnectTimeout(60000);
                        con.setReadTimeout(60000);
                        con.connect();

                        InputStream inputStream = con.getInputStream();

                        // The whole file is buffered in memory and then written in one go; the
                        // finally block closes both streams even if reading fails.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        String path = IxvebexFilePath.FLASH_DOWNLAOD_PAHT + fileName;
                        try {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }

                            byte[] data = outputStream.toByteArray();

                            FileIOUtils.writeFileFromBytesByStream(path, data);
                        } finally {
                            outputStream.close();
                            inputStream.close();
                        }

                        File theFile = new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
                        if (!theFile.exists() || !theFile.isDirectory()) {
                            theFile.mkdir();
                        }

                        // EXIF attributes that are missing come back as null and are put into the
                        // map as null.
                        ExifInterface exif = new ExifInterface(path);
                        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        String timestamp = exif.getAttribute(ExifInterface.TAG_DATETIME);


                        String resultPath = path;

                        // Quality 0 recompresses at 95, 1 at 97 and 3 at 96, each deleting the
                        // downloaded original. Any other value, such as 2, keeps the original file
                        // and path.
                        if (quality == 0) {
                            resultPath = IxvebexUtils.getBitmap(path, 95, reactContext, false, 0);
                            FileUtils.deleteFile(path);
                        } else if (quality == 1) {
                            resultPath = IxvebexUtils.getBitmap(path, 97, reactContext, false, 0);
                            FileUtils.deleteFile(path);
                        } else if (quality == 3) {
                            resultPath = IxvebexUtils.getBitmap(path, 96, reactContext, false, 0);
                            FileUtils.deleteFile(path);
                        }

                        // fileToken repeats the result path; progress starts at 0 and photoId at
                        // -1 for the JS side.
                        WritableMap map = Arguments.createMap();
                        map.putString("filePath", resultPath);
                        map.putString("fileName", fileName);
                        map.putString("fileSize", FileUtils.getFileLength(resultPath) + "");
                        map.putString("orientation", orientation);
                        map.putString("width", width);
                        map.putString("height", height);
                        map.putInt("progress", 0);
                        map.putInt("photoId", -1);
                        map.putString("fileToken", resultPath);
                        map.putString("timestamp", timestamp);

                        IxvebexLoggerD(TAG, map.toString()
                        );

                        promise.resolve(map);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        promise.reject("error", "读取出错MalformedURLException");
                    } catch (IOException e) {
                        e.printStackTrace();
                        promise.reject("error", "读取出错IOException");
                    }
                }
            }.start();
        } else {
            promise.reject("error", "系统版本过低");
        }
    }

    /**
     * Same download, EXIF read and result map as getFile, but from a full URL supplied by JS and
     * with no recompression, so the result path is always the downloaded file.
     */
    @ReactMethod
    public void getFileForAleta(final String fileUrl, final String fileName, final Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    URL url;
                    try {
                        // Unlike getFile, the whole URL comes from JS, so its host is not fixed
                        // here.
                        url = new URL(fileUrl);
                        if (myNetWork == null) {
                            promise.reject("error", "myNetWork为空");
                            return;
                        }
                        URLConnection con = myNetWork.openConnection(url);
                        con.setConnectTimeout(60000);
                        con.setReadTimeout(60000);
                        con.connect();

                        InputStream inputStream = con.getInputStream();

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        String path = IxvebexFilePath.FLASH_DOWNLAOD_PAHT + fileName;
                        try {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }

                            byte[] data = outputStream.toByteArray();

                            FileIOUtils.writeFileFromBytesByStream(path, data);
                        } finally {
                            outputStream.close();
                            inputStream.close();
                        }

                        File theFile = new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
                        if (!theFile.exists() || !theFile.isDirectory()) {
                            theFile.mkdir();
                        }

                        ExifInterface exif = new ExifInterface(path);
                        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        String timestamp = exif.getAttribute(ExifInterface.TAG_DATETIME);

                        // No quality step, so the map always describes the file exactly as
                        // downloaded.
                        String resultPath = path;

                        WritableMap map = Arguments.createMap();
                        map.putString("filePath", resultPath);
                        map.putString("fileName", fileName);
                        map.putString("fileSize", FileUtils.getFileLength(resultPath) + "");
                        map.putString("orientation", orientation);
                        map.putString("width", width);
                        map.putString("height", height);
                        map.putInt("progress", 0);
                        map.putInt("photoId", -1);
                        map.putString("fileToken", resultPath);
                        map.putString("timestamp", timestamp);

                        IxvebexLoggerD(TAG, map.toString()
                        );

                        promise.resolve(map);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        promise.reject("error", "读取出错MalformedURLException");
                    } catch (IOException e) {
                        e.printStackTrace();
                        promise.reject("error", "读取出错IOException");
                    }
                }
            }.start();
        } else {
            promise.reject("error", "系统版本过低");
        }
    }

    /**
     * Deletes one file on a background thread and resolves with the same path whether or not the
     * delete worked.
     */
    @ReactMethod
    public void deletePhoto(final String path, final Promise promise) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtils.deleteFile(path);
                promise.resolve(path);
            }
        }.start();
    }

    /**
     * Removes the whole flash download folder used by getFile and getFileForAleta; JS gets no
     * reply.
     */
    @ReactMethod
    public void deleteSandBox(final Promise promise) {
        FileUtils.deleteDir(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
    }

    /**
     * Asks the system for a Wi-Fi network that has internet capability and, once one is available,
     * stores it in myNetWork for the card requests. It needs API 23; older systems only get a
     * toast.
     */
    public static void setWifiNetwork() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            final ConnectivityManager connectivityManager = (ConnectivityManager) reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Both the internet capability and the Wi-Fi transport are required, so a mobile
            // network can never satisfy this request.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            if (connectivityManager != null) {
                connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        IxvebexLoggerD(TAG, "获取到对应网络开始强制WIFI上网");
                        // The callback runs later, so myNetWork stays null until the system
                        // reports a matching network.
                        myNetWork = network;
                        // Unregistering after the first onAvailable keeps only that first network;
                        // later Wi-Fi changes need another call.
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                });
            } else {
                ToastUtils.showShort("connectivityManager为空");
            }
        }else{
            ToastUtils.showShort("系统版本过低");
        }
    }

    /**
     * Stores the flash compression quality in CameraService and in preferences as flashQuality,
     * then resolves "1". The value is saved as it is, without any range check.
     */
    @ReactMethod
    public void setQuality(int quality,final Promise promise) {
        CameraService.quality = quality;

        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putInt("flashQuality", CameraService.quality);
        prefEditor.commit();

        promise.resolve("1");
    }

    /**
     * Saves the logged-in user's group, id, pg id and token. checkUpdate later signs its requests
     * with this token.
     */
    @ReactMethod
    public void setUserInfo(int grpId, int id, int pgId, String token, final Promise promise) {
        SharedPreferences sp = reactContext.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        prefEditor.putInt("grpId", grpId);
        prefEditor.putInt("id", id);
        prefEditor.putInt("pgId", pgId);
        prefEditor.putString("token", token);
        prefEditor.commit();
        // Tags later crash reports with the user id as a string.
        CrashReport.setUserId(id + "");
    }

    /**
     * Starts a single scheduled thread that fires JS events every 3 seconds, after a 1-second
     * delay, alternating checkImageAdd and flashUpload. Ticks come at 1 s, 4 s, 7 s and so on, so
     * each event repeats every 6 seconds.
     */
    @ReactMethod
    public void startFlashThread(final Promise promise) {
        // A second call while running does nothing, so there is never more than one timer.
        if (flashUploadThreadPool == null) {
            flashUploadThreadPool = Executors.newSingleThreadScheduledExecutor();
            // Fixed-rate scheduling means a slow JS side never delays the timer; the events simply
            // queue up in the bridge.
            flashUploadThreadPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Only the timer thread reads and flips isCheck, so the alternation never
                    // needs a lock.
                    if(isCheck){
                        IxvebexLoggerD(TAG, "我checkImageAdd是闪传线程池...");
                        sendEvent(reactContext, "checkImageAdd", null);
                        isCheck = false;
                    }else{
                        IxvebexLoggerD(TAG, "我flashUpload是闪传线程池...");
                        sendEvent(reactContext, "flashUpload", null);
                        isCheck = true;
                    }

                }
            }, 1, 3, TimeUnit.SECONDS);
        }
    }

    /**
     * shutdownNow stops later ticks; clearing the field lets startFlashThread create a new
     * executor.
     */
    @ReactMethod
    public void stopFlashThread(final Promise promise) {
        if (flashUploadThreadPool != null) {
            flashUploadThreadPool.shutdownNow();
            flashUploadThreadPool = null;
        }
    }

    /**
     * Resolves when SDWifiSuccess has been set elsewhere in the app, and rejects otherwise.
     */
    @ReactMethod
    public void checkWifi(final Promise promise) {
        if (SDWifiSuccess) {
            promise.resolve("Success");
        } else {
            promise.reject("error", "失败");
        }
    }

    /**
     * Only isIn 1 counts as true; the promise is not used.
     */
    @ReactMethod
    public void setWifiFlash(int isIn, Promise promise) {
        isInWifiFlash = isIn == 1 ? true : false;
    }

    /**
     * Sets the user id for GrowingIO analytics.
     */
    @ReactMethod
    public void GrowingSetUserId(String userId, Promise promise) {
        GrowingIO.getInstance().setUserId(userId);
    }

    /**
     * Sends a named event to GrowingIO analytics.
     */
    @ReactMethod
    public void GrowingTrack(String track, Promise promise) {
        GrowingIO.getInstance().track(track);
    }

    /**
     * Shows the Tencent captcha dialog on the UI thread and settles the promise from its callback.
     */
    @ReactMethod
    public void showTCaptchaDialog(final Promise promise) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TCaptchaVerifyListener listener = new TCaptchaVerifyListener() {
                    @Override
                    public void onVerifyCallback(JSONObject jsonObject) {
                        IxvebexLoggerD(TAG, jsonObject.toString());
                        try {
                            // ret 0 resolves with ticket, appid and randstr; -1001 rejects with
                            // the info text; any other ret rejects with "1000", and a missing key
                            // rejects with "1001".
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) {
                                WritableMap map = Arguments.createMap();
                                map.putString("ticket", jsonObject.getString("ticket"));
                                map.putString("appid", jsonObject.getString("appid"));
                                map.putString("randstr", jsonObject.getString("randstr"));
                                promise.resolve(map);
                            } else if (ret == -1001) {
                                String info = jsonObject.getString("info");
                                promise.reject("error", info);
                            } else {
                                promise.reject("error", "1000");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            promise.reject("error", "1001");
                        }
                    }
                };
                TCaptchaDialog dialog = new TCaptchaDialog(ActivityUtils.getTopActivity(), "YOUR_TCAPTCHA_APP_ID", listener, null);
                dialog.show();
            }
        });
    }

    /**
     * Asks ShareSDK for the WeChat user's profile and resolves with every field turned into a
     * string. Error and cancel reject with their own messages.
     */
    @ReactMethod
    public void getWeixinData(final Promise promise) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        //授权监听
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d(TAG, "onComplete");
                WritableMap map = Arguments.createMap();
                // Every value goes through String.valueOf, so nested objects reach JS as their
                // toString text and null values as "null".
                Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    Log.d(TAG, "" + key + ":" + value);
                    map.putString(String.valueOf(key), String.valueOf(value));
                }
                promise.resolve(map);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                IxvebexLoggerD(TAG, "onError");
                promise.reject("error", "错误");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                IxvebexLoggerD(TAG, "onCancel");
                promise.reject("error", "取消");
            }
        });
        // showUser with null asks for the profile of the account that is authorised; the result
        // arrives through the listener set above.
        wechat.showUser(null);
    }

    /**
     * Launches a WeChat mini program by userName and path. The promise is not settled, and the
     * result of sendReq is not checked.
     */
    @ReactMethod
    public void navigateMiniProgram(String appId, String userName, String path, int environment, final Promise promise) {
        IWXAPI api = WXAPIFactory.createWXAPI(reactContext, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // 1: 测试版, 2: 体验版, 其他: 正式版
        if (environment == 1) {
            req.miniprogramType = 1;
        } else if (environment == 2) {
            req.miniprogramType = 2;
        } else {
            // Any environment value other than 1 or 2, including 0 and negatives, launches the
            // release build.
            req.miniprogramType = 0;
        }
        api.sendReq(req);

    }

    /**
     * The 16-entry host GUID given to the camera in the PTP/IP init request, stored as shorts so
     * values above 0x7F stay positive.
     */
    private static final short[] guid = {0x43, 0x0D, 0X7E, 0X09, 0X19, 0X60, 0x45, 0X37, 0xBC, 0x58, 0x81, 0X73, 0xC0, 0X5C, 0xA0, 0X13};
    /**
     * Host name announced to the camera together with the GUID during the PTP/IP handshake.
     */
    private static final String friendlyName = "CameraHost";

    /**
     * Connects to the camera over PTP/IP, opens a session and logs device info, storage ids and
     * storage info, then the object handles of the first storage filtered by one format code. The
     * connection is always closed. Any failure is only logged, and JS gets no reply.
     */
    @ReactMethod
    public void connectCameraWifi(final Promise promise) {

        try {
            // The host can be overridden with the camera.wifi.host system property; otherwise the
            // built-in default is used.
            InetAddress ip = InetAddress.getByName(System.getProperty("camera.wifi.host", "192.168.17.153"));
            IxvebexLoggerD("CameraWifi","Initialise: ");
            PtpTransport.ResponderAddress address = new PtpIpConnection.PtpIpAddress(ip);
            // The two trailing 1 arguments go to the PtpIpHostId constructor as given.
            PtpTransport.HostId hostId = new PtpIpConnection.PtpIpHostId(guid, friendlyName, 1, 1);
            PtpTransport transport = new PtpIpConnection();
            PtpConnection connection = new PtpConnection(transport);
            IxvebexLoggerD("CameraWifi","ok");

            IxvebexLoggerD("CameraWifi","Connect: ");
            // The inner try exists so the finally block closes the connection whether the session
            // steps succeed or throw.
            try {
            connection.connect(address, hostId);
            IxvebexLoggerD("CameraWifi","ok");

            IxvebexLoggerD("CameraWifi","OpenSession: ");
            PtpSession session = connection.openSession();
            IxvebexLoggerD("CameraWifi","ok");

            IxvebexLoggerD("CameraWifi","GetDeviceInfo:");
            IxvebexLoggerD("CameraWifi",session.getConnection().getDeviceInfo().toString());

            IxvebexLoggerD("CameraWifi","GetStorageIDs:");
            PtpDataType.StorageID[] storageIds = session.getStorageIDs();
            IxvebexLoggerD("CameraWifi",storageIds.length + " IDs: ");
            for (PtpDataType.StorageID id : storageIds) {
                IxvebexLoggerD("CameraWifi",id.mValue + ", ");
            }
            IxvebexLoggerD("CameraWifi","");

            for (PtpDataType.StorageID id : storageIds) {
                IxvebexLoggerD("CameraWifi","GetStorageInfo: " + id.mValue);
                IxvebexLoggerD("CameraWifi",session.getStorageInfo(id).toString());
            }

            IxvebexLoggerD("CameraWifi","GetObjectHandles:");
            // Only the first storage is listed. An empty storage list throws here, and the outer
            // catch just logs it.
            PtpDataType.ObjectHandle[] handles = session.getObjectHandles(storageIds[0], new PtpDataType.ObjectFormatCode(0xB101));
            IxvebexLoggerD("CameraWifi",handles.length + " handles: ");
            for (PtpDataType.ObjectHandle handle : handles) {
                IxvebexLoggerD("CameraWifi",handle.mValue + ", ");
            }
            IxvebexLoggerD("CameraWifi","");
            } finally {
                // Closing here also ends the open session, since the session runs over this
                // connection.
                connection.close();
            }

        } catch (Exception e) {
            // Every exception, including connection refusal and protocol errors, ends in these two
            // log calls.
            e.printStackTrace();
            IxvebexLoggerD("CameraWifi","Exception");
        }

    }


}
