/*
 * Turns a tap on a push notification into a JS event by reading the type, url and params extras
 * that showNotification put on the broadcast intent and emitting them on the "notification" event.
 */
package android.alltuu.com.newalltuuapp.home;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * 接收通知点击，并把通知携带的数据转发给 RN 层
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String url = intent.getStringExtra("url");
        String params = intent.getStringExtra("params");
        IxvebexUtils.IxvebexLoggerD("IxvebexIntentService", "我点击了通知！type-->" + type + "/url-->" + url+"/params-->"+params);
        // The client-id callback uses this same event name, so the JS side tells taps apart by the
        // type value copied from the push payload.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("type", type);
        writableMap.putString("url", url);
        writableMap.putString("params", params);
        IxvebexReactModule.sendEvent(IxvebexReactModule.reactContext, "notification", writableMap);
    }
}
