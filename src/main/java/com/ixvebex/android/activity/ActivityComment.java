/*
 * Shows the comment list for one content item, whose id comes from the "id" intent extra, and lets
 * the user post, reply to and delete comments. Login state is read from the "Ixvebex" preferences,
 * and each server call builds its parameters through SignPassUtil's init, setToken, setTimestamp
 * and addParam sequence before a Volley GET. Every response handler runs on the main thread and
 * works on mLists, the one list shared with CommentListAdapter. Tapping a row arms reply mode for
 * getnewComment, long-pressing a row offers deleteComment, and a successful post clears the list
 * and fetches it again. Leaving through the back key or the title icon returns mLists as the
 * "lists" result.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself for the title icon, the send button and the background, and listens to
 * layout changes of the root view, registered in onResume, to notice when the soft keyboard
 * closes.
 */
public class ActivityComment extends Activity implements View.OnClickListener, View.OnLayoutChangeListener{

	private static final String TAG = "ActivityComment";
	private Button mBtnSure;
	private TextView comment_edittext;
    private long firstClick;
    private View activityRootView;
    private LinearLayout mlinear,mlinear2,back_ground;
    /**
     * cmterId ends up holding the commenter of the last row parsed; replay holds the nickname of
     * the comment being answered while reply mode is on.
     */
    private String cmterId,replay;
    private ListView mListview;
    private RelativeLayout mFrameLayout;
    private SharedPreferences mySharedPrefences;
    private String islogin,token;
    private int userid,productid;
    /**
     * The same list instance is handed to every CommentListAdapter created here, so clearing
     * adapter.mLists in getnewComment empties this list too.
     */
    private List<Map<String, Object>> mLists = new ArrayList<Map<String, Object>>();
    private Map<String, Object> map;
    private CommentListAdapter mCommentListAdapter;
    private TextView mTitleCenter,mTittlLeft;
    private Handler handler = new Handler();
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软键盘弹起判定高度
    /**
     * Set when a row is tapped while logged in; it makes getnewComment send type "1" with a reply
     * prefix instead of type "0". It is cleared after sending and when the keyboard closes.
     */
    private boolean isReplay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		// 设置字体
		Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont1/iconfont.ttf");
		mTittlLeft.setTypeface(iconfont);
		// Without the extra the id is 0, and the list request is still sent with contentId 0.
		productid = getIntent().getIntExtra("id", 0);
		Log.d(TAG, "productid:"+productid);
		// The request is asynchronous, so the adapter below first shows an empty list. The
		// response then replaces it with a new adapter over the same mLists. It must exist before
		// any post, because getnewComment clears mCommentListAdapter.mLists.
		getCommentList(productid);
		 mCommentListAdapter = new CommentListAdapter(this, mLists);
		mListview.setAdapter(mCommentListAdapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the login prompts in onClick and the row tap, and 3 from the
		// expired-session path in getnewComment. Both refresh the token and islogin fields that
		// later requests check.
		if (resultCode == RESULT_OK) {
			      switch (requestCode) {
			case 1:
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				  Bundle bundle = data.getExtras();
			        islogin = bundle.getString("islogin");
			        token = bundle.getString("token");
			        userid = mySharedPrefences.getInt("id", 0);
				break;
			case 3:
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			        Bundle bundle2 = data.getExtras();
			        islogin = bundle2.getString("islogin");
			        token = bundle2.getString("token");
			        userid = getSharedPreferences("Ixvebex",Activity.MODE_PRIVATE).getInt("id", 0);
			        // This local shadows the field of the same name. It only writes the
			        // "isRelogin" flag after a re-login.
			        SharedPreferences mySharedPrefences = getSharedPreferences("Ixvebex",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPrefences.edit();
					editor.putString("isRelogin", "1").commit();
				break;
			default:
				break;
			}
		}
	}
	private void initView() {
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		// A keyboard is assumed whenever the root view's bottom moves by more than a third of the
		// screen. On a 1920-pixel screen that threshold is 640.
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		// 监听根布局的视图变化
		activityRootView = findViewById(R.id.framelayout);
		back_ground=(LinearLayout)findViewById(R.id.back_linear);
		mFrameLayout=(RelativeLayout) findViewById(R.id.framelayout);
		comment_edittext=(TextView)findViewById(R.id.comment_edittext);
        mySharedPrefences = getSharedPreferences("Ixvebex", Activity.MODE_PRIVATE);
        // An empty token or islogin string from these defaults is what the rest of the class
        // treats as logged out.
        islogin = mySharedPrefences.getString("islogin", "");
        userid = mySharedPrefences.getInt("id",0);
        token=mySharedPrefences.getString("token","");
        mBtnSure = (Button) findViewById(R.id.comment_btn);
        mListview=(ListView)findViewById(R.id.comment_listview);
        mTitleCenter=(TextView)findViewById(R.id.title_textView);
        mTittlLeft=(TextView)findViewById(R.id.title_image);
        back_ground.setOnClickListener(this);
        mTittlLeft.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mTitleCenter.setText("评论");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back fall through to the default handling. Back hands the current list
		// to the caller and finishes before the super call.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// 首先判断当前按键是否为back键
		} else {
			Intent data = new Intent();
			Log.d(TAG, "mLists:"+mLists);
			data.putExtra("lists", (Serializable)mLists);
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_image:
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			Log.d(TAG, "mLists:"+mLists);
			data.putExtra("lists", (Serializable)mLists);
			ActivityComment.this.finish();
			break;
		// With no token the user is sent to login with request code 1, and nothing is posted. The
		// user has to press send again after logging in.
		case R.id.comment_btn:
			System.out.println("isReplay"+isReplay);
			if (token.equals("")) {
				Intent intent2 = new Intent(this,LoginActivity.class);
				intent2.putExtra("isOther",true);
				startActivityForResult(intent2, 1);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
			// The reply path returns early so the plain-comment call below is not also made.
			if (isReplay) {
				getnewComment(userid, "1" ,productid);
				isReplay=false;
				return;
			}
			System.out.println("userid:"+userid);
			getnewComment(userid, "0" ,productid);
			break;
		}
	}
	

//获取评论
		private void getCommentList(int productId) {
			String timestamp = String.valueOf(new Date().getTime());
			// This local is read fresh from preferences rather than taken from the field. An empty
			// value is replaced by the literal text "null" before signing.
			String token =mySharedPrefences.getString("token", "");
			if (token.equals("")) {
				token="null";
			}
			SignPassUtil.init();
			SignPassUtil.setToken(token);
			SignPassUtil.setTimestamp(timestamp);
			// Only page 1 with 12 entries is requested, matching the "pag1" and "cnt12" path
			// segments below, so comments past the twelfth are never loaded.
			SignPassUtil.addParam("pag", 1);
			SignPassUtil.addParam("cnt", 12);
			SignPassUtil.addParam("contentId", productId);
			SignPassUtil.getSignature(SignPassUtil.getParams());
			String path = "https://m.photoshare.example/rest/cmtc/pag1/";
			// The signature over the parameters is passed to Utils.append5 together with the path
			// parts, timestamp and token to form the request URL.
			final String url = Utils.append5(path,"cnt12","/contentId"+productId,timestamp,token,SignPassUtil.getSignature(SignPassUtil.getParams()));

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response);
					try {
					// Rows are appended, not replaced, so a caller must empty mLists first or the
					// same comments appear twice. onCreate starts with an empty list, and
					// getnewComment clears it before refetching.
					if (response.getString("errorCode").equals("0")) {
					JSONArray mJSONArray=response.getJSONObject("data").getJSONArray("list");
					System.out.println(mJSONArray);
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mObject = mJSONArray.getJSONObject(i);
						map = new HashMap<String, Object>();
						String cmterNick = mObject.getString("cmterNick");
						String cmt = mObject.getString("cmt");
						String cmtDate = mObject.getString("cmtDate");
						cmterId = mObject.getString("cmterId");
						String ccmtId=mObject.getString("id");
						map.put("cmterNick", cmterNick);
						System.out.println("cmt"+cmt);
						System.out.println("cmtDate"+cmtDate);
						map.put("cmt", cmt);
						map.put("cmtDate", cmtDate);
						map.put("cmterId", cmterId);
						map.put("id", ccmtId);
						System.out.println("cmterId"+cmterId);
						mLists.add(map);
					}               
					System.out.println("mLists.size()"+mLists.size());			
					mCommentListAdapter = new CommentListAdapter(ActivityComment.this, mLists);
					mListview.setAdapter(mCommentListAdapter);
					
					}
					// These listeners are set on every response, whatever its errorCode, and each
					// call replaces the previous pair.
					mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							final AlertDialog builder = new AlertDialog.Builder(ActivityComment.this).create();
							LayoutInflater layoutInflater = LayoutInflater.from(ActivityComment.this);
							// 获取自定义布局文件dialog_ima.xml的视图
							View dialogView = layoutInflater.inflate(R.layout.dialog_ima, null);
							TextView mSmall=(TextView)dialogView.findViewById(R.id.save_small);
							mSmall.setText("删除该评论");
							mSmall.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									// Uses the server "id" stored for the row. Position is final
									// here because the click runs after the dialog is shown.
									deleteComment(mLists.get(position).get("id"), productid, position);
								    builder.cancel();
								}							
							});							
							builder.setView(dialogView);
							builder.show();					
							
									// Returning true consumes the long press.
									return true;
						}
					});
					mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            		@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// islogin "1" means logged in. Otherwise login opens with request code
							// 1 instead of entering reply mode.
							if (islogin.equals("1")) {
								replay=String.valueOf(mLists.get(position).get("cmterNick"));
								comment_edittext.setHint("回复:"+mLists.get(position).get("cmterNick"));
								// Opens the keyboard after the short delay in onFocusChange.
								// isReplay is set so the next send becomes a reply.
								onFocusChange(true);
								isReplay=true;
							}else {
				            	Intent intent = new Intent(ActivityComment.this,LoginActivity.class);
				            	intent.putExtra("isOther",true);
								startActivityForResult(intent, 1);
								overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	            		}
						}
							 
	            	});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(ActivityComment.this, "网络错误", Toast.LENGTH_SHORT).show();
				}
			});
			App.getHttpQueues().add(jsonObjectRequest);
		}
