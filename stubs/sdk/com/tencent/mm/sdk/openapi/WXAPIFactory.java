/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): a share service. Only the
 * members the app calls; no WeChat is reached. Requests handed to sendReq are kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** Every request handed to sendReq, in order (the share service's side). */
    public static final List<SendMessageToWX.Req> sent = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (registered == null || req == null || req.message == null) {
                    return false;
                }
                sent.add(req);
                return true;
            }
        };
    }
}
