/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): a share service. Only the
 * members the app calls; no WeChat is reached. Requests handed to sendReq are kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