//添加评论
	private void getnewComment(int cmterId ,String type, int contentId){
		String cmt =comment_edittext.getText().toString();//获取评论内容
		// For example, replay "nick1" and typed text "ok" give "@回复nick1:ok". Because of the
		// prefix, a reply is sent even when the text box is empty.
		if (isReplay) {
			cmt="@回复"+replay+":"+cmt;
		}
		// An empty plain comment sends nothing and gives no feedback.
		if (!cmt.equals("")) {
			// 服务器验证接口
			String token = this.token;
			if (token.equals("")) {
				// This assigns a local copy, so the field keeps its own value.
				token="null";
			}
			SignPassUtil.init();
			final String ts = String.valueOf(new Date().getTime());
			SignPassUtil.setTimestamp(ts);
			SignPassUtil.setToken(token);
			SignPassUtil.addParam("cmterId", cmterId);
			SignPassUtil.addParam("type", type);
			SignPassUtil.addParam("contentId", contentId);
			SignPassUtil.addParam("cmt", cmt);
			SignPassUtil.getSignature(SignPassUtil.getParams());	
			String path = "https://m.photoshare.example/rest/cmt/addc/"+"cmterId"+cmterId+"/type"+type+"/contentId"+contentId+"/";
			// The signature is computed over the raw comment, while the URL carries the
			// URL-encoded form.
			final String url = Utils.append5(path,"cmt"+URLEncoder.encode(cmt),ts,token,SignPassUtil.getSignature(SignPassUtil.getParams()));
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response);
					try {
						String errorCode = response.getString("errorCode");
						// Codes "2" and "5" are treated as an expired login. Stored credentials
						// are wiped and login opens with request code 3, which onActivityResult
						// uses to reload the token.
						if (errorCode.equals("2")|| errorCode.equals("5")) {
							clearInfo();
							Toast.makeText(ActivityComment.this, "你登陆已过期,请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent2 = new Intent(ActivityComment.this,LoginActivity.class);
							intent2.putExtra("isOther",true);
							startActivityForResult(intent2, 3);
							overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
						}else {
						// Any other code, successful or not, still falls through to clearing the
						// input and reloading the list.
						if (errorCode.equals("0")) {
						map = new HashMap<String, Object>();
						JSONObject object = response.getJSONObject("data").getJSONObject("obj");
						System.out.println(object);
						String cmterNick = object.getString("cmterNick");
						String cmt = object.getString("cmt");
						String cmtDate = object.getString("cmtDate");
						ActivityComment.this.cmterId = object.getString("cmterId");
						map.put("cmt", cmt);
						map.put("cmtDate", cmtDate);
						map.put("cmterNick", cmterNick);
						System.out.println("cmterId"+ActivityComment.this.cmterId);
						mLists.add(map);
						}		
						// This clears the shared list, including the row just appended above. The
						// displayed list therefore comes only from the refetch, whose rows also
						// carry the "id" that deletion needs.
						mCommentListAdapter.mLists.clear();
						comment_edittext.setText("");
						comment_edittext.setHint("");
						getCommentList(productid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				// A network failure is ignored silently, and the typed text stays in the box.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			App.getHttpQueues().add(jsonObjectRequest);
		}
	}
	private void onFocusChange(final boolean isFocus) {
		// The 100 ms delay lets the view settle before focus and the keyboard change.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) comment_edittext.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (isFocus) {
					comment_edittext.setFocusable(true);
					comment_edittext.setFocusableInTouchMode(true);
					// 获取焦点并弹出键盘
					comment_edittext.requestFocus();
					// Requests focus first so the keyboard toggle applies to the comment box.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					comment_edittext.setHint("");
					comment_edittext.setText("");
					imm.hideSoftInputFromWindow(comment_edittext.getWindowToken(), 0); // 强制隐藏键盘
				}
			}
		}, 100);
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped so the first layout pass does not count. On a 1920-pixel
		// screen, bottom going from 1100 to 1920 is a rise of 820, which is more than 640, so the
		// keyboard is taken as closed. The input is cleared and reply mode ends.
		if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
               // 软键盘弹出，无需处理
           } else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
               // 软键盘收起，清空输入
			 handler.post(new Runnable(){
	     		  @Override
				public void run() {
	     			comment_edittext.setHint("");
					comment_edittext.setText("");
	     		  }
	     	  });
			 // Clears the input a second time after the delay and hides the keyboard.
			 onFocusChange(false);
			 isReplay = false;
           }
	}
	// -------------umeng-----------------------------
		@Override
		public void onResume() {
			super.onResume();
			 // Registered here rather than in initView, so keyboard tracking is attached whenever
			 // the activity resumes.
			 activityRootView.addOnLayoutChangeListener(this);
			MobclickAgent.onPageStart(TAG); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(TAG);
			MobclickAgent.onPause(this);
		}
		// 删除评论
		  private void deleteComment(Object ccmtId,int contentId, final int postion){
			  // Without a token, login is opened with plain startActivity. onActivityResult is
			  // therefore not called, and the token field is not refreshed by that login.
			  String ts = String.valueOf(new Date().getTime());
				if (token.equals("")) {
						Intent intent2 = new Intent(ActivityComment.this,LoginActivity.class);
						intent2.putExtra("isOther",true);
						startActivity(intent2);
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					
				}else {
				// 服务器验证接口
				SignPassUtil.init();
				SignPassUtil.setToken(token);
				SignPassUtil.setTimestamp(ts);
				SignPassUtil.addParam("ccmtId", ccmtId);
				SignPassUtil.addParam("contentId", contentId);
				SignPassUtil.getSignature(SignPassUtil.getParams());
				String path = "https://m.photoshare.example/rest/cmt/delc/";
				String paths = "ccmtId"+ccmtId+"/contentId"+contentId;
				// Capturing the row now, rather than reading by position in the response, keeps a
				// shifted index from removing a different comment.
				final Map<String, Object> row = mLists.get(postion);
				String url = Utils.append5(path,paths,ts,token,SignPassUtil.getSignature(SignPassUtil.getParams()));
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							String errorCode = response.getString("errorCode");
							if (errorCode.equals("0")) {
							// The row read when the delete was requested is removed by value, and
							// only after the server answers "0".
							mLists.remove(row);
							mCommentListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				App.getHttpQueues().add(jsonObjectRequest);
			}
			
			 
		  }
		  /**
			 * 当未登录或登陆过期的时候，清空用户信息
			 */
			public void clearInfo() {
				
				// Resets the shared App login fields and then writes the same logged-out values
				// into the "Ixvebex" preferences. commit stores them synchronously, before the
				// login screen starts.
				App.islogin = "0";
				App.userid = 0;
				App.usernick = "";
				App.isCameraman="0";
				App.token = "";
			    App.isCoop="0";
				SharedPreferences mySharedPrefences = getSharedPreferences("Ixvebex",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPrefences.edit();
				editor.putString("isCoop", "0");
				editor.putString("isCameraman", "0");
				editor.putString("islogin", "0");
				editor.putInt("id", 0);
				editor.putString("usernick", "");
				editor.putString("token","");
				editor.commit();
				App.setUserDataInfo(null);
			}
			/**
			 * Caches the three text views of a recycled row so that getView skips findViewById on
			 * reuse.
			 */
			class ViewHolder {
				TextView nickname;
				TextView time, comment;
			}
		  /**
		   * Reads rows straight from the list it was given, so changes made to mLists elsewhere
		   * show up after the next notify or the next setAdapter.
		   */
		  public class CommentListAdapter extends BaseAdapter {
				private LayoutInflater mInflater = null;
				private List<Map<String, Object>> mLists;

				private CommentListAdapter(Context context, List<Map<String, Object>> mLists) {
					// Keeps the caller's list reference. That is how clear() through this field
					// empties the activity's mLists.
					this.mLists = mLists;
					mInflater = LayoutInflater.from(context);

				}
				@Override
				public int getCount() {
					return mLists.size();
				}
				@Override
				public Object getItem(int position) {
					// Both getItem and getItemId return the position, not the row map. Callers in
					// this activity read rows from mLists directly.
					return position;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.item_comment, null);
						holder = new ViewHolder();
						holder.nickname = (TextView) convertView.findViewById(R.id.comment_nick);
						holder.time = (TextView) convertView.findViewById(R.id.comment_time);
						holder.comment = (TextView) convertView.findViewById(R.id.comment_content);
						
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}   
						// Rows built in getCommentList always carry cmterNick, cmtDate and cmt,
						// which these toString calls require.
						holder.nickname.setText(mLists.get(position).get("cmterNick").toString());
						holder.time.setText(mLists.get(position).get("cmtDate").toString());
						holder.comment.setText(mLists.get(position).get("cmt").toString());
					return convertView;
				}
			}
}
