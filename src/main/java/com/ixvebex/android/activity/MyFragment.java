/*
 * Shows the signed-in user's star, like and follow counts and offers a logout action. On view
 * creation it reads the token from the "Ixvebex" preferences and sends one signed Volley GET; the
 * response fills the three counter views. Logout resets the login fields in App and in the
 * preferences, then opens the login screen.
 */
package com.ixvebex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {

    private TextView mNumLike; // 喜欢数
    private TextView mNumCollect; // 收藏照片
    private TextView mNumFollow; // 关注
    private TextView mPhotoColud; // 相册云

    private LinearLayout login_out;

    private Context mContext;
    private SharedPreferences mySharedPrefences;

    private String token;

    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                             Bundle savedInstaceState) {
        View myLayout = inflate.inflate(R.layout.my_fragment, container,
                false);
        // Kept for the toasts in the Volley callbacks, which run after onCreateView returns.
        mContext = getActivity();

        mySharedPrefences = mContext.getSharedPreferences("Ixvebex",
                Context.MODE_PRIVATE);

        mNumCollect = (TextView) myLayout.findViewById(R.id.text_collect);
        mNumFollow = (TextView) myLayout.findViewById(R.id.text_follow);
        mNumLike = (TextView) myLayout.findViewById(R.id.text_like);
        // Called only after the three counter views are bound, because the response listener
        // writes to them.
        getMoreInfo();

        mPhotoColud = (TextView) myLayout.findViewById(R.id.tv_could);
        login_out = (LinearLayout) myLayout.findViewById(R.id.login_out);
        login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
        return myLayout;
    }

    //logout
    private void logout() {
        // The in-memory App fields and the preference keys are both reset, so code reading either
        // source sees a logged-out user.
        App.islogin = "0";
        App.userid = 0;
        App.usernick = "";
        App.isCameraman = "0";
        App.token = "";
        App.isCoop = "0";
        mySharedPrefences.edit();
        // Each key is written in its own commit, which writes synchronously; all of them land
        // before the login screen starts below.
        mySharedPrefences.edit().putString("isCoop", "0").commit();
        mySharedPrefences.edit().putString("isCameraman", "0").commit();
        mySharedPrefences.edit().putString("islogin", "0").commit();
        mySharedPrefences.edit().putInt("id", 0).commit();
        mySharedPrefences.edit().putString("usernick", "").commit();
        mySharedPrefences.edit().putString("token", "").commit();

        //logoff user data when logout
        App.setUserDataInfo(null);
        
        System.out.println("asddddddddd:"+mySharedPrefences.getString("islogin", ""));
        System.out.println("asddddddddd:"+mySharedPrefences.getString("isCameraman", ""));
        Intent intent = new Intent(mContext, LoginActivity.class);
        // Same extra value that MainActivity passes when it opens the login screen.
        intent.putExtra("isOther", false);
        startActivity(intent);
    }

    private void getMoreInfo() {
        // With no stored token, the literal string "null" is signed and sent.
        token = mySharedPrefences.getString("token", "null");
        // The current time in milliseconds, as text, is both signed and placed in the URL.
        long currentTime = new Date().getTime();
        String time = String.valueOf(currentTime);
        // Sets up the shared SignPassUtil state with the token and timestamp before the signature
        // is computed from its params.
        SignPassUtil.init();
        SignPassUtil.setToken(token);
        SignPassUtil.setTimestamp(time);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        // Utils.append6 joins the endpoint, timestamp, token and signature into the request URL.
        String url = Utils.append6("https://m.photoapp.example/rest/user/more/", time, token, SignPassUtil.getSignature(SignPassUtil.getParams()));


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("test", "jsonObject" + jsonObject);

                try {
                    // The counts must sit under data.obj; if either object is missing, a
                    // JSONException shows the load-failed toast.
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    JSONObject objJson = dataJson.getJSONObject("obj");

                    // Each missing counter key shows "0" instead of failing.
                    mNumCollect.setText(objJson.optString("starNum", "0"));
                    mNumLike.setText(objJson.optString("likeNum", "0"));
                    mNumFollow.setText(objJson.optString("followNum", "0"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // Queued on App's shared request queue; Volley runs both listeners on the main thread, so
        // they may update views directly.
        App.getHttpQueues().add(jsonObjectRequest);
    }

}
