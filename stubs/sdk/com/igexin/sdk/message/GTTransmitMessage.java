package com.igexin.sdk.message;

/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central): called members only. The push
 * channel is local: PushManager gives the device a client id and hands messages to the app's GTIntentService
 * through an Intent, as the SDK does; the push server's part (a transmitted message) is played by the start and
 * the tests through PushManager#receiveFromServer.
 */
public class GTTransmitMessage extends GTPushMessage {
    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String appid, String clientId, String pkgName, String taskId, String messageId, byte[] payload) {
        super(appid, clientId, pkgName);
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
