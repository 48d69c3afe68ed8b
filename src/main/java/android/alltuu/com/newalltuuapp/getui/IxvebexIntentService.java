/*
 * Receives push-service callbacks and passes them on to the React Native layer and the system
 * tray. A new client id goes to JS at once as a "notification" event. A pass-through payload is
 * parsed as JSON and shown as a local notification. Tapping that notification sends a broadcast to
 * NotificationClickReceiver, which emits the same "notification" event carrying the payload's
 * type, url and params. The remaining callbacks only write a log line.
 */
package android.alltuu.com.newalltuuapp.getui;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.home.NotificationClickReceiver;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IxvebexIntentService extends GTIntentService {
    String TAG = "IxvebexIntentService";

    @Override
    //接收 cid
    public void onReceiveClientId(Context context, String clientid) {
        Log.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        WritableMap writableMap = Arguments.createMap();
        // JS receives client ids and notification taps on the same "notification" event, so this
        // type value is what separates the two.
        writableMap.putString("type", "3");//3 为获取到cid
        writableMap.putString("clientId", clientid);
        IxvebexReactModule.sendEvent(IxvebexReactModule.reactContext, "notification", writableMap);
    }

    @Override
    //接收 通知消息到达。
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageArrived -> " + "GTNotificationMessage = " + msg.getTitle());
    }

    @Override
    //接收 通知消息打开。
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageClicked -> " + "GTNotificationMessage = " + msg.getContent());
    }

    @Override
    //接收 SDK收到透传消息回调。
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset before they are parsed
        // as JSON.
        String str = new String(msg.getPayload());
        Log.d(TAG, "onReceiveMessageData -> " + "GTTransmitMessage = " + str);
        try {
            // The payload must be an object with a "data" object holding title, content, type, url
            // and params. If any key is missing, the thrown JSONException is only printed and no
            // notification is shown. For example,
            // {"data":{"title":"A","content":"B","type":"1","url":"","params":"{}"}} produces a
            // notification titled A with text B.
            JSONObject jsonObject = new JSONObject(str);
            JSONObject data = jsonObject.getJSONObject("data");
            String title = data.getString("title");
            String content = data.getString("content");
            String type = data.getString("type");
            String url = data.getString("url");
            String params = data.getString("params");
            showNotification(title, content, type, url, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    //接收 函数用来接收Cell在线状态。
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + "online = " + online);
    }

    @Override
    //接收 返回通道目前的pid
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + "pid = " + pid);
    }

    @Override
    //cmd命令执行反馈 透传命令行给cell时，命令执行回调函数，处理执行结果
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + "cmdMessage = " + gtCmdMessage.getAction());
    }

    public void showNotification(String title, String content, String type, String url, String params) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap sends a broadcast to NotificationClickReceiver instead of opening an activity, and
        // these three extras are all that receiver forwards to JS.
        Intent intent = new Intent(this,
                NotificationClickReceiver.class);

        //将我们要携带的数据通过putExtra()方法放置在Intent中
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("params", params);


        // With request code 0 and the same target, every call resolves to one PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its extras with the latest message's type, url and
        // params.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );


        // VISIBILITY_PRIVATE hides the title and text on a secure lock screen, and auto-cancel
        // removes the notification once it is tapped.
        final Notification mNotification = new NotificationCompat.Builder(this)
                // 设置通知的图标
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setSmallIcon(R.mipmap.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                // 设置通知公告信息
                .setTicker("来自喔图的消息")
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                // 设置通知的内容
                .setContentText(content)
                .setAutoCancel(true)
                .build();
        if (mNotificationManager != null) {
            // Because the id is fixed at 11, each new pass-through message replaces the
            // notification already shown rather than adding a second one.
            mNotificationManager.notify(11, mNotification);
        }
    }
}
