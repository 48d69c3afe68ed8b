/*
 * Shows a two-column grid of activity items fetched page by page from a signed JSON endpoint, with
 * pull-to-refresh and load-more at the end of the list. onCreateView wires the views and fills the
 * list from the ACache entry "act" if there is one, then starts a refresh. Refresh and
 * scroll-to-end only post delayed messages to handler, which then calls addrequest or getrequest.
 * getrequest queues a Volley request whose listener appends parsed items to the shared lists field
 * and installs the item click listener. PAG and currentSizes together decide which page is asked
 * for next, and tapping an item marked np asks for a password before opening ActivityShowdetail.
 */
package com.ixvebex.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixvebex.android.adapter.RecylerViewAdapterShow;
import com.ixvebex.android.model.ActSepDataInfo;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ShowDataInfo;
import com.ixvebex.android.utils.ACache;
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

public class ShowFragment extends Fragment {

	private RecylerViewAdapterShow mRecylerViewAdapterShow;
	private AutoLoadRecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Items requested per page, sent as cnt both in the signature parameters and in the URL path.
	 */
	private int CNT = 12;
	/**
	 * Page number for the next request; it is reset to 0 on an empty refresh and moved by
	 * addrequest and handler case 1, which keep it unchanged when the last load added nothing.
	 */
	private int PAG = 1;
	private ShowDataInfo.Show mShow;
	private List<ShowDataInfo.Show> lists;
	private ArrayList<String> listUrl;
	private ArrayList<String> listId;
	private ArrayList<String> listName;
	private ArrayList<String> listmanid;
	private ArrayList<String> listnick;
	private ImageView mSearchImageView;
	private EditText et;
	private Context context;
	private String errorCode;
	private long time;
	/**
	 * lists.size() recorded before the previous request; an equal size now means that request
	 * added no items.
	 */
	private int currentSizes;
	private int currentPags;
	private LoadFinishCallBack mLoadFinisCallBack;
	private String password;
	private List<ActSepDataInfo.ActSep> mDatas;
	private ActSepDataInfo.ActSep mActSep;
	private ACache mACache;
	/**
	 * Created with the thread that constructs the fragment, so delayed messages sent from the
	 * load-more worker thread run there and may touch views; what 0 reloads after a refresh and 1
	 * loads the next page.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:

				mSwipeRefreshLayout.setRefreshing(false);
				mRecylerViewAdapterShow.getLists().clear();
				addrequest();
				break;
			case 1:
				System.out.println("currentSizes:"+currentSizes);
				System.out.println(" lists.size():"+ lists.size());
				System.out.println("currentPags1:"+currentPags);
				System.out.println("PAG:"+ PAG);
				// Example: currentSizes 12 with lists still at 12 means the last page added
				// nothing, so PAG drops and rises back and the same page is requested again; with
				// lists at 24, PAG moves from 2 to 3.
				if(currentSizes == lists.size()){
					PAG--;
				}
				 PAG++;
				currentSizes = lists.size();
				 currentPags = PAG;
				 System.out.println("currentPags:"+currentPags);
				 // getrequest returns lists at once, before its response arrives, so this page's
				 // items are not in the returned list yet.
				 List<ShowDataInfo.Show> request = getrequest(PAG);
				 mRecylerViewAdapterShow.getLists().addAll(request);
				mRecylerViewAdapterShow.setFooterView(0);
				break;
			case 2:
				mSwipeRefreshLayout.setRefreshing(false);
				mRecylerViewAdapterShow.getLists().clear();
				mRecylerViewAdapterShow.setFooterView(0);
			// There is no break above, so case 2 also runs these steps, and case 3 in turn falls
			// through to default.
			case 3:
				mSwipeRefreshLayout.setRefreshing(false);
				mRecylerViewAdapterShow.getLists().clear();
				getrequest(1);

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstaceState) {
		View view = inflate.inflate(R.layout.activity_show, container, false);
		context = getContext();//Show扮演fragment  所以没有this 得用getContext()
		// Must exist before the adapter is built, since the adapter is handed this same list and
		// getCache and getrequest add to it.
		lists = new ArrayList<>();
		mSearchImageView = (ImageView) view.findViewById(R.id.act_search);

		mSearchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivitySerach.class);
				context.startActivity(intent);
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.show_swiperefresh);
		mRecyclerView = (AutoLoadRecyclerView) view
				.findViewById(R.id.recyclerview);
		mRecylerViewAdapterShow = new RecylerViewAdapterShow(lists);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mLoadFinisCallBack = mRecyclerView;
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.main_color));
			
		//缓存
		mACache = ACache.get(context);
		// A cached array under the key "act", if present, is parsed into lists before any network
		// page arrives.
		JSONArray actjson  = mACache.getAsJSONArray("act");
		System.out.println("actJSONArray:"+actjson);
		if(actjson!=null){				
				getCache(actjson);
			}	
		/***** 设置下拉刷新的上拉刷新的上拉加载的监听****/

		SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mRecylerViewAdapterShow.getLists().clear();
				mRecylerViewAdapterShow.notifyDataSetChanged();
				// With the list empty, PAG becomes 0 so the addrequest run by message 0 moves it
				// to page 1.
				if (lists.size() == 0) {
					lists.clear();
					mRecylerViewAdapterShow.notifyDataSetChanged();
					PAG = 0;
				}
				// The actual reload happens 3 seconds later through message 0.
				handler.sendEmptyMessageDelayed(0,3000);
				mRecyclerView.setOnPauseListenerParams(
						ImageLoader.getInstance(), false, true);

			}
		};

		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		// Posted so the spinner is set once the layout is attached; setRefreshing does not call
		// onRefresh, hence the direct call below to load the first page.
		mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				});
		onRefreshListener.onRefresh();

		mRecyclerView
				.addOnScrollListener(new OnRecyclerViewScrollListener<ShowDataInfo.Show>() {

					@Override
					public void onStart() {
						mRecylerViewAdapterShow.setFooterView(R.layout.item_footer);
						// With a header every item sits one position further down, so the scroll
						// target is shifted by one.
						if (mRecylerViewAdapterShow.hasHeader()) {
							mRecyclerView
								.smoothScrollToPosition(mRecylerViewAdapterShow
											.getItemCount() + 1);
						} else {
							mRecyclerView
									.smoothScrollToPosition(mRecylerViewAdapterShow
											.getItemCount());
						}
					}

					@Override
					public void onLoadMore() {
						// Waits 3 seconds off the main thread before onFinish, and onFinish delays
						// message 1 another 3 seconds, so a page load starts about 6 seconds after
						// the end is reached.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									onFinish(lists);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}


				@Override
					public void onFinish(List<ShowDataInfo.Show> list) {
						handler.sendEmptyMessageDelayed(1,3000);
				
						setLoadingMore(false);
					}

				});

		// Two columns; getrequest asks for images at half the width from Utils.getWidth to match
		// them.
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
		mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		// 设置Adapter

		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(mRecylerViewAdapterShow);

		return view;
	}

	/**
	 * Chooses the page for a refresh and requests it: if the previous request added nothing, the
	 * list is non-empty and PAG is above 2, PAG is held; otherwise it advances by one. Example:
	 * after a refresh PAG is 0 and lists is empty, so page 1 is requested.
	 */
	public void addrequest() {
		System.out.println("currentSizes:"+currentSizes);
		System.out.println(" lists.size():"+ lists.size());
		
		if(currentSizes == lists.size() && lists.size()!=0)
		 {		
			if(PAG>2)
			{PAG--;}
		}
		PAG++;
		currentSizes = lists.size();
	
	 List<ShowDataInfo.Show> request = getrequest(PAG);
	 mRecylerViewAdapterShow.getLists().addAll(request);
	 mRecylerViewAdapterShow.notifyDataSetChanged();
	 
	}
		/**
		 * Builds the signed request for the given page and queues it, returning the shared lists
		 * immediately; the response listener later appends the page's items to it. The parameter
		 * shadows the PAG field.
		 */
		public List<ShowDataInfo.Show>	getrequest(int PAG)	{
		
		
		String timestamp = String.valueOf(new Date().getTime());
		// 1.初始化
		SignPassUtil.init();
		SignPassUtil.setToken(null);

		// 2.添加时间戳
		SignPassUtil.setTimestamp(timestamp);

		// 4.对请求的参数进行遍历处理
		SignPassUtil.addParam("pag", PAG);
		SignPassUtil.addParam("cnt", CNT);
		SignPassUtil.addParam("width", Utils.getWidth(context) / 2);
 

		// 5.获取一个最终的字符串
		SignPassUtil.getSignature(SignPassUtil.getParams());

		Utils.append1(
				"http://m.photo-site.example/activities/0/", CNT, PAG);
		// The URL repeats cnt, pag and the width in its path and carries the same timestamp and
		// the signature computed from those parameters.
		String httpurl1 = Utils.append5(
				"http://m.photo-api.example/rest/act/list/", "cnt" + CNT + "/", "pag"
						+ PAG + "/w" + Utils.getWidth(context) / 2,
						timestamp, null, SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println("httpurl1:" + httpurl1);

		// 请求数据
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, httpurl1, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject mjsonObject) {

						try {
							String errorCode = mjsonObject.getString("errorCode");
							System.out
									.println("jsonObject:" + mjsonObject);
							// Only errorCode "0" is parsed; any other code leaves the list
							// unchanged and shows nothing.
							if (errorCode.equals("0")) {
								JSONArray jsonArray = mjsonObject
										.getJSONObject("data").getJSONArray(
												"list");
								// An empty page shows a "no more" toast and adds nothing.
								if(jsonArray.length()==0){
								     
									Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
								}
								for (int i = 0; i < jsonArray.length(); i++) {

									mShow = new ShowDataInfo.Show();
									JSONObject jsonObject1 = jsonArray
											.getJSONObject(i);
									mShow.setId(jsonObject1.getString("id"));
									mShow.setCoverUrl(jsonObject1
											.getString("coverUrl"));
									mShow.setAdate(jsonObject1
											.getString("adateDot"));
									mShow.setTitle(jsonObject1
											.getString("title"));
									
									String s1 = jsonObject1
											.getString("city");
									// Strips the text null and the province name from the city;
									// the longer 浙江省 is removed before 浙江 so that a lone 省 is not
									// left behind.
									String s2 = s1.replaceAll("null", "");
									String s3 = s2.replaceAll("浙江省", "");
								    String s4 = s3.replaceAll("浙江", "");
									mShow.setCity(s4);
									mShow.setNp(jsonObject1
											.getBoolean("np"));
									lists.add(mShow);
								}
								// The adapter shares lists, so the parsed items are already in it.
								// It is refreshed and the click listener installed after every page.
								mRecylerViewAdapterShow.notifyDataSetChanged();
								
								mRecylerViewAdapterShow
										.setOnItemClickLitener(new RecylerViewAdapterShow.OnItemClickLitener() {
											
											@Override
											public void onItemclick(View view, final int postion) {
												
												// np marks items that need a password; the dialog
												// opens the detail screen only when the entry is
												// non-empty and passes Utils.IsPassword, and
												// otherwise stays open.
												if (lists.get(postion).getNp()) {

													final AlertDialog builder = new AlertDialog.Builder(
															context).create();
													View view1 = LayoutInflater
															.from(context)
															.inflate(
																	R.layout.dialog_act,
																	null);
													TextView btn = (TextView) view1
															.findViewById(R.id.btn_sure);
													TextView cancle = (TextView) view1
															.findViewById(R.id.btn_cancle);

													et = (EditText) view1
															.findViewById(R.id.et_password);
													cancle.setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															builder.cancel();

														}
													});

													btn.setOnClickListener(new View.OnClickListener() {
														// 判断密码是否正确

														@Override
														public void onClick(View v) {
															password = et.getText().toString();																
															if (!password.equals("")&&
																			Utils.IsPassword(password)) {
																Intent intent = new Intent(
																		context,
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
												else {
													// Items without np still pass the password field,
													// which holds the text from the last press of
													// confirm in any dialog, or null if there was none.
													Intent intent = new Intent(
															context,
															ActivityShowdetail.class);
													intent.putExtra("password",
															password);
													intent.putExtra("activityid", lists.get(postion).getId());
													intent.putExtra("postion", postion);
													startActivity(intent);

												}
												
											}
										});
								
							}

						} catch (JSONException e) {
							// A missing or mistyped field stops parsing here; items added before
							// it stay in lists and the adapter is not notified.
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						// Failures only show a toast; lists is unchanged, so the next load sees no
						// growth and repeats the page (in addrequest only once PAG is above 2).
						Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
		jsonObjectRequest.setTag("hotlist");
		// 6.设置请求队列
		App.getHttpQueues().add(jsonObjectRequest);

		return lists;
	}
	
	/**
	 * Fills lists from the cached array with the same field mapping as the network response,
	 * skipping any entry that fails to parse, and installs the same click behaviour as getrequest.
	 * It runs before setAdapter in onCreateView.
	 */
	public void getCache(JSONArray actjson){
		for (int i = 0; i < actjson.length(); i++) {
			mShow = new ShowDataInfo.Show();

			try {
				JSONObject jsonObject1 = actjson.getJSONObject(i);
				mShow.setId(jsonObject1.getString("id"));
				mShow.setCoverUrl(jsonObject1.getString("coverUrl"));
				mShow.setAdate(jsonObject1.getString("adateDot"));

				mShow.setTitle(jsonObject1.getString("title"));
				mShow.setNp(jsonObject1.getBoolean("np"));

				String s1 = jsonObject1.getString("city");
				String s2 = s1.replaceAll("null", "");
				String s3 = s2.replaceAll("浙江省", "");
			    String s4 = s3.replaceAll("浙江", "");
				System.out.println("s1:"+s4);
				mShow.setCity(s4);

				lists.add(mShow);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The listener is installed on each pass, even when that entry failed to parse.
			mRecylerViewAdapterShow
					.setOnItemClickLitener(new RecylerViewAdapterShow.OnItemClickLitener() {

						@Override
						public void onItemclick(View view, final int postion) {
							if (lists.get(postion).getNp()) {

								final AlertDialog builder = new AlertDialog.Builder(
										context).create();
								View view1 = LayoutInflater
										.from(context)
										.inflate(
												R.layout.dialog_act,
												null);
								TextView btn = (TextView) view1
										.findViewById(R.id.btn_sure);
								TextView cancle = (TextView) view1
										.findViewById(R.id.btn_cancle);

								et = (EditText) view1
										.findViewById(R.id.et_password);
								cancle.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										builder.cancel();

									}
								});

								btn.setOnClickListener(new View.OnClickListener() {
									// 判断密码是否正确

									@Override
									public void onClick(View v) {
										  password = et
												.getText().toString();																
										if (!password.equals("")&&
														Utils.IsPassword(password)) {
											Intent intent = new Intent(
													context,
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
							else {
								Intent intent = new Intent(
										context,
										ActivityShowdetail.class);
								intent.putExtra("password",
										password);
								intent.putExtra("activityid", lists.get(postion).getId());
								intent.putExtra("postion", postion);
								startActivity(intent);

							}
							
						}
					});

		}
	}

	@Override
	public void onDestroyView() {
		// Drops pending delayed refresh and load messages so none of them runs against destroyed
		// views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
}
