/*
 * Shows image details in a ViewPager and loads further pages of 24 items from NetReqHotProduct
 * when the user nears the end of the list. The initial list, start position and page number arrive
 * through the Intent. The back controls return the current slide index and the whole adapter list
 * as the result. mIsLoading keeps to one request in flight, and mCurPageIndex advances only after
 * a page loads. Login results update islogin and token, and a comment result is handed to the
 * adapter.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.ContentAdapter;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.netreq.NetReqHotProduct;
import com.ixvebex.android.netreq.PhotomanInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityProductdetail extends Activity implements View.OnClickListener{
    private ViewPager mViewPager;
    private int mCurPageIndex;
    private int mCurPostion;
    private TextView mTitleCenter;
    private TextView mTittlLeft;
    private LinearLayout back_linearlayout;//左边返回
    private String actid,token,speid;
    /**
     * Replaced in onCreate by the list from the Intent and then extended in place with each page
     * loaded.
     */
    List<ImageDetailInfo> mAllItems = new ArrayList<ImageDetailInfo>();
    Map<Integer, PhotomanInfo> mPhotomanMap = new HashMap<Integer, PhotomanInfo>();
    /**
     * Set when a page request starts and cleared by either callback, so addmore ignores calls
     * until the request ends.
     */
    private boolean mIsLoading = false;
    private ContentAdapter mContentAdapter;
    private String islogin;
    /**
     * The last page selected in the pager, returned to the caller as "pos".
     */
    private int mCurSlidePos;
    private List<Map<String, Object>> mLists = new ArrayList<Map<String, Object>>();
    static final String TAG = "ActivityProductDetail";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iamgeviewpager);
        initView();
        Typeface font=Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(font);
        // The next page to request is one past the page the caller passed, so "pag" 2 makes the
        // first load request page 3.
        mCurPageIndex=getIntent().getIntExtra("pag", 0)+1;
        Log.d("test","2mCurPageIndex " +mCurPageIndex );
        mCurPostion = getIntent().getIntExtra("postion", 0);
        mAllItems.clear();
        mContentAdapter.notifyDataSetChanged();
        // getSerializableExtra returns null when "lists" is absent, and the size() call below
        // would then throw.
        mAllItems = (List<ImageDetailInfo>) getIntent().getSerializableExtra("lists");
        Log.d(TAG, "mPhotomanMap:"+mPhotomanMap);
        Log.d(TAG, "mCurPageIndex:"+mCurPageIndex);
        Log.d(TAG, "mCurPostion:"+mCurPostion);
        Log.d(TAG, "mAllItems"+mAllItems);
        Log.d(TAG, "mAllItems.size()"+mAllItems.size());
        mViewPager.addOnPageChangeListener(mOnPagerChangeLsn);
        mViewPager.setAdapter(mContentAdapter);
        mContentAdapter.setContentItemLst(mAllItems);
        // Posting defers the jump until onCreate has returned and the adapter is attached to the
        // pager.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(mCurPostion);
            }
        });
        // An empty initial list triggers an immediate load so the pager has content.
        if(mAllItems.size()==0){
            addmore(mCurPageIndex);
        }
    }
    private void initView() {
        back_linearlayout=(LinearLayout) findViewById(R.id.back_linear);
        mTitleCenter=(TextView) findViewById(R.id.title_textView);
        mTittlLeft=(TextView) findViewById(R.id.title_image);
        mTittlLeft.setOnClickListener(this);
        back_linearlayout.setOnClickListener(this);
        mTitleCenter.setText("照片详情");
        // islogin and token are still null when the adapter is built.
        mContentAdapter=new ContentAdapter(ActivityProductdetail.this,islogin,token);
        mViewPager = (ViewPager) findViewById(R.id.vp);
    }

    @Override
    public void onClick(View v) {
        // Both back controls set the same result as the hardware back key: "pos" and the adapter's
        // current list.
        switch (v.getId()) {
            case R.id.back_linear:
                Intent intent=new Intent();
                intent.putExtra("pos", mCurSlidePos);
                Log.d(TAG, ""+mContentAdapter.getContentItemLst());
                intent.putExtra("lists", (Serializable)mContentAdapter.getContentItemLst());
                setResult(Activity.RESULT_OK,intent);
                finish();//结束当前的activity的生命周期
                break;
            case R.id.title_image:
                Intent intent2=new Intent();
                intent2.putExtra("pos", mCurSlidePos);
                Log.d(TAG, ""+mContentAdapter.getContentItemLst());
                intent2.putExtra("lists", (Serializable)mContentAdapter.getContentItemLst());
                setResult(Activity.RESULT_OK,intent2);
                finish();//结束当前的activity的生命周期
                break;

            default:
                break;
        }

    }
    ViewPager.OnPageChangeListener mOnPagerChangeLsn = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            Log.d("test", "onPageSelected " + index );
            Log.d("test", " mAllItems.size() " + mAllItems.size() );
            mCurSlidePos = index;
            // Loads more once the selection is within the last 11 items; with 24 items, index 13
            // and above trigger it. With fewer than 12 items, every selection tries to load.
            if (index > mAllItems.size() - 12) {
                addmore(mCurPageIndex);
                Log.d("test","1mCurPageIndex " + mCurPageIndex );
            }


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Requests page PAG with 24 items per page; calls made while a request is in flight do
     * nothing.
     */
    void addmore(int PAG) {
        if (!mIsLoading) {
            NetReqHotProduct netReqHotProduct = new NetReqHotProduct(
                    PAG,24, new NetReqHotProduct.IHotProductCallback() {
                @Override
                public void onSucceed(List<ImageDetailInfo> imageInfoLst,
                                      Map<Integer, PhotomanInfo> photomanInfoMap) {
                    // New items are appended, and the same list is passed back to the adapter.
                    mAllItems.addAll(imageInfoLst);
                    mContentAdapter.setContentItemLst(mAllItems);
                    Log.d("test", "req hot product list succeed");
                    // On failure the page number does not change, so the next trigger asks for the
                    // same page again.
                    mCurPageIndex += 1;
                    mIsLoading = false;
                }

                @Override
                public void onFailed() {
                    Log.d("test", "req hot product list failed");
                    mIsLoading = false;
                }
            });
            netReqHotProduct.start();
            mIsLoading = true;
            Log.d("test", "start req hot product list");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and finish is called, but the event still goes to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent=new Intent();
            intent.putExtra("pos", mCurSlidePos);
            Log.d(TAG, ""+mContentAdapter.getContentItemLst());
            intent.putExtra("lists", (Serializable)mContentAdapter.getContentItemLst());
            setResult(Activity.RESULT_OK,intent);
            finish();//结束当前的activity的生命周期

        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 stores the login state and token and then refreshes the adapter.
                case 1:
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    /**取得登录返回的token**/
                    Bundle bundle=data.getExtras();
                    islogin=bundle.getString("islogin");
                    Log.d(TAG, "islogin:" + islogin);
                    token=bundle.getString("token");
                    mContentAdapter.notifyDataSetChanged();
                    break;
                // Request code 3 also stores the login state, and it writes isRelogin "1" to
                // preferences, committing synchronously.
                case 3:
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT)
                            .show();
                    Bundle bundle4=data.getExtras();
                    islogin=bundle4.getString("islogin");
                    Log.d(TAG, "islogin:"+islogin);
                    token=bundle4.getString("token");
                    SharedPreferences mySharedPrefences=getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
                    mySharedPrefences.edit();
                    mySharedPrefences.edit().putString("isRelogin", "1").commit();
                    break;
                // Request code 4 passes the returned comment list to the adapter only when the
                // list is not empty.
                case 4:
                    mLists = (List<Map<String, Object>>) data.getExtras().getSerializable("lists");
                    Log.d(TAG, "mLists:"+mLists);
                    if(mLists.size()!=0){
                        mContentAdapter.setCommentLst(mLists);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
