/*
 * Loads one photo's download address from a signed REST request, then saves the image as a
 * timestamped .jpg under external storage with FileDownloader and shows progress in a small
 * dialog-style screen. onCreate reads the intent extras and the stored token, fixes the local path
 * and calls initData, which queues a Volley GET. Only when that response parses does the code
 * choose the small or big URL by tag, start the download and attach the three button listeners. A
 * ViewHolder1, set as the download task's tag, receives each listener callback and updates the
 * progress bar, text and toasts. When the download completes, the activity finishes and the file
 * is broadcast to the media scanner.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载图片dialog
 */

public class ActivtyDownLoadPhoto extends Activity
{
	/**
	 * False by default while a download runs and true after a pause, so the next tap on mSure
	 * restarts the download instead of pausing it.
	 */
	boolean isDownload;
	private TextView mSure;
	TextView mPasue;
	TextView mCancle;
	ProgressBar progressBar1;
	TextView detailTv3;
	/**
	 * Id returned by start(); every pause uses it, and each restart overwrites it with the new
	 * task's id.
	 */
	private int downloadId1;
	private int downloadId2;
	private LinearLayout mLinearWxin;
	private LinearLayout Pnegyouquan;
	/**
	 * Set once in onCreate, so a restarted download writes to the same file as the first attempt.
	 */
	private String loacpath;
	private String smallurl;
	private String bigurl;
	private int id;
	private String password;
	private String speid;
	private String actid;
	/**
	 * A value of 1 selects smallUrl; any other value, including the default 0 when the extra is
	 * absent, selects bigUrl.
	 */
	private int tag;
	private String token;
	private SharedPreferences mySharedPrefences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		mySharedPrefences = getSharedPreferences("Ixvebex", 0);
		token = mySharedPrefences.getString("token", "");
		Intent intent = getIntent();
		actid = intent.getStringExtra("actid");
		speid = intent.getStringExtra("speid");
		password = intent.getStringExtra("password");
		id = intent.getIntExtra("id", 0);
		tag = intent.getIntExtra("tag", 0);
		mSure = (TextView) findViewById(R.id.btn_sure);
		mPasue = (TextView) findViewById(R.id.btn_pasue);
		mCancle = (TextView) findViewById(R.id.btn_cancle);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar_1);
		detailTv3 = (TextView) findViewById(R.id.detail_tv_3);
		// The name is the current time in milliseconds, for example 1234567890123.jpg, so each
		// opening of this screen gets a new file.
		loacpath=Environment.getExternalStorageDirectory()+"/"+ System.currentTimeMillis()+".jpg";
		// initData only queues the request, so smallurl is still unset when the next line logs it.
		initData(id, "0");
		Log.d("test", "smallurl:" + smallurl);

	}

	public void initData(int photoId, String state)
	{
		// An empty stored token becomes null before it is passed to both the signer and the URL
		// builder.
		if (token.equals("")) {
			token = null;
		}
		// The same timestamp string goes into the signature and the URL, so both describe one
		// request.
		String data = String.valueOf(new Date().getTime());
		// The static SignPassUtil is set up in the same order by both activities' requests: init,
		// then timestamp, token and params, then getSignature.
		SignPassUtil.init();
		SignPassUtil.setTimestamp(data);
		SignPassUtil.setToken(token);
		SignPassUtil.addParam("actId", actid);
		SignPassUtil.addParam("speId", speid);
		SignPassUtil.addParam("id", photoId);
		SignPassUtil.addParam("state", "0");
		SignPassUtil.addParam("password", password);
		SignPassUtil.addParam("width", Utils.getWidth(this));
		SignPassUtil.getParams();
		SignPassUtil.getSignature(SignPassUtil.getParams());
		System.out.println(SignPassUtil.getSignature(SignPassUtil.getParams()));
		// The path repeats the signed values (act, sep, photo id, state 0, password, width), and
		// append5 receives the timestamp, token and signature.
		String url1 = Utils.append5(
				"https://m.photos.example/rest/act" + actid + "/sep" + speid + "/",
				"photo" + photoId, "/state0/pwd" + password + "/w"
						+ Utils.getWidth(this), data, token,
				SignPassUtil.getSignature(SignPassUtil.getParams()));
		System.out.println(url1);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url1, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {


				System.out.println("jsonObject" + jsonObject);
				JSONObject jsonObject1;
				try {
					String errorcode = jsonObject.getString("errorCode");

					jsonObject1 = jsonObject.getJSONObject("data");

					smallurl=jsonObject1.getString("smallUrl");
					bigurl=jsonObject1.getString("bigUrl");
					// After this branch, smallurl holds whichever URL is actually downloaded, and
					// the click handlers reuse it.
					if(tag==1) {
						smallurl=jsonObject1.getString("smallUrl");
					}else{
						smallurl=jsonObject1.getString("bigUrl");
					}
					// The download starts right away with isDownload false, so the first tap on
					// mSure pauses it.
					downloadId1 = createDownloadTask(smallurl, loacpath, new ViewHolder1(new WeakReference<ActivtyDownLoadPhoto>(ActivtyDownLoadPhoto.this), progressBar1, detailTv3, 1)).start();

					// These listeners are attached only after a successful parse, so the buttons
					// have no handler from this class before that.
					mSure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if (isDownload) {
								// A restart builds a new task with the same url, path and a new
								// ViewHolder1, then stores the new id.
								downloadId1 = createDownloadTask(smallurl, loacpath, new ViewHolder1(new WeakReference<ActivtyDownLoadPhoto>(ActivtyDownLoadPhoto.this), progressBar1, detailTv3, 1)).start();
								isDownload = false;
								mSure.setText("暂停下载");
							} else {
								FileDownloader.getImpl().pause(downloadId1);
								isDownload = true;
								mSure.setText("继续下载");
							}
						}
					});
					mPasue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							FileDownloader.getImpl().pause(downloadId1);
							isDownload = true;
							mSure.setText("继续下载");
						}
					});
					mCancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							FileDownloader.getImpl().pause(downloadId1);
							finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				onLoadFailed();
			}
		});
		App.getHttpQueues().add(jsonObjectRequest);
	}

	/**
	 * Shared by the network-error path and the parse-error path.
	 */
	private void onLoadFailed()
	{
		Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Holds the progress views and a weak reference to the activity. The download callbacks reach
	 * the screen only through this object, and toasts are skipped once the activity is gone.
	 */
	private static class ViewHolder1 {
		private WeakReference<ActivtyDownLoadPhoto> weakReferenceContext;
		private ProgressBar pb;
		private TextView tv;
		private int position;

		public ViewHolder1(WeakReference<ActivtyDownLoadPhoto> weakReferenceContext, ProgressBar pb, TextView tv, int position) {
			this.weakReferenceContext = weakReferenceContext;
			this.pb = pb;
			this.tv = tv;
			this.position = position;
		}

		/**
		 * Bytes are shown in whole kilobytes. For example, sofar 524288 and total 2097152 give 512
		 * of max 2048 and the text " 512 kb/2048kb". A total of -1 switches the bar to
		 * indeterminate.
		 */
		public void updateProgress(int sofar, int total) {
			DecimalFormat df = new DecimalFormat("#.00");
			int soFarKb = sofar / 1024;
			int totalKb = total / 1024;
			if (total == -1) {
				pb.setIndeterminate(true);
			} else {
				pb.setMax(totalKb);
				pb.setProgress(soFarKb);
			}
			if (tv != null)
				tv.setText(String.format(" %d kb/%dkb", soFarKb, totalKb));
		}

		public void updatePaused() {
			toast(String.format("已暂停", position));
			pb.setIndeterminate(false);

		}

		public void updateWarn() {
			toast(String.format("warn ", position));
			pb.setIndeterminate(false);
		}

		public void updateError(Throwable ex) {
			toast(String.format("error %s", ex.getMessage()));
			pb.setIndeterminate(false);
		}

		/**
		 * Shows the saved path, finishes the activity, then fills the bar from the task's byte
		 * counts.
		 */
		public void updateCompleted(BaseDownloadTask task) {
			toast(String.format("下载成功%s", task.getPath()));
			weakReferenceContext.get().finish();
			pb.setIndeterminate(false);
			pb.setMax(task.getSmallFileTotalBytes());
			pb.setProgress(task.getSmallFileSoFarBytes());
		}

		/**
		 * Does nothing when there is no reference or the activity has already been collected.
		 */
		private void toast(String msg) {
			if (weakReferenceContext == null || weakReferenceContext.get() == null)
				return;

			Toast.makeText(weakReferenceContext.get(), msg, Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the media store indexes the saved
	 * image.
	 */
	public static void scanFileToMediaStore(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Builds the task but does not start it; callers call start() and keep the returned id.
	 * setCallbackProgressTimes(300) caps how many progress callbacks arrive, and every callback
	 * casts the tag back to ViewHolder1.
	 */
	private BaseDownloadTask createDownloadTask(String url, String path, ViewHolder1 tag) {

		return FileDownloader.getImpl().create(url)
				.setPath(path)
				.setCallbackProgressTimes(300)
				.setTag(tag)
				.setListener(new FileDownloadSampleListener() {

					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.progress(task, soFarBytes, totalBytes);
						((ViewHolder1) task.getTag()).updateProgress(soFarBytes, totalBytes);
					}


					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						super.error(task, e);
						((ViewHolder1) task.getTag()).updateError(e);
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.paused(task, soFarBytes, totalBytes);
						((ViewHolder1) task.getTag()).updatePaused();
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						super.completed(task);
						((ViewHolder1) task.getTag()).updateCompleted(task);
						// Uses the path argument, which is the same path the task was given.
						File file = new File(path);
					    scanFileToMediaStore(ActivtyDownLoadPhoto.this, file.getAbsolutePath());

					}


					@Override
					protected void warn(BaseDownloadTask task) {
						super.warn(task);
						((ViewHolder1) task.getTag()).updateWarn();

					}
				});
	}

}
