/*
 * Shows two tabs, a RadioGroup over a ViewPager holding a ShowFragment page and a ForShowFragment
 * page, and keeps the two in step in both directions. A thin ImageView underline slides between
 * two dimension offsets whenever the checked tab changes. onCreateView wires the listeners, builds
 * the pager, sizes the underline and checks the first tab. Checking a button animates the line and
 * turns the page, and swiping a page checks the matching button, which runs the same path.
 * setAcache sends two signed GET requests and stores each successful data payload in ACache, under
 * "pg" and "num".
 */
package com.ixvebex.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.MyFragmentAdapter;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener {
    /**
     * Start x of the next underline animation. It is refreshed after every check change, because
     * the fill-after animation only draws the line at its end point and never moves the view's
     * layout position.
     */
    private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离

    private ImageView mImageView;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;

    private ShowFragment mShowFragment;
    private ForShowFragment mForShowFragment;

    private ArrayList<Fragment> mViews;
    private Context mContext;
    private ACache mACache;
    /**
     * Preferences file "Ixvebex"; setAcache reads its "token" entry.
     */
    private SharedPreferences mySharedPrefences;

    public ActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                             Bundle savedInstaceState) {

        View mAcitivityView = inflate.inflate(R.layout.activity_fragment,
                container, false);

        // The context must be taken before the preferences and the cache are opened from it.
        mContext = getActivity();
        mySharedPrefences = mContext.getSharedPreferences("Ixvebex", Context.MODE_PRIVATE);
        mACache = ACache.get(mContext);

        mRadioGroup = (RadioGroup) mAcitivityView.findViewById(R.id.act_radiogroup);
        mRadioButton1 = (RadioButton) mAcitivityView.findViewById(R.id.act_show);
        mRadioButton2 = (RadioButton) mAcitivityView.findViewById(R.id.act_foreshow);
        mImageView = (ImageView) mAcitivityView.findViewById(R.id.image_line);
        mViewPager = (ViewPager) mAcitivityView.findViewById(R.id.pager);

        // The listener is registered before the setChecked(true) below, so that call runs
        // onCheckedChanged: the line animates from 0 to the first offset and page 0 is selected.
        mRadioGroup.setOnCheckedChangeListener(this);

        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

        initPager();

        // Two tabs share the width, so the underline is half of what Utils.getWidth returns.
        mImageView.getLayoutParams().width = Utils.getWidth(mContext) / 2;
        mRadioButton1.setChecked(true);
        mViewPager.setCurrentItem(0);
        // The offset is stored again here so that the next animation starts from the first tab's
        // position.
        mCurrentCheckedRadioLeft = getCurrentCheckRadioLeft();
        return mAcitivityView;
    }

    /**
     * The order of adds fixes page indices 0 and 1, which onCheckedChanged and onPageSelected both
     * rely on.
     */
    private void initPager() {
        mViews = new ArrayList<>();

        mShowFragment = new ShowFragment();
        mForShowFragment = new ForShowFragment();

        mViews.add(mShowFragment);
        mViews.add(mForShowFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(),
                mViews));
    }

    /**
     * RadioGroup选中状态改变监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        AnimationSet mAnimationset = new AnimationSet(true);
        if (checkedId == R.id.act_show) {
            // Only x moves (both y values are 0). If the line sits at the second offset, it slides
            // back to the first offset over 100 ms.
            TranslateAnimation mTranslateAniamation = new TranslateAnimation(
                    mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo1), 0f, 0f);
            mAnimationset.addAnimation(mTranslateAniamation);
            mAnimationset.setFillBefore(false);
            // Fill-after keeps the line drawn at the end point. That is why
            // mCurrentCheckedRadioLeft, and not the view's own position, holds where it is.
            mAnimationset.setFillAfter(true);
            mAnimationset.setDuration(100);

            mImageView.startAnimation(mAnimationset);

            // If the page changes, onPageSelected then checks the button that is already checked.
            // That fires no further callback, so the loop ends here.
            mViewPager.setCurrentItem(0);


        } else if (checkedId == R.id.act_foreshow) {
            TranslateAnimation mTranslateAniamation = new TranslateAnimation(
                    mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo2), 0f, 0f);
            mAnimationset.addAnimation(mTranslateAniamation);
            mAnimationset.setFillBefore(false);
            mAnimationset.setFillAfter(true);
            mAnimationset.setDuration(100);

            mImageView.startAnimation(mAnimationset);
            mViewPager.setCurrentItem(1);
        }

        // Read after the switch, so it holds the offset of the tab just selected.
        mCurrentCheckedRadioLeft = getCurrentCheckRadioLeft();
    }

    /**
     * 获取当前被选中的RadioButton距离左侧的距离
     */
    private float getCurrentCheckRadioLeft() {
        // Returns 0 when neither button is checked, which is the state before the first check in
        // onCreateView.
        if (mRadioButton1.isChecked()) {
            return getResources().getDimension(R.dimen.rdo1);
        } else if (mRadioButton2.isChecked()) {
            return getResources().getDimension(R.dimen.rdo2);
        }
        return 0f;
    }


    /**
     * 翻页监听
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs after a swipe. setChecked fires onCheckedChanged, which animates the line and
            // calls setCurrentItem for the page already shown, so no further page change follows.
            if (position == 0) {
                mViewPager.setCurrentItem(0);
                mRadioButton1.setChecked(true);
            } else if (position == 1) {
                mViewPager.setCurrentItem(1);
                mRadioButton2.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * SignPassUtil holds static signing state. init clears it, then the timestamp, token and id
     * parameter are set before the signature is taken from the collected params. Both the
     * signature and the URL carry tmuId.
     */
    public void setAcache(int pageId) {
        String tmuId = "null";
        final String url2;
        final String url3;
        String token2 = mySharedPrefences.getString("token", "");

        if (token2.equals("")) {
            token2 = "null";
        }
        SignPassUtil.init();
        // Milliseconds since the epoch, as a string. The same value goes into the signature and
        // the URL.
        final String timestamp = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.setToken(tmuId);
        SignPassUtil.addParam("id", pageId);
        SignPassUtil.getSignature(SignPassUtil.getParams());

        // For pageId 7 the path segment is "pg7", combined by Utils.append5 with the timestamp,
        // token and signature.
        url2 = Utils.append5("http://m.host.example/rest/", "pg" + pageId, timestamp, tmuId, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url2:" + url2);
        JsonObjectRequest getPgRequest = new JsonObjectRequest(
                Request.Method.GET, url2, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject" + jsonObject);
                        try {
                            // Only errorCode "0" updates the cache. Other codes and network errors
                            // leave the earlier "pg" entry as it was. A missing key throws
                            // JSONException, which is only printed.
                            if (jsonObject.getString("errorCode").equals("0")) {
                                // "data" is read as a string and parsed into a JSONArray before
                                // caching.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                mACache.put("pg", jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        // The tag lets these requests be found or cancelled as a group on the shared queue.
        getPgRequest.setTag("pg");
        App.getHttpQueues().add(getPgRequest);

        //请求num
        mySharedPrefences.getString("token", "");

        if (token2.equals("")) {
        }
        // Signing state is reset so that the first request's params do not carry over. This URL
        // and signature reuse the first request's timestamp.
        SignPassUtil.init();
        final String timestamp2 = String.valueOf(new Date().getTime());
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.setToken(tmuId);
        SignPassUtil.addParam("id", pageId);
        SignPassUtil.getSignature(SignPassUtil.getParams());

        // For pageId 7 the path is "pg7/moreInfo".
        url3 = Utils.append5("http://m.host.example/rest/", "pg" + pageId + "/moreInfo", timestamp, tmuId, SignPassUtil.getSignature(SignPassUtil.getParams()));
        System.out.println("url3:" + url3);
        JsonObjectRequest getPgNumRequest = new JsonObjectRequest(
                Request.Method.GET, url3, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("jsonObject:" + jsonObject);
                        try {
                            if (jsonObject.getString("errorCode").equals("0")) {

                                // Here "data" must be a JSON object. It is cached under "num".
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                mACache.put("num", jsonObject1);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        getPgNumRequest.setTag("num");
        App.getHttpQueues().add(getPgNumRequest);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics, started here and ended in onPause.
        MobclickAgent.onPageStart("ActivityFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityFragment");
    }
}
