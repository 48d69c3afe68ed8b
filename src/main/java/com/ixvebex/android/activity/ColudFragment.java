/*
 * Shows albums in a two-column grid and loads them page by page from a signed REST endpoint
 * through the app's shared Volley queue. Pull-to-refresh and the first display clear the data, set
 * the page to 0, and after a delay run addrequest, which picks the next page and calls getrequest.
 * Scrolling to the end shows a footer and, after two delays, sends message 1 to the handler, which
 * runs the same page step for the next page. getrequest returns the shared lists at once, and the
 * Volley response callback fills that list later. Tapping an item opens the detail screen, first
 * asking for a password when the album has a cipher.
 */
package com.ixvebex.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapterColud;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ColudDataInfo;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.OnRecyclerViewScrollListener;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColudFragment extends Fragment {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private AutoLoadRecyclerView mRecyclerView;
	private RecylerViewAdapterColud mRecylerViewAdapter;
	private List<ColudDataInfo.Could> lists;
	private Context context;
	private ImageView mSearchImageView;
	private EditText et; // 输入活动密码
	private String password;
	private ColudDataInfo.Could mCould;
	private LoadFinishCallBack mLoadFinisCallBack;
	private SharedPreferences mySharedPrefences;
	private int currentSizes; // 上次请求时集合的大小
	private int CNT = 12; // 每页请求的数量
	/**
	 * Page number sent as "pag". A refresh sets it to 0, so the first page step makes it 1.
	 */
	private int PAG = 1;

	/**
	 * Built on the thread that creates the fragment, so the work for message 0 (refresh) and
	 * message 1 (load more) runs there even when the message is sent from the background loader
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mSwipeRefreshLayout.setRefreshing(false);
				mRecylerViewAdapter.getLists().clear();
				addrequest();
				break;
			case 1:
				System.out.println("currentSizes:" + currentSizes);
				System.out.println(" lists.size():" + lists.size());
				// If the last request added nothing (the size equals the size recorded before it)
				// and the list is not empty, the page is not advanced, so the same page is asked
				// for again. For example, with 12 loaded and currentSizes 12, PAG stays at 2. With
				// currentSizes 0 and 12 loaded, PAG goes from 1 to 2.
				if (currentSizes == lists.size() && lists.size() != 0) {
					PAG = PAG - 1;
				}
				PAG = PAG + 1;
				currentSizes = lists.size();
				List<ColudDataInfo.Could> list = getrequest(PAG);
				mRecylerViewAdapter.getLists().addAll(list);
				mRecylerViewAdapter.notifyDataSetChanged();
				// Passes 0 instead of the footer layout id set in onStart, once the new page has
				// been requested.
				mRecylerViewAdapter.setFooterView(0);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstaceState) {
		View view = inflate.inflate(R.layout.colud_fragment, container, false);
		lists = new ArrayList<ColudDataInfo.Could>();
		context = getContext();
		// Gives the stored "token" and "proId" that getrequest signs into each request URL.
		mySharedPrefences = context.getSharedPreferences("Ixvebex",Context.MODE_PRIVATE);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.show_swiperefresh);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.main_color));
		mRecyclerView = (AutoLoadRecyclerView) view
				.findViewById(R.id.recyclerview);
		mRecylerViewAdapter = new RecylerViewAdapterColud(lists);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mLoadFinisCallBack = mRecyclerView;
		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The adapter's list and the fragment's lists are cleared separately. The page is
				// then reset, so the delayed message 0 starts again from page 1.
				mRecylerViewAdapter.getLists().clear();
				mRecylerViewAdapter.notifyDataSetChanged();
				lists.clear();
				mRecylerViewAdapter.notifyDataSetChanged();
				PAG = 0;
				handler.sendEmptyMessageDelayed(0, 3000);
				mRecyclerView.setOnPauseListenerParams(
						ImageLoader.getInstance(), false, true); // 得到listview的滚动情况，暂停加载图片
			}
		};
		mSwipeRefreshLayout.setOnRefreshListener(listener);
		// Posted so the spinner is switched on after the layout has been attached. The direct
		// onRefresh call below then starts the first load, because the listener does not fire for
		// a refresh started in code.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		listener.onRefresh();

		// 加载更多布局
		mRecyclerView
				.addOnScrollListener(new OnRecyclerViewScrollListener<ColudDataInfo.Could>() {
					@Override
					public void onStart() {
						// Shows the footer, then scrolls to the last adapter position. That
						// position is one further when the adapter has a header.
						mRecylerViewAdapter.setFooterView(R.layout.item_footer);
						if (mRecylerViewAdapter.hasHeader()) {
							mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
						} else {
							mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
						}

					}

					@Override
					public void onLoadMore() {
						// Sleeps off the main thread for 3 seconds. onFinish then only sends a
						// delayed message, so the list and views are changed on the handler's
						// thread, about 6 seconds after the scroll.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									onFinish(lists); // 联网请求数据
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

					@Override
					public void onFinish(List<ColudDataInfo.Could> list) {
						handler.sendEmptyMessageDelayed(1, 3000);
						setLoadingMore(false);
					}
				});

		GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
		mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL); // 纵向两列的网格布局
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(mRecylerViewAdapter);
		return view;
	}

	public void addrequest() {
		// Posts to the main looper so the page step and adapter update run on the UI thread,
		// whichever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("currentSizes:" + currentSizes);
				System.out.println(" lists.size():" + lists.size());
				// The same page step as message 1: the page number does not move when the previous
				// request added no items.
				if (currentSizes == lists.size() && lists.size() != 0) {
					PAG = PAG - 1;
				}
				PAG = PAG + 1;
				currentSizes = lists.size();
				List<ColudDataInfo.Could> list = getrequest(PAG);
				mRecylerViewAdapter.getLists().addAll(list);
				mRecylerViewAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns the shared lists straight after queuing the request, before any response has
	 * arrived. The items for this page are added to lists later, in onResponse.
	 */
	public List<ColudDataInfo.Could> getrequest(int PAG) {
		String url;
		String token = mySharedPrefences.getString("token", "");
		// An empty stored token is sent as the literal text "null", both in the signature and in
		// the URL.
		if (token.equals("")) {
			token = "null";
		}
		// SignPassUtil is reset, then given the timestamp, token and the pag, cnt and proId params
		// before the signature is computed. The signature computed in the append5 call below is
		// the one that goes into the URL.
		SignPassUtil.init();
		// A millisecond epoch timestamp, used in the signature and also put in the URL.
		String timestamp = String.valueOf(new Date().getTime());
		SignPassUtil.setTimestamp(timestamp);
		SignPassUtil.setToken(token);
		int proid = mySharedPrefences.getInt("proId", 0);
		SignPassUtil.addParam("pag", PAG);
		SignPassUtil.addParam("cnt", CNT);
		SignPassUtil.addParam("proId", proid);
		SignPassUtil.getSignature(SignPassUtil.getParams());
		String url2 = "http://m.photoalbum.example/pro/albums/";
		Utils.append3(url2,mySharedPrefences.getInt("proId", 0),PAG,CNT);
		String url1 = "https://m.albumrest.example/rest/album/";
		url = Utils.append5(url1,"pag" + PAG + "/cnt" + CNT + "/","pg" + proid,timestamp,token,
				SignPassUtil.getSignature(SignPassUtil.getParams()));
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						System.out.println("jsonObject:" + jsonObject);
						try {
							// Items are parsed only when errorCode is "0". Any other code leaves
							// the list unchanged and shows nothing. A missing key throws
							// JSONException, which is only printed.
							if (jsonObject.getString("errorCode").equals("0")) {
								JSONArray jsonArray = jsonObject.
										getJSONObject("data").getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									mCould = new ColudDataInfo.Could();
									JSONObject jsonObject1 = jsonArray
											.getJSONObject(i);
									System.out.println("jsonObject1.getString(\"title\"):"
											+ jsonObject1.getString("title"));
									System.out.println("jsonObject1.getString(\"coverUrl\"):"
											+ jsonObject1.getString("coverUrl"));
									mCould.setId(jsonObject1.getString("id"));
									mCould.setTitle(jsonObject1
											.getString("title"));
									mCould.setCoverUrl(jsonObject1
											.getString("coverUrl"));
									mCould.setCipher(jsonObject1
											.getString("cipher"));
									lists.add(mCould);
								}
								// The click listener is set again after each successful page.
								// Clicks read lists by adapter position, so lists has to stay in
								// the same order as what the adapter shows.
								mRecylerViewAdapter.getLists().addAll(lists);
								mRecylerViewAdapter.notifyDataSetChanged();
								mRecylerViewAdapter
										.setOnItemClickLitener(new RecylerViewAdapterColud.OnItemClickLitener() {
											@Override
											public void onItemclick(View view, int postion) {
												// An album with an empty cipher opens directly, with
												// its id and position as extras.
												if (lists.get(postion).getCipher().equals("")) {
													Intent intent = new Intent(context, ActivityShowdetail.class);
													intent.putExtra("activityid", lists.get(postion).getId());
													intent.putExtra("postion", postion);
													context.startActivity(intent);
												} else { // 密码对话框
													final AlertDialog builder = new AlertDialog.Builder(context).
																							create();
													View view1 = LayoutInflater.from(context).
															inflate(R.layout.dialog_act, null);
													TextView btn = (TextView) view1.
															findViewById(R.id.btn_sure);
													TextView cancle = (TextView) view1.
																		findViewById(R.id.btn_cancle);
													et = (EditText) view1.findViewById(R.id.et_password);
													cancle.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															builder.cancel();
														}
													});
													btn.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															password = et.getText().toString();
															// The dialog stays open when the input is empty or
															// fails Utils.IsPassword. The password is not
															// checked against the cipher here; it is passed on
															// to the detail screen.
															if (!password.equals("") &&
																	Utils.IsPassword(password)) {
																Intent intent = new Intent(context,
																		ActivityShowdetail.class);
																intent.putExtra("password", password);
																intent.putExtra("activityid", lists.get(postion).getId());
																intent.putExtra("postion", postion);
																startActivity(intent);
																builder.cancel();
															}
														}
													});
													builder.setView(view1);
													builder.show();
												}
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any network or HTTP failure only shows a toast. Lists and the page
						// number are left as they were.
						Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
					}
				});
		// The "colud" tag lets these requests be cancelled together through the queue's
		// cancel-by-tag call.
		request.setTag("colud");
		App.getHttpQueues().add(request);
		App.getHttpQueues().start();
		System.out.println("lists1:" + lists);
		return lists;
	}

	@Override
	public void onDestroyView() {
		// A null token removes every pending message and callback from this handler, so a delayed
		// refresh or load-more does not reach views that have been destroyed. Runnables posted by
		// addrequest go through a separate handler and are not removed here.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
}
