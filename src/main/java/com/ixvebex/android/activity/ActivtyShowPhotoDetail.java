/*
 * Shows an album's photos in a swipeable pager and fetches further pages of 24 as the user nears
 * the end. onCreate takes the album ids, password, start position, page index and already-loaded
 * list from the intent, gives that list to ShowContentAdapter and jumps to the start position
 * after layout. onPageSelected calls getRequest when few items remain; getRequest signs a GET,
 * appends parsed ImageDetailInfo entries to mAllItems and advances mCurPageIndex, with mLoading
 * guarding against overlapping requests. The back key and the title icon both return the last
 * slide position and the adapter's list as the result. onActivityResult takes login results and
 * comment lists from screens opened from here.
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
import com.ixvebex.android.adapter.ShowContentAdapter;
import com.ixvebex.android.model.App;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看照片
 */

public class ActivtyShowPhotoDetail extends Activity implements View.OnClickListener {
	private static final String TAG = "ActivtyShowPhotoDetail";
	private ShowContentAdapter mContentAdapter;
	private LinearLayout back_linearlayout;
	private TextView mTitleCenter;
	private TextView mTittlLeft;
	private ViewPager mViewPager;
	// 当前被选中位置
	private int mCurPostion;
	// 当前活动id
	private String actid;
	// 当前专辑id
	private String speid;
	// 查看照片密码
	private String password;
	// 滑动位置
	private int mCurSlidePos;
	//登录状态
	private String islogin;
	//表示当前加载第几页
	private int mCurPageIndex;
	//是否正在加载下一页
	private boolean mLoading;
	//评论接口传来的数据
	private List<Map<String, Object>> mLists = new ArrayList<Map<String, Object>>();
	//token
	private String token;
    /**
     * Replaced in onCreate by the list object from the intent. Later pages are appended to that
     * object and passed to the adapter again.
     */
    List<ImageDetailInfo> mAllItems=new ArrayList<ImageDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iamgeviewpager);
		Intent intent = getIntent();
		actid = intent.getStringExtra("actid");
		speid = intent.getStringExtra("speid");
		password = intent.getStringExtra("password");
		Log.d("test","actid1"+actid);
		Log.d("test","speid1"+speid);
        // Must run before the adapter is used below. islogin and token are still null when
        // initView creates the adapter.
        initView();
		// Clears the initial empty list, before the intent's list replaces it.
		mAllItems.clear();
		mContentAdapter.notifyDataSetChanged();
		//初始位置
		mCurPostion = intent.getIntExtra("postion", 0);
		//当前加载第几页
		mCurPageIndex = intent.getIntExtra("PAG", 0)+1;
		//所有数据
		mAllItems = (List<ImageDetailInfo>) intent.getSerializableExtra("lists");
		Log.d("test","mCurPostion:"+mCurPostion);
		Log.d("test","mAllItems:"+mAllItems);
		Log.d("test","mCurPageIndexaaaaaaaaaaaaaaaaaa:"+mCurPageIndex);
		if (mCurPostion >= 0 && mCurPostion < mAllItems.size()) {
			Log.d("test","mAllItems.get(mCurPostion).imageurl:"+mAllItems.get(mCurPostion).imageurl);
		}
		//设置字体
		Typeface iconfont = Typeface
				.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
		mTittlLeft.setTypeface(iconfont);
		mViewPager.addOnPageChangeListener(mOnPagerChangeLsn);
		mViewPager.setAdapter(mContentAdapter);
		mContentAdapter.setContentItemLst(mAllItems);
		// Posted so that setCurrentItem runs after the adapter and its list are set, once the
		// current message is handled.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mViewPager.setCurrentItem(mCurPostion);
			}
		});
		// With nothing passed in, the first page is fetched at once.
		if(mAllItems.size()==0){
			Log.d("test","mCurPageIndex1:"+mCurPageIndex);
			getRequest(actid, speid, mCurPageIndex);
		}

	}
	//点返回键返回数据
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the position and list as the result and finishes; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("pos", mCurSlidePos);
			Log.d(TAG,"" + mContentAdapter.getContentItemLst());
			intent.putExtra("lists", (Serializable) mContentAdapter
					.getContentItemLst());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initView() {
		back_linearlayout= (LinearLayout) findViewById(R.id.back_linear);
		mTitleCenter = (TextView) findViewById(R.id.title_textView);
		mTittlLeft = (TextView) findViewById(R.id.title_image);
		mTittlLeft.setOnClickListener(this);
		back_linearlayout.setOnClickListener(this);
		mTitleCenter.setText("照片详情");
		mViewPager = (ViewPager) findViewById(R.id.vp);
		mContentAdapter = new ShowContentAdapter(this,islogin,token,actid,speid,password);
		//点击标题左侧图标返回数据
		mTittlLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("pos", mCurSlidePos);
				Log.d(TAG,""  + mContentAdapter
						.getContentItemLst());
				intent.putExtra("lists", (Serializable) mContentAdapter
						.getContentItemLst());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}
	/**
	 * Only back_linearlayout still reaches this handler, and clicks on it do nothing.
	 */
	@Override
	public void onClick(View v) {

	}
	//ViewPager设置监听器
	ViewPager.OnPageChangeListener mOnPagerChangeLsn = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Log.d("test", "onPageSelected " + position);
			Log.d("test", " mAllItems.size() " + mAllItems.size());
			// Stored so the back key and the title icon can return the last viewed page.
			mCurSlidePos = position;

			//接近列表末尾时加载下一页
			Log.d("test","mCurPageIndex2:"+mCurPageIndex);
              // A fetch starts when the selected position is among the last 11 items. With 24
              // items, positions 13 to 23 trigger it, and mLoading blocks a second request until
              // the first answers.
              if(position>mAllItems.size()-12 && !mLoading){
				  getRequest(actid, speid, mCurPageIndex);
			  }
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	//将获得的返回值设置到adapter中的评论
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 3 both take islogin and token from the result. Code 3 also stores isRelogin
		// "1" in preferences, and code 4 carries a comment list.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
				case 1:
					Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
					Bundle bundle=data.getExtras();
					islogin=bundle.getString("islogin");
					Log.d(TAG,"islogin:"+islogin);
					token=bundle.getString("token");
					mContentAdapter.notifyDataSetChanged();
					break;
				case 3:
					Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
					Bundle bundle1=data.getExtras();
					islogin=bundle1.getString("islogin");
					Log.d(TAG,"islogin:"+islogin);
					token=bundle1.getString("token");
					SharedPreferences mySharedPrefences = getSharedPreferences("Ixvebex", MODE_PRIVATE);
					mySharedPrefences.edit();
					mySharedPrefences.edit().putString("isRelogin", "1").commit();
					break;
				case 4:
					mLists = (List<Map<String, Object>>) data.getExtras().getSerializable("lists");
					Log.d(TAG,"mLists:"+mLists);
					// 判断评论列表是否为空
					if (mLists.size() != 0) {
						mContentAdapter.setCommentLst(mLists);
					}
					break;
				default:
					break;
			}
		}
	}



	//获取照片详情请求
	public void getRequest(String activityid, String sepid, int PAG) {
		System.out.println("PAG"+PAG);
		System.out.print("CNT24");
		// Set before the request is queued and cleared in both callbacks.
		mLoading = true;
		String pwd;
		// A null password is sent as "0" in both the signed params and the URL.
		if (password == null) {
			pwd = "0";
		} else {
			pwd = password;
		}
		SignPassUtil.init();
		//获取系统时间
		String data = String.valueOf(new Date().getTime());
		SignPassUtil.setTimestamp(data);
		SignPassUtil.setToken(null);
		SignPassUtil.addParam("actId", activityid);
		SignPassUtil.addParam("sepId", sepid);
		SignPassUtil.addParam("cnt", 24);
		SignPassUtil.addParam("pag", PAG);
		SignPassUtil.addParam("password", pwd);
		SignPassUtil.addParam("width", Utils.getWidth(this));
		SignPassUtil.getSignature(SignPassUtil.getParams());
		// The path segments cnt24 and pagN match the signed cnt 24 and pag params.
		String url2 = Utils.append5(
				"https://m.photos.example/rest/act" + activityid + "/sep" + sepid
						+ "/photos/", "cnt24/pag" + PAG + "/", "pwd" + pwd
						+ "/w" + Utils.getWidth(this), data, null,
				SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println("url2:"+url2);
		JsonObjectRequest request =new JsonObjectRequest(Request.Method.GET,url2,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				System.out.println(jsonObject);

				List<ImageDetailInfo> imageDetailInfos=new ArrayList<ImageDetailInfo>();
				// Advances on every response, even a non-zero errorCode or a parse failure. For
				// example, an answer for page 3 leaves mCurPageIndex at 4.
				mCurPageIndex++;
				mLoading = false;
				try {
					String errorCode=jsonObject.getString("errorCode");
					if (errorCode.equals("0")){
						JSONObject jsonObject2=jsonObject.getJSONObject("data");
						//获取照片信息
						JSONArray array =jsonObject2.optJSONArray("list");
						Log.d(TAG, "jsonObject2:" + jsonObject2);
						// An empty page still counts as loaded, since the index was already
						// advanced.
						if(array==null||array.length()==0) {
							Toast.makeText(ActivtyShowPhotoDetail.this,"没有更多了",Toast.LENGTH_SHORT).show();
						}else {
						   // A missing field throws into the catch. Items parsed before it are
						   // dropped, because addAll runs only after the loop.
						   for (int i = 0; i < array.length(); i++) {
							ImageDetailInfo detailInfo = new ImageDetailInfo();
							JSONObject job = array.getJSONObject(i);
							detailInfo.id = job.getInt("id");
							detailInfo.width = job.getInt("width");
							detailInfo.height = job.getInt("height");
							detailInfo.imageurl = job.getString("url");
							detailInfo.like = job.getInt("likeTimes");
							detailInfo.comnum = job.getInt("cmtTimes");
							detailInfo.pgId=job.getInt("pgId");
							detailInfo.isLike=job.getBoolean("isLike");
							Log.d("test", "detailInfo.imageurl:" + detailInfo.imageurl);
							Log.d("test", " detailInfo.id:" + detailInfo.id);
							imageDetailInfos.add(detailInfo);
						}
						mAllItems.addAll(imageDetailInfos);
						mContentAdapter.setContentItemLst(mAllItems);
					}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ActivtyShowPhotoDetail.this,"加载失败",Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network error clears mLoading without advancing the page, so the next swipe
				// near the end asks for the same page again.
				mLoading = false;
				Toast.makeText(ActivtyShowPhotoDetail.this,"加载失败",Toast.LENGTH_SHORT).show();

			}
		});
		App.getHttpQueues().add(request);
	}
}
