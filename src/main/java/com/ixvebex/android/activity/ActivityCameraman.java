/*
 * Shows one photographer's profile page. It first fills the header from the launching intent's
 * name, avatar URL and subdomain extras. It then sends two signed GET requests: one reply fills
 * the three counters, the other replaces the name, domain and description. The profile reply also
 * starts an AsyncTask that downloads the avatar and sets a blurred copy as the header background.
 * Three tab rows switch one container between three fragments, which are created lazily and then
 * only shown or hidden. onDestroy cancels the tagged requests and the image task.
 */
package com.ixvebex.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCameraman extends FragmentActivity implements View.OnClickListener{
	private static final String TAG = "ActivityCameraman";
	private CanmeramanColudFragment mColudFragment;
	private CameramanProductFragment mProductFragment1;
	private CameramanServiceFragment mServiceFragment;
	private FragmentManager mFragmentManager;
	private LinearLayout mLinearService;
	private TextView mBtnService;
	private ACache mACache;
	private TextView mTextService;
	private TextView mBtnProduct;
	private TextView mTextProduct;
	private TextView mBtnColud;
	private TextView mTextColud;
	private LinearLayout mLinearProduct;
	private LinearLayout mLinearColud;
	private TextView mTextname;
	private LinearLayout back_linear;
	private TextView mDesc;
	private TextView mTitleCenter;
	private CircleImageView mImage;
	/**
	 * Avatar URL from the profile reply; it stays null until that reply arrives, so the print in
	 * onCreate shows null.
	 */
	private String s2;
	private LinearLayout mcameraman_background;
	private SharedPreferences mySharedPrefences;
	private long firstClick;
	private TextView cameraman_domain;
	private TextView mTittlLeft;
	/**
	 * Last image task started, kept so onDestroy can cancel it.
	 */
	private AsyImg mAsyImg;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraman);
		Log.i(TAG, "onCreate called.");
		// Falls back to 0 when the int extra is missing, and that 0 is then used in both request
		// paths.
		int pgid = getIntent().getIntExtra("pgid",0);
		initView();
		mFragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager already holds the fragments, so they are looked up
		// by the tags given in setChioceItem; otherwise it would add a second copy of each.
		if (savedInstanceState != null) {
			mServiceFragment = (CameramanServiceFragment) mFragmentManager.findFragmentByTag("service");
			mProductFragment1 = (CameramanProductFragment) mFragmentManager.findFragmentByTag("product");
			mColudFragment = (CanmeramanColudFragment) mFragmentManager.findFragmentByTag("colud");
		}
		// Both requests run at once, and Volley may deliver their replies on the main thread in
		// either order.
		initData(pgid);
		initData1(pgid);
		// The screen opens on the middle tab (index 1).
		setChioceItem(1);
		System.out.println("s2"+s2);
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
		mTittlLeft.setTypeface(iconfont);
	}
	/**
	 * Fetches the three counters. The signature is built through SignPassUtil's static calls:
	 * init, then timestamp, token, the id param, and finally getSignature, all before the URL is
	 * made.
	 */
	private void initData(int pgid){
		String token = mySharedPrefences.getString("token", "");
		if(token.equals(""))
		{

		}
		Utils.append2("http://m.ixvebex.com/pg/moreInfo/", pgid);
		SignPassUtil.init();
		// Milliseconds since the epoch as text; the same string goes into the signature and the
		// URL, so the two agree.
		String tstr = String.valueOf((new Date()).getTime());
		SignPassUtil.setTimestamp(tstr);
		SignPassUtil.setToken("null");
		SignPassUtil.addParam("id", pgid);
		SignPassUtil.getSignature(SignPassUtil.getParams());

		// For pgid 42 the path part is "pg42/moreInfo", followed by the timestamp, the literal
		// token "null" and the signature.
		String url2 = Utils.append5("http://m.guituu.com/rest/", "pg" + pgid+"/moreInfo",tstr, "null", SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println("url2:"+url2);
		// Method 0 is Volley's GET, with no request body.
		JsonObjectRequest jr1 = new JsonObjectRequest(0, url2,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				System.out.println("jsonObject:"+jsonObject);
				try {
					// getString and getJSONObject throw JSONException when a key is missing; the
					// catch below then leaves the counters unchanged. "data" is read before the
					// code check, so it must be present even in a failed reply.
					String errorCode = jsonObject.getString("errorCode");
					JSONObject data = jsonObject.getJSONObject("data");
					if(errorCode.equals("0")){
						JSONObject obj = data.getJSONObject("obj");
						mTextService.setText(obj.getString("servNum"));
						mTextProduct.setText(obj.getString("workNum"));
						mTextColud.setText(obj.getString("albumNum"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			// Network errors show a toast; the views keep whatever they showed before.
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(ActivityCameraman.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		// The tag lets onDestroy cancel this screen's requests.
		jr1.setTag(this);
		App.getHttpQueues().add(jr1);
	}


	/**
	 * Takes an index from 0 to 2. Any other value hides every fragment and shows none. Each
	 * fragment is added only once; later calls only hide or show it, so its state is kept between
	 * tab switches.
	 */
	public void setChioceItem(int index){
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// 隐藏所有fragment
		hideFragment(fragmentTransaction);
		switch (index) {
			case 0:
				backgroundColor(0);
				if (mServiceFragment == null) {
					mServiceFragment = new CameramanServiceFragment();
					// The tag is what onCreate uses to find this fragment again after recreation.
					fragmentTransaction.add(R.id.fragment, mServiceFragment, "service");
				}
				fragmentTransaction.show(mServiceFragment);
				break;
			case 1:
				backgroundColor(1);
				if (mProductFragment1 == null) {
					mProductFragment1 = new CameramanProductFragment();
					fragmentTransaction.add(R.id.fragment, mProductFragment1, "product");
				}
				fragmentTransaction.show(mProductFragment1);
				break;
			case 2:
				backgroundColor(2);
				if (mColudFragment == null) {
					mColudFragment = new CanmeramanColudFragment();
					fragmentTransaction.add(R.id.fragment, mColudFragment, "colud");
				}
				fragmentTransaction.show(mColudFragment);
				break;
		}
		// commit is carried out asynchronously on the main thread, not right away.
		fragmentTransaction.commit();
	}
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (mServiceFragment != null) {
			fragmentTransaction.hide(mServiceFragment);
		}
		if (mProductFragment1 != null) {
			fragmentTransaction.hide(mProductFragment1);
		}
		if (mColudFragment != null) {
			fragmentTransaction.hide(mColudFragment);
		}
	}
	/**
	 * Must run before initData and initData1, because it sets up the preferences, the cache and
	 * the views that their callbacks write to.
	 */
	private void initView() {
		mySharedPrefences = getSharedPreferences("Ixvebex", MODE_PRIVATE);
		mACache = ACache.get(this);
		Intent intent = this.getIntent();
		intent.getStringExtra("pgid");
		String url = intent.getStringExtra("url");
		String sub = intent.getStringExtra("sub");
		String title = intent.getStringExtra("title");
		System.out.println("title"+title);
		mDesc = (TextView) findViewById(R.id.desc);
		cameraman_domain = (TextView) findViewById(R.id.cameraman_domain);
		mTextname = (TextView) findViewById(R.id.cameraman_nick);
		mImage = (CircleImageView) findViewById(R.id.cameraman_headimg);
		back_linear = (LinearLayout) findViewById(R.id.back_linear);
		mBtnService = (TextView) findViewById(R.id.btn_service);
		mBtnProduct = (TextView) findViewById(R.id.btn_product);
		mBtnColud = (TextView) findViewById(R.id.btn_colud);
		mTextService = (TextView) findViewById(R.id.text_service);
		mTextProduct = (TextView) findViewById(R.id.text_product);
		mTextColud = (TextView) findViewById(R.id.text_colud);
		mcameraman_background = (LinearLayout) findViewById(R.id.cameraman_background);
		mLinearService = (LinearLayout) findViewById(R.id.photo_service);
		mLinearProduct = (LinearLayout) findViewById(R.id.photo_product);
		mLinearColud = (LinearLayout) findViewById(R.id.photo_could);
		mLinearService.setOnClickListener(this);
		mLinearProduct.setOnClickListener(this);
		mLinearColud.setOnClickListener(this);
		back_linear.setOnClickListener(this);
		mTitleCenter = (TextView) findViewById(R.id.title_textView);
		mTittlLeft = (TextView) findViewById(R.id.title_image);

		// Placeholder from the intent until the profile reply arrives; a missing "sub" extra shows
		// as "null.ixvebex.com".
		cameraman_domain.setText(sub+".ixvebex.com");
		mTextname.setText(title);

		mTitleCenter.setText("\u5594\u56fe\u6444\u5f71\u5e08");

		mTittlLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCameraman.this.finish();
			}
		});
		// Shows the intent's avatar right away with the shared display options; the profile reply
		// later replaces it.
		ImageLoader.getInstance().displayImage(url, mImage, App.mOptions);
	}
	@Override
	public void onClick(View v) {
		// The back row closes the screen, and the three tab rows map to indexes 0, 1 and 2.
		switch (v.getId()) {
			case R.id.back_linear:
				finish();
				break;
			case R.id.photo_service:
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
	 * Highlights the chosen tab: its counter and label get main_color, while the other counters
	 * get main_font and the other labels get backcolor1. Any index other than 0 to 2 changes
	 * nothing.
	 */
	public void backgroundColor(int index){
		if (index == 0) {
			mTextService.setTextColor(getResources().getColor(R.color.main_color));
			mTextProduct.setTextColor(getResources().getColor(R.color.main_font));
			mTextColud.setTextColor(getResources().getColor(R.color.main_font));
			mBtnService.setTextColor(getResources().getColor(R.color.main_color));
			mBtnProduct.setTextColor(getResources().getColor(R.color.backcolor1));
			mBtnColud.setTextColor(getResources().getColor(R.color.backcolor1));
		}else if(index == 1){
			mTextProduct.setTextColor(getResources().getColor(R.color.main_color));
			mTextService.setTextColor(getResources().getColor(R.color.main_font));
			mTextColud.setTextColor(getResources().getColor(R.color.main_font));
			mBtnProduct.setTextColor(getResources().getColor(R.color.main_color));
			mBtnService.setTextColor(getResources().getColor(R.color.backcolor1));
			mBtnColud.setTextColor(getResources().getColor(R.color.backcolor1));
		}else if(index == 2){
			mTextColud.setTextColor(getResources().getColor(R.color.main_color));
			mTextProduct.setTextColor(getResources().getColor(R.color.main_font));
			mTextService.setTextColor(getResources().getColor(R.color.main_font));
			mBtnColud.setTextColor(getResources().getColor(R.color.main_color));
			mBtnProduct.setTextColor(getResources().getColor(R.color.backcolor1));
			mBtnService.setTextColor(getResources().getColor(R.color.backcolor1));
		}
	}
	/**
	 * Fetches the profile itself, signed the same way as initData but with the path "pg<id>".
	 */
	private void initData1(int pgid){
		String token = mySharedPrefences.getString("token", "");
		if(token.equals(""))
		{

		}
		SignPassUtil.init();
		String tstr = String.valueOf((new Date()).getTime());
		SignPassUtil.setTimestamp(tstr);
		SignPassUtil.setToken("null");
		SignPassUtil.addParam("id", pgid);
		SignPassUtil.getSignature(SignPassUtil.getParams());

		String url2 = Utils.append5("http://m.guituu.com/rest/", "pg" + pgid,tstr, "null", SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println("url2:"+url2);
		JsonObjectRequest jr = new JsonObjectRequest(0, url2,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				System.out.println("jsonObject"+jsonObject);
				try {
					// A non-zero code shows a toast and keeps the name and domain from the intent.
					if (!jsonObject.getString("errorCode").equals("0")) {
						Toast.makeText(ActivityCameraman.this, "加载失败", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject data = jsonObject.getJSONObject("data");
					mTextname.setText(data.getString("name"));
					// For sub "abc" the view shows "abc.ixvebex.com".
					cameraman_domain.setText(data.getString("sub")+".ixvebex.com");
					mDesc.setText(data.getString("dsc"));
					s2 = data.getString("url");
					System.out.println("s2"+s2);
					// Stores the name now shown in the cache under the key "name".
					mACache.put("name",mTextname.getText().toString());
					// Loads the avatar from the reply's URL without App.mOptions.
					ImageLoader.getInstance().displayImage(data.getString("url"), mImage);
					AsyImg asyimg = new AsyImg();
					mAsyImg = asyimg;
					asyimg.execute(s2);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(ActivityCameraman.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		jr.setTag(this);
		App.getHttpQueues().add(jr);
	}
	/**
	 * Fetches the image bytes off the main thread and decodes them. onPostExecute then runs on the
	 * main thread and sets the blurred bitmap as the header background.
	 */
	public class AsyImg extends AsyncTask<String, String, Bitmap>{
		@Override
		protected Bitmap doInBackground(String... params) {
			System.out.println("params:"+params[0]);
			byte[] data = BitMapUtil.getImage(params[0]);
			// decodeByteArray returns null when the bytes are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Passes the radius 60 to Utils.fastblur and wraps the result as the header
			// background.
			mcameraman_background.setBackgroundDrawable(new BitmapDrawable(Utils.fastblur(ActivityCameraman.this, result, 60)));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity in initData and initData1, so their
		// callbacks do not reach a destroyed screen.
		App.getHttpQueues().cancelAll(this);
		if (mAsyImg != null) {
			// Once an AsyncTask is cancelled, onPostExecute is not called, so a destroyed layout
			// never gets the background.
			mAsyImg.cancel(true);
		}
		Log.i(TAG, "onDestory called.");
	}
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls in onResume and onPause are paired, so each visible period
		// is counted.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
