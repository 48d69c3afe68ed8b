/*
 * Fetches one page of hot works from the server and hands the parsed results to a callback. start
 * builds a signed GET URL from the page index, page size and current time and queues it on the
 * shared Volley queue. Volley then calls onResponse or onErrorResponse, and each of these ends in
 * exactly one callback method. The signer is static shared state, so start sets it up afresh
 * before each request.
 */
package com.ixvebex.android.netreq;

import android.util.Log;

import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ContentValue;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetReqHotProduct implements Response.Listener<JSONObject>, Response.ErrorListener {

    final static String TAG = "NetReqHotProduct";

    public NetReqHotProduct(int index, int cntPrePage, IHotProductCallback callback){
        mPageIndex = index;
        mCntPrePage = cntPrePage;
        mCallback = callback;
    }

    public void start() {
        // Milliseconds since the epoch, used both in the signature and in the URL so the two
        // match.
        String timeStamp = String.valueOf(new Date().getTime());

        // The signer is static, so it is initialised and given this request's token, timestamp and
        // parameters before the signature is computed.
        SignPassUtil.init();
        SignPassUtil.setToken(null);
        SignPassUtil.setTimestamp(timeStamp);
        SignPassUtil.addParam("pag", mPageIndex);
        SignPassUtil.addParam("cnt", mCntPrePage);
        SignPassUtil.getSignature(SignPassUtil.getParams());

        String reqPath = ContentValue.NEWHOTDETAIL;
        // For page 2 with 20 per page, the path pieces passed are "pag2/" and "cnt20", followed by
        // the timestamp, no token and the signature.
        reqPath = Utils.append5(reqPath,
                "pag" + mPageIndex + "/",
                "cnt" + mCntPrePage,
                timeStamp,
                null,
                SignPassUtil.getSignature(SignPassUtil.getParams()));

        System.out.println("reqUrl:" + reqPath);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, reqPath, null, this, this);
        req.setTag("hotlist");
        App.getHttpQueues().add(req);
        App.getHttpQueues().start();
    }

    public  interface  IHotProductCallback{
        void onSucceed(List<ImageDetailInfo> listDetail, Map<Integer,PhotomanInfo> map);
        void onFailed();
    }


    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // Both fields are read before the code is checked, so a reply without "data" fails
            // through the JSONException path whatever errorCode says.
            String errorCode = jsonObject.getString("errorCode");
            JSONObject dataJsonObj = jsonObject.getJSONObject("data");
            if(!errorCode.equals("0")){
                //失败
                onErrorResponse(null);
            }else {
                //成功
                JSONArray imageLst = dataJsonObj.getJSONArray("list");
               List<ImageDetailInfo> imageDetailInfos = new ArrayList<>();

                 Map<Integer,PhotomanInfo> map = new HashMap<>();

                // Any missing or mistyped field aborts the whole page and reports failure; no
                // partial list is returned.
                for(int i=0; i<imageLst.length(); ++i){
                    ImageDetailInfo item = new ImageDetailInfo();
                    PhotomanInfo photomanInfo = new PhotomanInfo();

                    JSONObject jsonObj = imageLst.getJSONObject(i);
                    item.id = jsonObj.getInt("id");
                    item.imageurl = jsonObj.getString("url");
                    item.height = jsonObj.getInt("height");
                    item.width = jsonObj.getInt("width");
                    item.pgId = jsonObj.getInt("pgId");
                    // Only the integer 1 counts as liked; any other value means not liked.
                    item.isLike = (jsonObj.getInt("isLike")==1);
                    item.workId = jsonObj.getInt("workId");
                    item.workName = jsonObj.getString("workName");
                    item.headima = jsonObj.getString("pgFace");
                    item.nickName = jsonObj.getString("nick");
                    item.isFollowed = jsonObj.getBoolean("pgFollowed");
                    item.like = jsonObj.getInt("like");

                    item.worknum = jsonObj.getInt("workNum");
                    item.comnum = jsonObj.getInt("cmt");
                    imageDetailInfos.add(item);

                    //存入
                    photomanInfo.id = jsonObj.getInt("pgId");
                    photomanInfo.nickname = jsonObj.getString("nick");
                    photomanInfo.sub = jsonObj.getString("sub");
                    // Keyed by pgId, so a photographer on several cards is stored once, with the
                    // later entry overwriting the earlier, while the list keeps every card.
                    map.put(photomanInfo.id, photomanInfo);
                }
                mCallback.onSucceed(imageDetailInfos,map);
            }
        } catch (JSONException e) {
            //这个地方没有json数据的异常
            onErrorResponse(null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // onResponse passes null for server and parse failures, so only network errors are logged.
        if(volleyError != null) {
            Log.e(TAG, "request hot product failed, " + volleyError.getLocalizedMessage());
        }
        mCallback.onFailed();
    }

    int mPageIndex;
    int mCntPrePage;
    IHotProductCallback mCallback;
}
