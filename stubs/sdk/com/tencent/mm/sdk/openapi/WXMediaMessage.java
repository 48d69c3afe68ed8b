/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): a share service. Only the
 * members the app calls; no WeChat is reached. Requests handed to sendReq are kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries: an image or a web page. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
