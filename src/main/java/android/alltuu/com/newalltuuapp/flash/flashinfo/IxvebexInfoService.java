/*
 * A started service that reports flash-upload status to the server on a timer. onCreate loads
 * preferences and schedules one background task, which runs first after 2 seconds and then every
 * 60. Each run, unless Wi-Fi flash mode is active, sends upload counts, state and album and
 * category ids read from CameraService static fields. onDestroy stops the schedule.
 */
package android.alltuu.com.newalltuuapp.flash.flashinfo;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IxvebexInfoService extends Service {

    Context context;
    String TAG = "IxvebexInfoService";
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // This must be set before scheduling, because each run reads the login token from it.
        sharedPreferences = getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        IxvebexUtils.IxvebexLoggerD(TAG,"onCreate");
        startUploadThreadPool();
    }

    private ScheduledExecutorService singleThreadSchedulePool;

    private void startUploadThreadPool() {
        singleThreadSchedulePool = Executors.newSingleThreadScheduledExecutor();
        // Fixed rate: runs start 60s apart regardless of how long a run takes, and one thread
        // means runs never overlap. If a run throws, later runs are suppressed.
        singleThreadSchedulePool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // While IxvebexReactModule.isInWifiFlash is true, that tick is skipped without
                // sending anything.
                if (!IxvebexReactModule.isInWifiFlash){
                    submitInfo();
                }
            }
        }, 2, 60, TimeUnit.SECONDS);
    }

    SharedPreferences sharedPreferences;

    private void submitInfo(){

        SignUtil signUtil = new SignUtil();

        // The same five names and values are signed here and sent as form parameters below, so
        // both must change together. The timestamp is in milliseconds, and the token falls back to
        // the string "null" when absent.
        String signedUrl = signUtil.getSignedUrl(API.FLASH_CHECK_STATE,
                new String[]{"uploadingCount",
                        "uploadFailCount","uploadState","albumIdN","sepId"}, new Object[]{
                        CameraService.currentUploadList.size(), CameraService.uploadFailedList.size(), CameraService.usbState+1,CameraService.actId,CameraService.sepId},
                TimeUtils.getNowMills() + "", sharedPreferences.getString("token", "null"));

        Map<String, String> params = new HashMap<>();
        params.put("uploadingCount", String.valueOf(CameraService.currentUploadList.size()));
        params.put("uploadFailCount", String.valueOf(CameraService.uploadFailedList.size()));
        // The state is sent one higher than usbState, so a usbState of 0 goes out as 1.
        params.put("uploadState", String.valueOf(CameraService.usbState+1));
        params.put("albumIdN", String.valueOf(CameraService.actId));
        params.put("sepId", String.valueOf(CameraService.sepId));

        // The post is asynchronous. The response is only logged, and errors are dropped, so a
        // failed report is not retried before the next tick.
        NetWorkUtils.getInstance().post(signedUrl, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                IxvebexUtils.IxvebexLoggerD(TAG, "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (singleThreadSchedulePool != null) {
            // shutdownNow cancels the periodic task and interrupts a run in progress, so no
            // reports follow destruction.
            singleThreadSchedulePool.shutdownNow();
        }
        super.onDestroy();
    }


}
