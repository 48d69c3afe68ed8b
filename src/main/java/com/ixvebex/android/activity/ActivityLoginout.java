/*
 * Settings screen with two actions: log out, and check for an app update. Logging out clears the
 * user fields on App and in the "Ixvebex" preferences, then opens LoginActivity. The update check
 * posts the signed version name; when an update is reported, a dialog downloads the package with
 * FileDownloader. Download callbacks go through a ViewHolder1 attached to the task, and the system
 * installer opens only when the downloaded archive matches this app's package name and signatures.
 * Pressing back twice within one second exits the whole app.
 */
package com.ixvebex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登出界面
 */
public class ActivityLoginout extends Activity implements View.OnClickListener {

    private TextView mLoginOut;
    private TextView mTittlLeft;
    private TextView mTitleCenter;
    private TextView mPassword;
    private TextView mUpdate;
    /**
     * Id of the current download task. The pause and cancel buttons act on it, and it is replaced
     * each time the download is restarted.
     */
    private int downloadId1;
    private int downloadId2;
    SharedPreferences mySharedPrefences;
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long firstClick;
    private static boolean isSave;
    /**
     * True while the download is paused, so the confirm button restarts it. False while it runs,
     * so the button pauses it.
     */
    boolean isDownload;//下载
    /**
     * The download dialog. ViewHolder1 cancels it once the download completes.
     */
    private AlertDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_out);
        initView();

        // The title's left view draws its glyph from an icon font in assets.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "iconfont1/iconfont.ttf");
        mTittlLeft.setTypeface(typeFace);

        mTitleCenter.setText("设置");
        mTittlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registers this screen with App so that exitApp can close it.
        App.getInstance().addActivity(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondClick = System.currentTimeMillis();
            // Example: a press at 5000 ms with firstClick 0 shows the toast and stores 5000. A
            // press at 5600 ms is within 1000 ms and exits. A press at 6200 ms would show the
            // toast again.
            if (secondClick - firstClick > 1000) {
                Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
                firstClick = secondClick;
            } else {
                App.getInstance().exitApp();
            }
            // Consuming the back key stops the default finish, so this screen stays open on a
            // single press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Preferences are opened first because logout and checkUpdate both read them.
        mySharedPrefences = getSharedPreferences("Ixvebex", MODE_PRIVATE);

        mUpdate = (TextView) findViewById(R.id.update);
        mPassword = (TextView) findViewById(R.id.password);
        mLoginOut = (TextView) findViewById(R.id.loginout);
        mTitleCenter = (TextView) findViewById(R.id.title_textView);
        mTittlLeft = (TextView) findViewById(R.id.title_image);

        mLoginOut.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginout://退出
                logout();
                break;
            case R.id.update:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 用户登出操作
     */
    private void logout() {
        // In-memory and stored values are both reset. Each commit is its own synchronous write.
        App.islogin = "0";
        App.userid = 0;
        App.usernick = "";
        App.isCameraman = "0";
        App.token = "";
        App.isCoop = "0";
        mySharedPrefences.edit();
        mySharedPrefences.edit().putString("isCoop", "0").commit();
        mySharedPrefences.edit().putString("isCameraman", "0").commit();
        mySharedPrefences.edit().putString("islogin", "0").commit();
        mySharedPrefences.edit().putInt("id", 0).commit();
        mySharedPrefences.edit().putString("usernick", "").commit();
        mySharedPrefences.edit().putString("token", "").commit();
        App.setUserDataInfo(null);

        // The reset values are read back only to print them.
        String isoursd = mySharedPrefences.getString("islogin", "");
        System.out.println("asddddddddd:" + isoursd);
        String iscame = mySharedPrefences.getString("isCameraman", "");
        System.out.println("asddddddddd:" + iscame);

        Intent intent = new Intent(this, LoginActivity.class);
        // Extra read by LoginActivity.
        intent.putExtra("isOther", false);
        startActivity(intent);
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // The version name is both a signed parameter and part of the URL path. For "1.2" the path
        // segment is "version1.2".
        String versionname = Utils.getVersion(this);
        System.out.println("versionname:" + versionname);
        String token1 = mySharedPrefences.getString("token", "");

        // An empty token is sent as the literal "null", in both the signature and the URL.
        if (token1.equals("")) {
            token1 = "null";
        }
        String timestamp = String.valueOf(new Date().getTime());
        SignPassUtil.init();
        SignPassUtil.setTimestamp(timestamp);
        SignPassUtil.setToken(token1);
        SignPassUtil.addParam("version", versionname);
        SignPassUtil.getSignature(SignPassUtil.getParams());
        String url = Utils.append5("https://m.host.example/rest/update/", "version" + versionname, timestamp, token1, SignPassUtil.getSignature(SignPassUtil.getParams()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println(jsonObject);
                        try {
                            if (jsonObject.getString("errorCode").equals("0")) {
                                JSONObject j1 = jsonObject.getJSONObject("data");
                                JSONObject j2 = j1.getJSONObject("updateInfoDTO");
                                final String url = j2.getString("url");
                                final int updateStamp = j2.getInt("updateStamp");
                                // updateStamp 0 shows a toast, 1 and 2 both open the download
                                // dialog, and any other value does nothing. A non-zero errorCode
                                // shows nothing at all.
                                switch (updateStamp) {
                                    case 0://无版本需要更新
                                        Toast.makeText(ActivityLoginout.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1:
                                        showDowndialog(url);
                                        break;
                                    case 2:
                                        showDowndialog(url);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // Missing or mistyped fields land here and are reported with the same
                            // failure toast as a network error.
                            e.printStackTrace();
                            Toast.makeText(ActivityLoginout.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActivityLoginout.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }
                });
        App.getHttpQueues().add(jsonObjectRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("loginOut");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("loginOut");
        MobclickAgent.onPause(this);
    }

    /**
     * 下载apk
     */
    public void showDowndialog(String url) {
        // The target file is the external storage root plus the current milliseconds, with no
        // extension, so each dialog writes a new file.
        final String loacpath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis();
        builder = new AlertDialog.Builder(this).create();
        View view1 = LayoutInflater.from(this).inflate(
                R.layout.dialog_download, null);
        final TextView mSure = (TextView) view1.findViewById(R.id.btn_sure);// 确定
        TextView mPasue = (TextView) view1.findViewById(R.id.btn_pasue);// 暂停
        TextView mCancle = (TextView) view1.findViewById(R.id.btn_cancle);// 取消
        final ProgressBar progressBar1 = (ProgressBar) view1.findViewById(R.id.progressBar_1);
        final TextView detailTv3 = (TextView) view1.findViewById(R.id.detail_tv_3);

        // The download starts as soon as the dialog is built, before it is shown.
        downloadId1 = createDownloadTask(url, loacpath, new ViewHolder1(new WeakReference<>(this), progressBar1, detailTv3, 1)).start();
        isDownload = false;
        //确定
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownload) {
                    // Resuming creates a fresh task for the same URL and path, with a new holder
                    // for the same views.
                    downloadId1 = createDownloadTask(url, loacpath, new ViewHolder1(new WeakReference<>(ActivityLoginout.this), progressBar1, detailTv3, 1)).start();
                    isDownload = false;
                    mSure.setText("暂停下载");
                } else {
                    FileDownloader.getImpl().pause(downloadId1);
                    isDownload = true;
                    mSure.setText("继续下载");
                }
            }
        });
        //暂停
        mPasue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloader.getImpl().pause(downloadId1);
                isDownload = true;
                mSure.setText("继续下载");
            }
        });
        //取消
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pauses the task before dismissing the dialog. The partial file is left at
                // loacpath.
                FileDownloader.getImpl().pause(downloadId1);
                builder.cancel();

            }
        });

        builder.setView(view1);
        builder.show();
    }


    /**
     * Every listener callback forwards to the ViewHolder1 stored as the task's tag. The task asks
     * for up to 300 progress callbacks over the whole download.
     */
    private BaseDownloadTask createDownloadTask(String url, final String path, ViewHolder1 tag) {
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

                        // The file is handed to the installer only if hasSameSigner accepts it.
                        // Otherwise it stays on disk and nothing opens.
                        if (!hasSameSigner(path)) {
                            return;
                        }
                        File file = new File(path);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // A file URI with the package-archive MIME type opens the system package
                        // installer.
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                        ((ViewHolder1) task.getTag()).updateWarn();
                    }
                });
    }


    /**
     * True only when the archive parses, has signatures, has this app's package name, and the
     * installed app's signature set equals the archive's. The comparison uses sets, so order and
     * duplicates are ignored. Installed {A} against archive {A, B} gives false.
     */
    private boolean hasSameSigner(String archivePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package was not found, which is treated as a mismatch.
            return false;
        }
    }


    /**
     * Binds one download's progress bar and text view to the screen. The activity is held only
     * weakly, so a running download does not keep a closed screen alive, and toasts are skipped
     * once it is gone.
     */
    private static class ViewHolder1 {
        private WeakReference<ActivityLoginout> weakReferenceContext;
        private ProgressBar pb;
        private TextView tv;
        private int position;

        public ViewHolder1(WeakReference<ActivityLoginout> weakReferenceContext, ProgressBar pb, TextView tv, int position) {
            this.weakReferenceContext = weakReferenceContext;
            this.pb = pb;
            this.tv = tv;
            this.position = position;
        }

        /**
         * Byte counts are shown in whole KB using integer division. For example, 1536000 of
         * 3072000 bytes shows as 1500 of 3000. A total of -1 means unknown size: the bar becomes
         * indeterminate and totalKb computes to 0.
         */
        public void updateProgress(int sofar, int total) {
            final DecimalFormat df = new DecimalFormat("#.00");
            final int soFarKb = sofar / 1024;
            final int totalKb = total / 1024;
            if (total == -1) {
                pb.setIndeterminate(true);
            } else {
                pb.setMax(totalKb);
                pb.setProgress(soFarKb);
            }

            if (tv != null) {
                tv.setText(String.format(" %d kb/%dkb", soFarKb, totalKb));
            }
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
         * The bar is reset to raw byte counts at the end. The dialog is cancelled on the main
         * looper, and only if the activity is still reachable.
         */
        public void updateCompleted(BaseDownloadTask task) {
            toast(String.format("下载成功%s", task.getPath()));
            if (tv != null) {
                tv.setText(String.format("%d total: %d", task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes()));
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityLoginout activity = weakReferenceContext.get();
                    if (activity != null && activity.builder != null) {
                        activity.builder.cancel();
                    }
                }
            });

            pb.setIndeterminate(false);
            pb.setMax(task.getSmallFileTotalBytes());
            pb.setProgress(task.getSmallFileSoFarBytes());
        }

        /**
         * Does nothing when the reference is missing or the activity has been collected.
         */
        private void toast(final String msg) {
            if (weakReferenceContext == null || weakReferenceContext.get() == null) {
                return;
            }
            Toast.makeText(weakReferenceContext.get(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
