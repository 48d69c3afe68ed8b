/*
 * Shows a full-screen splash, and three seconds later a Timer task queues two signed Volley GET
 * requests, opens MainActivity and finishes without waiting for either response. getDatas caches
 * the first page of activity entries under "act" with a 7200 lifetime. getData1 caches the first
 * page of the hot list under "find", which FindFragmentTest.onCreateView reads to fill its grid
 * before its own request returns. Both read a saved token from the "Ixvebex" preferences, and
 * treat an empty token as none.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	private SharedPreferences mySharedPrefences;
	private String token;
	private long firstClick;
	/**
	 * Hot-list page size for getData1; getDatas sends a fixed 12 instead.
	 */
	private int CNT = 24;
	private int PAG = 1;
	private ACache mACache;
	/**
	 * Cancelled in onDestroy, so leaving within three seconds does not still open MainActivity.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mACache = ACache.get(this);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.loadingactivity);
		//设置延迟3秒再进入下个界面
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's thread. The requests are only queued here, so their
				// responses may arrive after this activity has finished.
				getDatas();
				getData1();
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				LoadingActivity.this.startActivity(intent);
				LoadingActivity.this.finish();
			}

		}, 3000);

	}

	//拿到推广数据
	public void getDatas() {
		//获取sharedPreference的token
		mySharedPrefences = getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
		token = mySharedPrefences.getString("token", "");
		// An empty stored token becomes null, so the request is signed and built without one.
		if (token.equals("")) {
			token = null;
		}

		String time = String.valueOf(new java.util.Date().getTime());
		// Activity content info

		SignPassUtil.init();
		SignPassUtil.setToken(token);
		SignPassUtil.setTimestamp(time); // Timestamp
		SignPassUtil.addParam("pag", PAG);
		SignPassUtil.addParam("cnt", 12);
		// Half the screen width is both signed and put in the URL path as "w", so the two must
		// match; a 1080 width sends 540.
		SignPassUtil.addParam("width", Utils.getWidth(this) / 2);
		SignPassUtil.getSignature(SignPassUtil.getParams()); // build signature
																// info

		// http请求
		String oldhttpUrl = Utils.append1("http://m.photoapp.example/activities/0/", 12, PAG);
		String newhttpUrl = Utils.append5("https://m.photoapi.example/rest/act/list/", "cnt12/", "pag" + PAG + "/w" + Utils.getWidth(this) / 2, time,
				token, SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println(newhttpUrl);

		// new httpUrl
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				newhttpUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							String errorCode = jsonObject.getString("errorCode");
							// "data" is read before errorCode is checked, so a response without it
							// throws even for a nonzero code, and the exception is only printed.
							JSONObject data = jsonObject.getJSONObject("data");
							if (errorCode.equals("0")) {
								JSONArray jsonArray = data.getJSONArray("list");

								if (jsonArray != null) {
									
									// Stored under "act" with a 7200 lifetime argument, replacing
									// any earlier entry.
									mACache.put("act", jsonArray, 7200);
									System.out.println("jsonArray:"+ jsonArray);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError requestError) {

					}
				});

		// Add to request queue for sending
		App.getHttpQueues().add(request);
	}

	//存放发现时光界面第一页的数据
	public void getData1() {

		//获取sharedPreference的token
		mySharedPrefences = getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
		token = mySharedPrefences.getString("token", "");
		if (token.equals("")) {
			token = null;
		}

		String time = String.valueOf(new java.util.Date().getTime());
		SignPassUtil.init();
		SignPassUtil.setToken(token);
		SignPassUtil.setTimestamp(time); // Timestamp
		SignPassUtil.addParam("pag", PAG);
		SignPassUtil.addParam("cnt", CNT);
		SignPassUtil.getSignature(SignPassUtil.getParams()); // build signature
																// info

		// httpUrl
		String oldhttpUrl = Utils.append1("http://m.photoapp.example/contents/hotlist/", CNT, PAG);
		String newhttpUrl = Utils.append5("https://m.photoapi.example/rest/work/hot/", "pag" + PAG + "/", "cnt" + CNT, time, token,
				SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println(newhttpUrl);

		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				newhttpUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						System.out.println("jsonObject"+jsonObject);
						try {
							String errorCode = jsonObject.getString("errorCode");
							JSONObject data = jsonObject.getJSONObject("data");
							if (errorCode.equals("0")) {
								JSONArray jsonArray = data.getJSONArray("list");
								
								if (jsonArray != null) {
									// Stored under "find" with no lifetime argument.
									mACache.put("find", jsonArray);
								}
					
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError requestError) {
						Toast.makeText(LoadingActivity.this, "失败", Toast.LENGTH_SHORT).show();
					}
				});

		App.getHttpQueues().add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired across onResume and onPause.
		MobclickAgent.onPageStart("loadingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("loadingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the pending task before the activity is torn down.
		mTimer.cancel();
		super.onDestroy();
	}

}
