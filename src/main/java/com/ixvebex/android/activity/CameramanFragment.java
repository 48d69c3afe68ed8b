/*
 * Shows a photographer's profile header with three tabs (service, product, cloud) that switch
 * between child fragments. onCreateView binds the views, sends two signed GET requests through the
 * shared Volley queue, then selects the product tab. The profile response fills the name, domain
 * and avatar, caches the name, and starts AsyImg, which downloads the avatar again, blurs it and
 * sets it as the header background. The counts response fills the three tab counters. Both
 * requests read "proId" from the "Ixvebex" preferences, and tab clicks recolor the labels and swap
 * child fragments in one transaction.
 */
package com.ixvebex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.BitMapUtil;
import com.ixvebex.android.utils.CircleImageView;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄影师fragment
 */
public class CameramanFragment extends Fragment implements View.OnClickListener{
    /**
     * Set to the hosting activity in onCreateView and used later by Volley callbacks and AsyImg
     * for toasts, intents and blurring.
     */
    private Context mContext;
    private CircleImageView  mImg;
    private TextView mTextname;
    private TextView mTextdomain,mTextdesc,mBtnService,mBtnProduct,mBtnColud,mTextService,mTextProduct,mTextColud;
    private ImageView mTextRight;
    private FragmentManager mfragmentManager;
    /**
     * The three tab fragments are created on first selection and then reused; null means that tab
     * has never been added to the child manager.
     */
    private ServiceFragment mServiceFragment;
    private ProductFragment mProductFragment;
    private ColudFragment mColudFragment;
    private LinearLayout mLinearService,mLinearProduct,mLinearColud;
    private ACache mACache;
    private LinearLayout mcameraman_background;
    private Bitmap mBitmap;
    /**
     * Holds the avatar URL last passed to AsyImg.
     */
    private String s1;
    /**
     * Opened in onCreateView before initData and initData1, which read "proId" from it; calling
     * either earlier would dereference null.
     */
    private SharedPreferences mySharedPrefences;
    public CameramanFragment() {
        Log.d("test", "CameramanFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View cameraman = inflate.inflate(R.layout.cameraman_fragment, container, false);
        mContext=getActivity();
        mACache=ACache.get(mContext);
         // Child manager, so the tab fragments live in R.id.fragment inside this fragment's layout
         // rather than in the activity's.
         mfragmentManager = getChildFragmentManager();
        mTextname = (TextView) cameraman.findViewById(R.id.cameraman_nick);
        mImg = (CircleImageView ) cameraman.findViewById(R.id.cameraman_headimg);
        mTextdomain = (TextView) cameraman.findViewById(R.id.cameraman_domain);
        mTextdesc = (TextView) cameraman.findViewById(R.id.cameraman_desc);
        mBtnService = (TextView) cameraman.findViewById(R.id.btn_service);
        mBtnProduct = (TextView) cameraman.findViewById(R.id.btn_product);
        mBtnColud = (TextView) cameraman.findViewById(R.id.btn_colud);
        mTextRight = (ImageView) cameraman.findViewById(R.id.cameraman_right);
        mTextService=(TextView)cameraman.findViewById(R.id.text_service);
        mTextProduct=(TextView)cameraman.findViewById(R.id.text_product);
        mTextColud=(TextView)cameraman.findViewById(R.id.text_colud);
        mcameraman_background=(LinearLayout)cameraman.findViewById(R.id.cameraman_background);
        mLinearService=(LinearLayout)cameraman.findViewById(R.id.photo_service);
        mLinearProduct=(LinearLayout)cameraman.findViewById(R.id.photo_product);
        mLinearColud=(LinearLayout)cameraman.findViewById(R.id.photo_could);
        mLinearService.setOnClickListener(this);
        mLinearProduct.setOnClickListener(this);
        mLinearColud.setOnClickListener(this);
        // Highlights the product tab so the colors match setChioceItem(1) below.
        backgroundColor(1);
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
        mTextRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right-hand icon opens ActivityLoginout.
                Intent intent=new Intent(mContext,ActivityLoginout.class);
                startActivity(intent);
            }
        });
        // Must run before initData and initData1, both of which read this preferences object.
        mySharedPrefences=mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        initData();
        initData1();
        // Index 1 is the product tab, the default selection.
        setChioceItem(1);
        return cameraman;
    }

    /**
     * Recolors the tab counts and labels for tab i (0 service, 1 product, 2 cloud): the chosen
     * count and label get main_color, the other counts backcolor2 and the other labels backcolor1.
     * Any other value leaves all colors unchanged.
     */
    public void backgroundColor(int i){
        if(i==0){
            mTextService.setTextColor(getResources().getColor(R.color.main_color));
            mTextProduct.setTextColor(getResources().getColor(R.color.backcolor2));
            mTextColud.setTextColor(getResources().getColor(R.color.backcolor2));
            mBtnService.setTextColor(getResources().getColor(R.color.main_color));
            mBtnProduct.setTextColor(getResources().getColor(R.color.backcolor1));
            mBtnColud.setTextColor(getResources().getColor(R.color.backcolor1));
        }else if(i==1){
            mTextProduct.setTextColor(getResources().getColor(R.color.main_color));
            mTextService.setTextColor(getResources().getColor(R.color.backcolor2));
            mTextColud.setTextColor(getResources().getColor(R.color.backcolor2));
            mBtnProduct.setTextColor(getResources().getColor(R.color.main_color));
            mBtnService.setTextColor(getResources().getColor(R.color.backcolor1));
            mBtnColud.setTextColor(getResources().getColor(R.color.backcolor1));
        }else if(i==2){
            mTextColud.setTextColor(getResources().getColor(R.color.main_color));
            mTextProduct.setTextColor(getResources().getColor(R.color.backcolor2));
            mTextService.setTextColor(getResources().getColor(R.color.backcolor2));
            mBtnColud.setTextColor(getResources().getColor(R.color.main_color));
            mBtnProduct.setTextColor(getResources().getColor(R.color.backcolor1));
            mBtnService.setTextColor(getResources().getColor(R.color.backcolor1));
        }
    }


    /**
     * Loads the profile header. SignPassUtil is static shared state, set up in the order init,
     * timestamp, token, param, then signature; initData1 and the product fragment follow the same
     * sequence. The stored token is only printed; the signature and URL both use the literal
     * string "null" as token.
     */
    private void initData() {
       int pgid=mySharedPrefences.getInt("proId",0);
       String token=mySharedPrefences.getString("token", "");
        System.out.println("token:"+token);
        if(token.equals("")){
        }
        SignPassUtil.init();
        // The millisecond timestamp string goes into both the signed parameters and the URL.
        String date = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken("null");
        SignPassUtil.addParam("id", pgid);
        String signature = SignPassUtil.getSignature(SignPassUtil.getParams());

        // Builds the request URL from the base, the path "pg" plus the id, the timestamp, the
        // token and a signature over the same parameters; for example, proId 42 gives the path
        // "pg42".
        String url2 = Utils.append5("http://m.restsite.example/rest/", "pg" + pgid, date, "null",SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:"+url2);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,url2,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("jsonObject"+jsonObject);
                try {
                    // Any errorCode other than "0" shows a toast and leaves the header unchanged;
                    // a missing key throws JSONException, which is caught and printed below.
                    if (!jsonObject.getString("errorCode").equals("0")) {
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonObject1=jsonObject.getJSONObject("data");
                   mTextname.setText(jsonObject1.getString("name"));
                    // The domain line is the "sub" value followed by a fixed suffix.
                    mTextdomain .setText(jsonObject1.getString("sub")+".photosite.example");
                    ImageLoader.getInstance().displayImage(jsonObject1.getString("url"), mImg);
                    Log.d("test", "mTextname.getText().toString():" + mTextname.getText().toString());
                    // The displayed name is cached under the key "name1".
                    mACache.put("name1", mTextname.getText().toString());
                    s1=jsonObject1.getString("url");
                    // A new AsyImg is made for each response because an AsyncTask instance can be
                    // executed only once.
                    AsyImg asyImg=new AsyImg();
                    asyImg.execute(s1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        // The tag lets requests in the queue be cancelled by tag.
        jsonObjectRequest.setTag("pg");
        App.getHttpQueues().add(jsonObjectRequest);
    }


    /**
     * Loads the three tab counters with the same signing steps as initData, using the path "pg"
     * plus the id plus "/moreInfo". The counts arrive as strings under data.obj and are written
     * straight into the tab count views.
     */
    public void initData1(){
            int pgid=mySharedPrefences.getInt("proId",0);
            String token=mySharedPrefences.getString("token","");
            System.out.println("token:"+token);
            if(token.equals("")){
            }
        String s = Utils.append2("http://m.photosite.example/pg/moreInfo/", pgid);

        SignPassUtil.init();
        String date = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(date);
        SignPassUtil.setToken("null");
        SignPassUtil.addParam("id", pgid);
        String signature = SignPassUtil.getSignature(SignPassUtil.getParams());

        String url2 = Utils.append5("http://m.restsite.example/rest/", "pg" + pgid + "/moreInfo", date, "null",SignPassUtil.getSignature(SignPassUtil.getParams()));
            System.out.println("url2:"+url2);
            JsonObjectRequest jsonObjectRequest1=new JsonObjectRequest(Request.Method.GET,url2,null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    System.out.println("jsonObject:"+jsonObject);
                    try {
                        if (!jsonObject.getString("errorCode").equals("0")) {
                            Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject jsonObject1=jsonObject.getJSONObject("data");
                        JSONObject jsonObject2=jsonObject1.getJSONObject("obj");
                        mTextService.setText(jsonObject2.getString("servNum"));
                        mTextProduct.setText(jsonObject2.getString("workNum"));
                        // "servNum", "workNum" and "albumNum" map to the service, product and
                        // cloud counts.
                        mTextColud.setText(jsonObject2.getString("albumNum"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                }
            });
            jsonObjectRequest1.setTag("num");
            App.getHttpQueues().add(jsonObjectRequest1);
    }

    /**
     * Fills the header from the JSONArray cached under "pg", or falls back to the network request
     * when none is cached. Each element overwrites the same views, so the last element wins; with
     * two elements, the second one is shown. Each element also starts its own AsyImg.
     */
    private void getCache() {
        JSONArray mjsonarray = mACache.getAsJSONArray("pg");
        if(mjsonarray==null){
            initData();
        }else{
            for (int i=0;i<mjsonarray.length();i++)
                try {
                    JSONObject jsonObject1=mjsonarray.getJSONObject(i);
                    System.out.println("mTextname:"+mTextname);
                    System.out.println("jsonObject1.getString(\"name\"):"+jsonObject1.getString("name"));
                    mTextname.setText(jsonObject1.getString("name"));
                    mTextdomain .setText(jsonObject1.getString("sub")+".photosite.example");
                    s1=jsonObject1.getString("url");
                    AsyImg asyImg=new AsyImg();
                    asyImg.execute(s1);
                    ImageLoader.getInstance().displayImage(jsonObject1.getString("url"), mImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Each case calls backgroundColor and then setChioceItem, which applies the same colors again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.photo_service :
                backgroundColor(0);
                setChioceItem(0);
                break;
            case R.id.photo_product:
                backgroundColor(1);
                setChioceItem(1);
                break;
            case R.id.photo_could:
                backgroundColor(2);
                setChioceItem(2);
                break;
        }
    }

    /**
     * Uses one transaction to hide every added tab fragment, add the chosen one on its first use,
     * and show it. An index outside 0–2 commits a transaction that only hides, leaving the
     * container empty.
     */
    public void setChioceItem(int index) {
        FragmentTransaction transaction = mfragmentManager.beginTransaction();
        // 隐藏所有fragment
        hideFragment(transaction);
        switch (index) {
            case 0:
                backgroundColor(0);
                if (mServiceFragment == null) {
                    mServiceFragment = new ServiceFragment();
                    transaction.add(R.id.fragment, mServiceFragment);
                }
                transaction.show(mServiceFragment);
                break;
            case 1:
                backgroundColor(1);
                if (mProductFragment == null) {
                    mProductFragment = new ProductFragment();
                    transaction.add(R.id.fragment, mProductFragment);
                }
                transaction.show(mProductFragment);
                break;
            case 2:
                backgroundColor(2);
                if (mColudFragment == null) {
                    mColudFragment = new ColudFragment();
                    transaction.add(R.id.fragment,mColudFragment);
                }
                transaction.show(mColudFragment);
                break;
        }
        // commit is asynchronous; the change is applied on a later pass of the main thread.
        transaction.commit();
    }

    /**
     * Only non-null fragments are hidden, because hide needs a fragment that has already been
     * added.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mServiceFragment != null) {
            transaction.hide(mServiceFragment);
        }
        if (mProductFragment != null) {
            transaction.hide(mProductFragment);
        }
        if (mColudFragment != null) {
            transaction.hide(mColudFragment);
        }
    }


    /**
     * Counterpart of getCache for the counters cached under "num", falling back to initData1 when
     * nothing is cached; again the last array element wins.
     */
    private void getCache1() {
        JSONArray mjsonarray = mACache.getAsJSONArray("num");
        if(mjsonarray==null){
            initData1();
        }else{
            for (int i=0;i<mjsonarray.length();i++)
                try {
                    JSONObject jsonObject1=mjsonarray.getJSONObject(i);
                    mTextService.setText(jsonObject1.getString("servNum"));
                    mTextProduct.setText(jsonObject1.getString("workNum"));
                    mTextColud.setText(jsonObject1.getString("albumNum"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Downloads the image bytes via BitMapUtil.getImage and decodes them on a background thread.
     * It then blurs the bitmap on the main thread and sets it as the header background.
     */
    public class AsyImg extends AsyncTask<String,String,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            System.out.println("params:"+params[0]);
            byte[] b= BitMapUtil.getImage(params[0]);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The blurred bitmap is wrapped in a BitmapDrawable and replaces the header layout's
            // background.
            mcameraman_background.setBackgroundDrawable(new BitmapDrawable(Utils.fastblur(mContext, bitmap, 60)));
        }
    }



    /**
     * onResume and onPause report page start and end under the same name, so each start is paired
     * with an end.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CameramanFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CameramanFragment");
    }

}
