/*
 * Sends analytics events through the Umeng MobclickAgent. Each event carries a timestamp, the app
 * version and the user and project ids cached in static fields, plus up to six optional string
 * parameters. Call updateLoginUserInfo after login to refresh the cached ids. Until then both ids
 * stay -1 and are sent as "-1".
 */
package android.ixvebex.com.newalltuuapp.common.userevent;

import android.alltuu.com.newalltuuapp.common.API;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UserEventCollector {
    /**
     * Read once, when the class loads, and reused for every event.
     */
    private static String version = AppUtils.getAppInfo().getVersionName();
    private static int userId = -1;
    private static int proId = -1;

    /**
     * Reads "id" and "pgId" from the SP_NORMAL preferences of the current top activity, so an
     * activity must be on top when this is called; a missing key yields -1.
     */
    public static void updateLoginUserInfo() {
        SharedPreferences spNormal = ActivityUtils.getTopActivity().getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        userId = spNormal.getInt("id", -1);
        proId = spNormal.getInt("pgId", -1);
    }

    public static void collectUserEvent(Context context, String eventid,
                                        String p1,
                                        String p2,
                                        String p3,
                                        String p4,
                                        String p5,
                                        String p6) {
        Map<String, String> commonParams = getCommonParams();

        // "eid" is always set; a null p1..p6 is left out of the map rather than sent, so those
        // keys appear only when supplied.
        commonParams.put("eid", eventid);
        if (p1 != null) {
            commonParams.put("p1", p1);
        }
        if (p2 != null) {
            commonParams.put("p2", p2);
        }
        if (p3 != null) {
            commonParams.put("p3", p3);
        }
        if (p4 != null) {
            commonParams.put("p4", p4);
        }
        if (p5 != null) {
            commonParams.put("p5", p5);
        }
        if (p6 != null) {
            commonParams.put("p6", p6);
        }
        MobclickAgent.onEvent(context, eventid, commonParams);
    }

    private static Map<String, String> getCommonParams() {
        DeviceUtils.getManufacturer();
        DeviceUtils.getModel();

        // A fresh map is built for each event, so parameters added by one call never leak into the
        // next.
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("et", String.valueOf(System.currentTimeMillis()));
        commonParams.put("ver", version);
        commonParams.put("uid", String.valueOf(userId));
        commonParams.put("pid", String.valueOf(proId));
        return commonParams;
    }
}
