/*
 * Shows hot photos in a three-column grid with pull-to-refresh and load-more paging. onCreateView
 * first fills mAllItems from the "find" cache entry. It then triggers a refresh, which posts
 * handler message 2 after three seconds. That message clears everything and fetches page 1 through
 * getrequest. getrequest signs the page parameters, queues a Volley GET, and appends the parsed
 * photos to two parallel lists, lists and mAllItems, when the response arrives. Scrolling to the
 * end posts message 1, which runs addrequest to pick the next page from PAG, currentPags and
 * currentSizes. onActivityResult takes back the item list the detail screen returns.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvebex.android.R;
import com.ixvebex.android.adapter.RecylerViewAdapter2;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.HotDataInfo;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.netreq.PhotomanInfo;
import com.ixvebex.android.pgmanger.PgManger;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.AutoLoadRecyclerView;
import com.ixvebex.android.utils.LoadFinishCallBack;
import com.ixvebex.android.utils.OnRecyclerViewScrollListener;
import com.ixvebex.android.utils.SignPassUtil;
import com.ixvebex.android.utils.Utils;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragmentTest extends Fragment {

	private ImageView mImageView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private AutoLoadRecyclerView mRecyclerView;
	private GridLayoutManager mGridLayoutManager;
	private int lastVisibleItem;
	private Context mContext;
	private LoadFinishCallBack mLoadFinisCallBack;

	private RecylerViewAdapter2 mRecylerViewAdapter;// adapter
	/**
	 * Backs the adapter: getrequest and getCache append to it, handler message 2 clears it, and
	 * onActivityResult replaces the reference.
	 */
	List<ImageDetailInfo> mAllItems = new ArrayList<ImageDetailInfo>();;// item

	/**
	 * HotPhoto entries appended together with mAllItems; addrequest uses its size to see whether
	 * the last page added anything, and the cache click handler indexes into it.
	 */
	private List<HotDataInfo.HotPhoto> lists;
	private HotDataInfo.HotPhoto mHotPhoto;
	private PgManger pgManger;
	/**
	 * Page size, sent as the "cnt" parameter.
	 */
	private int CNT = 24;
	private List<HotDataInfo.HotPhoto> currentlists;
	/**
	 * Page number: onRefresh resets it to 1 and addrequest advances it.
	 */
	private int PAG = 1;
	private ACache mACache;
	private long time;
	/**
	 * Last page number addrequest actually requested, so the same page is not requested twice in a
	 * row.
	 */
	private int currentPags;
	/**
	 * Size of lists at the previous addrequest call, compared against the current size to detect a
	 * page that added nothing.
	 */
	private int currentSizes;
	private boolean mIsLoading = false;

	public FindFragmentTest() {

		Log.d("test", "FindFragment");
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; what 2 clears and reloads,
	 * what 0 only stops the spinner, what 1 loads the next page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages delayed by three seconds can arrive after the view is gone; dropping them
			// keeps the handler from touching released views.
			if (getView() == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				mSwipeRefreshLayout.setRefreshing(false);
				lists.clear();
				mAllItems.clear();
				// Zeroing both trackers makes the next addrequest see a fresh start: with one page
				// of 24 loaded, PAG goes 1 to 2, currentPags 0 differs, so page 2 is fetched.
				currentPags = 0;
				currentSizes = 0;
				mRecylerViewAdapter.notifyDataSetChanged();
				// PAG was set to 1 by onRefresh before this message was posted.
				getrequest(PAG);
				break;

			case 0:
				mSwipeRefreshLayout.setRefreshing(false);
				break;

			case 1:
				// setFooterView(0) removes the loading footer that onStart added.
				addrequest();
				mRecylerViewAdapter.setFooterView(0);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
		View findLayout = inflate.inflate(R.layout.find_fragment, container, false);
		mContext = getActivity();
		lists = new ArrayList<HotDataInfo.HotPhoto>();
		mSwipeRefreshLayout = (SwipeRefreshLayout) findLayout.findViewById(R.id.hot_swiperefresh);
		mRecyclerView = (AutoLoadRecyclerView) findLayout.findViewById(R.id.recyclerview_hot);
		// The adapter holds the same list object that getCache and getrequest append to.
		mRecylerViewAdapter = new RecylerViewAdapter2(mAllItems);
		mRecyclerView.setHasFixedSize(true);

		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mLoadFinisCallBack = mRecyclerView;
		
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

		mACache = ACache.get(mContext);
		// Written by LoadingActivity.getData1; null when absent, so the grid starts empty and
		// waits for the network.
		JSONArray actJSONArray = mACache.getAsJSONArray("find");

		if (actJSONArray != null) {
			getCache(actJSONArray);
		}
		mGridLayoutManager = new GridLayoutManager(mContext, 3);
		mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(mRecylerViewAdapter);
		mRecylerViewAdapter.setList(mAllItems);

		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {

			public void onRefresh() {
				System.out.println("lists.size():" + lists.size());
				// Both branches reset to page 1 and post message 2 after three seconds; the
				// handler does the clearing and the fetch.
				if (lists.size() == 0) {
					mRecylerViewAdapter.notifyDataSetChanged();
					PAG = 1;
					handler.sendEmptyMessageDelayed(2, 3000);
				} else {
					PAG = 1;
					handler.sendEmptyMessageDelayed(2, 3000);
				}
				// 时光图片3列，快速滑动时禁止图片加载，停止时再加载
				mRecyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), false, true);

			}
		};

		mSwipeRefreshLayout.setOnRefreshListener(listener);
		
		//首期加载动画
		mSwipeRefreshLayout.post(new Runnable() {
			
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				
			}
		});
		// setRefreshing(true) does not call the listener, so the first load is started by invoking
		// it directly.
		listener.onRefresh();

		mRecyclerView.addOnScrollListener(new OnRecyclerViewScrollListener<ImageDetailInfo>() {

			@Override
			public void onStart() {
				// Shows the loading footer and scrolls to it; a header shifts the last position by
				// one.
				mRecylerViewAdapter.setFooterView(R.layout.item_footer);
				if (mRecylerViewAdapter.hasHeader()) {// 是否有头部
					mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount() + 1);
				} else {
					mRecyclerView.smoothScrollToPosition(mRecylerViewAdapter.getItemCount());
				}

			}

			@Override
			public void onLoadMore() {
				// The worker only sleeps and calls onFinish, which posts message 1; the page fetch
				// itself runs on the handler's thread about six seconds after the scroll.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							List<ImageDetailInfo> mAllItems = FindFragmentTest.this.mAllItems;
							onFinish(mAllItems);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}).start();

			}

			@Override
			public void onFinish(List<ImageDetailInfo> list) {
				handler.sendEmptyMessageDelayed(1, 3000);
				setLoadingMore(false);
			}

		});

		return findLayout;
	}

	@Override
	public void onDestroyView() {
		// Removes pending refresh and load messages so none fire after the view is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 matches both click handlers; the detail screen returns the position
			// to scroll to and the list under "lists".
			case 1:
				Bundle bundle = data.getExtras();
				int mCurSlidePos = bundle.getInt("pos");
				mRecyclerView.smoothScrollToPosition(mCurSlidePos);
				// Only mAllItems is replaced; lists keeps its current entries.
				mAllItems = (List<ImageDetailInfo>) bundle.getSerializable("lists");
				mRecylerViewAdapter.setList(mAllItems);
				mRecylerViewAdapter.notifyDataSetChanged();
				break;

			}
		}

	}

	@SuppressWarnings("rawtypes")
	public void addrequest() {

		// 在开始加载的时候pag++
		if (currentSizes == lists.size() && PAG > 2) {
			PAG--;
		}
		PAG++;

		currentSizes = lists.size();

		time = System.currentTimeMillis();
		if (currentPags != PAG) {
			Log.d("test", "PAG:" + PAG);
			// getrequest returns mAllItems before its response arrives, so this redraw shows
			// existing items; new ones appear when the response handler notifies.
			List<ImageDetailInfo> list = getrequest(PAG); 
			currentPags = PAG;
			mRecylerViewAdapter.setList(list);
			mRecylerViewAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * The PAG parameter shadows the field. Signing state lives in SignPassUtil: init comes first,
	 * then a null token, the timestamp, pag and cnt, and getSignature reads them through
	 * getParams.
	 */
	public List<ImageDetailInfo> getrequest(int PAG) {

		String time = String.valueOf(new java.util.Date().getTime());

		SignPassUtil.init();
		SignPassUtil.setToken(null);
		SignPassUtil.setTimestamp(time);
		SignPassUtil.addParam("pag", PAG);
		SignPassUtil.addParam("cnt", CNT);
		SignPassUtil.getSignature(SignPassUtil.getParams()); // build signature
																// info

		// httpUrl
		String oldhttpUrl = Utils.append1("http://m.photoapp.example/contents/hotlist/", CNT, PAG);
		// The same timestamp string that was signed goes into the URL together with the signature.
		String newhttpUrl = Utils.append5("http://m.photoapi.example/rest/work/hot/", "pag" + PAG + "/", "cnt" + CNT, time,
				null, SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println("httpurl1:" + newhttpUrl);

		JsonObjectRequest request = new JsonObjectRequest(Method.GET, newhttpUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							List<ImageDetailInfo> imageDetailInfos = new ArrayList<ImageDetailInfo>();
							Map<Integer, PhotomanInfo> photomanInfoMap = new HashMap<Integer, PhotomanInfo>();
							List<HotDataInfo.HotPhoto> hotPhotos = new ArrayList<HotDataInfo.HotPhoto>();
							// Only errorCode "0" is processed; any other code leaves the lists
							// untouched with no message.
							String errorCode = jsonObject.getString("errorCode");
							if (errorCode.equals("0")) {
								JSONObject data = jsonObject.getJSONObject("data");

								JSONArray jsonArray = data.getJSONArray("list");
								if (jsonArray.length() == 0) {
									// An empty page shows a no-more-items toast; PAG then stops
									// advancing through addrequest's check.
									Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									ImageDetailInfo detailInfo = new ImageDetailInfo();
									PhotomanInfo photomanInfo = new PhotomanInfo();
									currentlists = new ArrayList<HotDataInfo.HotPhoto>();
									mHotPhoto = new HotDataInfo.HotPhoto();
									pgManger = new PgManger();
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									mHotPhoto.setId(jsonObject2.getString("id"));
									mHotPhoto.setUrl(jsonObject2.getString("url"));
									System.out.println("jsonObject2.getString(\"url\"):" + jsonObject2.getString("url"));
									mHotPhoto.setHeight(jsonObject2.getInt("height"));
									mHotPhoto.setWidth(jsonObject2.getInt("width"));
									hotPhotos.add(mHotPhoto);

									String name = jsonObject2.getString("nick");
									int pgId = jsonObject2.getInt("pgId");
									pgManger.setNick(name);
									// App.map is keyed by pgId, so a later photo by the same
									// photographer overwrites the earlier entry.
									pgManger.setHeadimg("http://pub.photoapp.example/face/PG" + pgId + "/latest.jpg");

									App.map.put(pgId, pgManger);

									currentlists = lists;

									detailInfo.id = jsonObject2.getInt("id");
									detailInfo.imageurl = jsonObject2.getString("url");
									detailInfo.height = jsonObject2.getInt("height");
									detailInfo.width = jsonObject2.getInt("width");
									detailInfo.pgId = jsonObject2.getInt("pgId");
									// isLike is true only for 1 and cmt defaults to 0. A missing
									// required field throws JSONException, which aborts the loop
									// and discards this whole page, because nothing is appended
									// until after the loop.
									detailInfo.isLike = jsonObject2.getInt("isLike") == 1;
									detailInfo.workId = jsonObject2.getInt("workId");
									detailInfo.workName = jsonObject2.getString("workName");
									detailInfo.headima = jsonObject2.getString("pgFace");
									detailInfo.nickName = jsonObject2.getString("nick");
									detailInfo.comnum = jsonObject2.optInt("cmt", 0);
									detailInfo.worknum = jsonObject2.getInt("workNum");
									detailInfo.isFollowed = jsonObject2.getBoolean("pgFollowed");
									detailInfo.like = jsonObject2.getInt("like");

									imageDetailInfos.add(detailInfo);

									photomanInfo.id = jsonObject2.getInt("pgId");
									photomanInfo.nickname = jsonObject2.getString("nick");
									photomanInfo.sub = jsonObject2.optString("sub");
									photomanInfoMap.put(photomanInfo.id, photomanInfo);

								}

								// Both lists are appended in the same order, so a position means
								// the same photo in each.
								lists.addAll(hotPhotos);
								mAllItems.addAll(imageDetailInfos);
								mRecylerViewAdapter.setList(mAllItems);
								FindFragmentTest.this.mIsLoading = true;

								System.out.println("currentSizes2:" + currentSizes);
								System.out.println("lists.size()2:" + lists.size());

								System.out.println("currentSizes3:" + currentSizes);
								System.out.println("lists.size()3:" + lists.size());

								mRecylerViewAdapter.notifyDataSetChanged();
								System.out.println("lists.size():" + lists.size());
								// The listener is replaced on every response; the detail screen
								// gets the full item list, the current page and the position, with
								// request code 1.
								mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapter2.OnItemClickLitener() {

									@Override
									public void onItemclick(View v, int postion) {
										Intent intent = new Intent(mContext, ActivityProductdetail.class);
										intent.putExtra("lists", (Serializable) mAllItems);
										intent.putExtra("pag", PAG);
										intent.putExtra("postion", postion);
										startActivityForResult(intent, 1);

									}
								});

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError requestError) {

						// Network failure shows a check-your-connection toast; the lists and PAG
						// are left as they were.
						Toast.makeText(mContext, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
						mIsLoading = false;

					}
				});

		request.setTag("hotlist");
		App.getHttpQueues().add(request);
		App.getHttpQueues().start();
		mIsLoading = false;

		return mAllItems;

	}

	@SuppressWarnings("rawtypes")
	public void getCache(JSONArray actJSONArray) {

		List<ImageDetailInfo> imageDetailInfos = new ArrayList<ImageDetailInfo>();
		Map<Integer, PhotomanInfo> photomanInfoMap = new HashMap<Integer, PhotomanInfo>();
		// Unlike getrequest, each cached entry has its own try block, so a malformed entry is
		// skipped while the others are kept.
		for (int i = 0; i < actJSONArray.length(); i++) {
			mHotPhoto = new HotDataInfo.HotPhoto();
			pgManger = new PgManger();
			ImageDetailInfo detailInfo = new ImageDetailInfo();
			PhotomanInfo photomanInfo = new PhotomanInfo();

			JSONObject jsonObject;
			try {
				jsonObject = actJSONArray.getJSONObject(i);
				mHotPhoto.setId(jsonObject.getString("id"));
				mHotPhoto.setUrl(jsonObject.getString("url"));

				mHotPhoto.setHeight(jsonObject.getInt("height"));
				mHotPhoto.setWidth(jsonObject.getInt("width"));

				String name = jsonObject.getString("nick");
				int pgId = jsonObject.getInt("pgId");
				pgManger.setNick(name);
				pgManger.setHeadimg("http://pub.photoapp.example/face/PG" + pgId + "/latest.jpg");

				App.map.put(pgId, pgManger);

				System.out.println("pgid:" + pgId);
				System.out.println(" App.map:" + App.map);
				System.out.println("  App.map.get(pgid).getNick():" + App.map.get(pgId).getNick());

				detailInfo.id = jsonObject.getInt("id");
				detailInfo.imageurl = jsonObject.getString("url");
				detailInfo.height = jsonObject.getInt("height");
				detailInfo.width = jsonObject.getInt("width");
				detailInfo.pgId = jsonObject.getInt("pgId");
				detailInfo.isLike = jsonObject.getInt("isLike") == 1;
				detailInfo.workId = jsonObject.getInt("workId");
				detailInfo.workName = jsonObject.getString("workName");
				detailInfo.headima = jsonObject.getString("pgFace");
				detailInfo.nickName = jsonObject.getString("nick");
				detailInfo.isFollowed = jsonObject.getBoolean("pgFollowed");
				detailInfo.like = jsonObject.getInt("like");
				detailInfo.comnum = jsonObject.optInt("cmt", 0);
				detailInfo.worknum = jsonObject.getInt("workNum");

				imageDetailInfos.add(detailInfo);
				// The two lists get this entry together here, before the "sub" read below, so a
				// missing "sub" still keeps the entry.
				lists.add(mHotPhoto);

				photomanInfo.id = jsonObject.getInt("pgId");
				photomanInfo.nickname = jsonObject.getString("nick");
				photomanInfo.sub = jsonObject.getString("sub");
				photomanInfoMap.put(photomanInfo.id, photomanInfo);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		mAllItems.addAll(imageDetailInfos);

		// Cached entries are page 1, so pag is fixed at 1; id, url and size are read from lists at
		// the clicked position.
		mRecylerViewAdapter.setOnItemClickLitener(new RecylerViewAdapter2.OnItemClickLitener() {

			@Override
			public void onItemclick(View v, int postion) {
				Intent intent = new Intent(mContext, ActivityProductdetail.class);
				String id = lists.get(postion).getId();
				String url = lists.get(postion).getUrl();
				intent.putExtra("width", lists.get(postion).getWidth());
				intent.putExtra("height", lists.get(postion).getHeight());
				intent.putExtra("url", url);
				intent.putExtra("id", id);
				intent.putExtra("lists", (Serializable) mAllItems);
				intent.putExtra("pag", 1);
				intent.putExtra("postion", postion);
				startActivityForResult(intent, 1);
			}
		});

	}

}
