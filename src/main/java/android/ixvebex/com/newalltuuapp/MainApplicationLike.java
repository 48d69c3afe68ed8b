/*
 * Serves as the application delegate that Tinker loads by class name. onCreate lets the base class
 * set up, then initializes the utility, image, crash-reporting, analytics, WeChat and push SDKs
 * with the Application object, and restores the camera transfer flags from shared preferences into
 * static fields of CameraService. Only after that does it start the upload and info services and
 * register a WiFi receiver, so those statics already hold the stored values when the services are
 * started. The shared SDK clients live in SDK singletons and static fields rather than in this
 * object.
 */
package android.ixvebex.com.newalltuuapp;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.flashinfo.IxvebexInfoService;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.home.WifiReceiver;
import android.alltuu.com.newalltuuapp.getui.IxvebexIntentService;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.alibaba.sdk.android.oss.OSSClient;
import com.blankj.utilcode.util.Utils;
import com.igexin.sdk.PushManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;
import com.zxy.tiny.Tiny;

/**
 * Tinker 按类名加载的 Application 代理：初始化 App 代码用到的 SDK 与工具，启动代码交给它的服务和广播
 */
public class MainApplicationLike extends DefaultApplicationLike {
    public static String TAG = "MainApplicationLike";
    // 微信、Bugly、友盟的应用 id（占位，与 IxvebexReactModule 里的写法一致）
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * OSS 客户端，由 OSSImageClient 按上传场景创建并替换
     */
    public static OSSClient oss;

    public MainApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        // The base delegate runs first, before any SDK is touched.
        super.onCreate();
        Application app = getApplication();
        // 工具类
        Utils.init(app);
        FileDownloader.setup(app);
        Tiny.getInstance().init(app);
        // 统计与崩溃
        CrashReport.initCrashReport(app, BUGLY_APP_ID, false);
        // Umeng's own uncaught-exception capture is turned off, leaving crash capture to Bugly,
        // started just above.
        MobclickAgent.setCatchUncaughtExceptions(false);
        // The third argument is the channel name Umeng reports with.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(app, UMENG_APP_KEY, "ixvebex"));

        // 微信
        IWXAPI api = WXAPIFactory.createWXAPI(app, WECHAT_APP_ID, true);
        // Registered with the same id it was created with; the API object itself is not kept.
        api.registerApp(WECHAT_APP_ID);

        // 个推
        PushManager.getInstance().initialize(app);
        // Push messages are delivered to IxvebexIntentService, registered right after the SDK is
        // initialized.
        PushManager.getInstance().registerPushIntentService(app, IxvebexIntentService.class);

        // JS 设置过的闪传选项
        SharedPreferences sp = app.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        // Each flag falls back to false when its key was never stored, as on a first launch.
        CameraService.isSony = sp.getBoolean("isSony", false);
        CameraService.isSonyA7M3 = sp.getBoolean("isSonyA7M3", false);
        CameraService.isCameraWifi = sp.getBoolean("isCameraWifi", false);
        CameraService.isAutoRead = sp.getBoolean("isAutoRead", false);
        CameraService.isAutoReadSkip = sp.getBoolean("isAutoReadSkip", false);

        // 服务与广播
        startServices(app);
    }

    /**
     * 启动代码交给 Application 的服务，注册广播
     */
    private void startServices(Context context) {
        // 闪传上传队列与闪传状态上报
        context.startService(new Intent(context, UploadService.class));
        // Both services are started with bare intents carrying no extras.
        context.startService(new Intent(context, IxvebexInfoService.class));
        // 相机 WiFi 网络监听
        IntentFilter wifiFilter = new IntentFilter();
        // The receiver hears signal-strength, network-state and WiFi on/off changes.
        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the context passed in, the application here, so the receiver stays active
        // for the life of the process.
        context.registerReceiver(new WifiReceiver(), wifiFilter);
    }
}
