package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central): called members only. The push
 * channel is local: PushManager gives the device a client id and hands messages to the app's GTIntentService
 * through an Intent, as the SDK does; the push server's part (a transmitted message) is played by the start and
 * the tests through PushManager#receiveFromServer.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push channel; the device's client id (made once, kept) goes to the registered service. */
    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences sp = this.context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).apply();
        }
        deliverClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userServiceClass) {
        this.serviceClass = userServiceClass;
        deliverClientId();
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** The push server's part: a transmitted (pass-through) message for this device. */
    public synchronized boolean receiveFromServer(String taskId, String messageId, byte[] payload) {
        if (context == null || serviceClass == null) return false;
        send(GTIntentService.ACTION_TRANSMIT, new GTTransmitMessage(null, clientId, context.getPackageName(), taskId, messageId, payload));
        return true;
    }

    private void deliverClientId() {
        if (context != null && serviceClass != null) {
            Intent intent = new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_VALUE, clientId);
            context.startService(intent);
        }
    }

    private void send(int action, java.io.Serializable value) {
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_ACTION, action)
                .putExtra(GTIntentService.EXTRA_VALUE, value));
    }
}
