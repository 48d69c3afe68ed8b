/*
 * On each resume, unless an update prompt is already showing, the activity posts a signed request
 * for the latest release and compares the installed version name first with the server's floor
 * version and then with the latest version. A higher floor or a higher major version gives a
 * prompt that cannot be dismissed. A newer minor or patch version gives a prompt that can be
 * cancelled. Confirming downloads the APK to external storage behind a progress dialog, and the
 * file is installed only if its package name and signer set match the running app. The prompt
 * lives in a static field, so a visible prompt stops the check in every activity that extends this
 * class.
 */
package android.ixvebex.com.newalltuuapp;

import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity{

    /**
     * Opened in onCreate, so it is ready before onResume runs; it supplies the stored token used
     * to sign the update request.
     */
    private SharedPreferences mySharedPrefences;
    /**
     * Besides marking an optional prompt, this value is also sent as the "type" body parameter of
     * the update request.
     */
    public static final  int TYPE_UPDATE_APK_NORMAL =0;
    public static final  int TYPE_UPDATE_APK_FORCED =1;
    String TAG = "BaseActivity";
    /**
     * Static, so one prompt is shared across all activity instances and subclasses; onResume and
     * showDialog read it to avoid stacking prompts.
     */
    public static MaterialDialog materialDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set, so subclasses should
        // call super.onCreate before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mySharedPrefences = getSharedPreferences(API.SP_NORMAL, Activity.MODE_PRIVATE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The check repeats on every resume, for example when coming back from another screen; it
        // is skipped only while a prompt is visible.
        if (materialDialog ==null||!materialDialog.isShowing()){
            checkUpdate();
        }
    }

    /**
     *  首先检查APP当前版本是否可以正常使用，如果不可以在获取以下是否需要更新，分为强制更新和选择更新
     */
    private void checkUpdate(){
        //判断更新
        SignUtil signUtil = new SignUtil();
        // The signed URL carries type 0, the current time in milliseconds and the saved token,
        // which is null if no token has been stored.
        String url = signUtil.getSignedUrl(API.POST_APP_UPDATE,
                new String[]{ "type"},new Object[]{0}, "" + TimeUtils.getNowMills(), mySharedPrefences.getString("token", null));
        Map<String, String> map=new HashMap<>();
        map.put("type", String.valueOf(TYPE_UPDATE_APK_NORMAL));
        //获取网络数据
        NetWorkUtils.getInstance().post(url,map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode  = responseJSONObject.getInt("errorCode");
                    String msg  = responseJSONObject.getString("msg");
                    // An errorCode of 0 means success; any other value is shown as "msg:code", for
                    // example "expired:401".
                    if(errorCode==0) {
                        //获取apk数据
                        JSONObject obj = responseJSONObject.optJSONObject("data").optJSONObject("obj");
                        final String apkUrl = obj.getString("url");
                        int versionBig = obj.getInt("versionBig");
                        int versionMiddle = obj.getInt("versionMiddle");
                        int versionSmall = obj.getInt("versionSmall");
                        String newVersion = obj.getString("version");
                        // Both fields are read with optString, so a missing key gives "", and
                        // checkVersion then treats the floor as absent.
                        String floorVersion = obj.optString("floorVersion");
                        String desc =obj.optString("dsc");
                        checkVersion(floorVersion,apkUrl,versionBig,versionMiddle,versionSmall,newVersion,desc);
                    }else {
                        ToastUtils.showShort(msg+":"+errorCode);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // The toast ends with the JSON error code, so a malformed reply can be told
                    // apart from a server error code.
                    ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorCode = "";
                try {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout;
                    // the exception is swallowed and errorCode stays empty.
                    errorCode = ""+error.networkResponse.statusCode;
                }catch (Exception e){
                }
                // If both mobile data and Wi-Fi are switched off, the user is asked to turn the
                // network on; otherwise the connection is reported as poor, with any HTTP status.
                if(!NetworkUtils.getMobileDataEnabled()&&!NetworkUtils.getWifiEnabled()) {
                    ToastUtils.showShort("当前无网络连接，请确认网络开关是否打开");
                }else {
                    ToastUtils.showShort("网络不佳" + errorCode);
                }        }
        });
    }

    /**
     * 检查可用版本。
     * @param floorVersion
     * @param apkUrl
     * @param versionBig
     * @param versionMiddle
     * @param versionSmall
     * @param newVersion
     * @param desc
     */
    private void checkVersion(String floorVersion,final String apkUrl,int versionBig,int versionMiddle,int versionSmall,String newVersion,String desc){
        String verionName = AppUtils.getAppVersionName();
        // "2.3.1" splits into ["2","3","1"]; the comparisons below read indexes 0 to 2, so the
        // name needs at least three numeric parts.
        String[] arr = verionName.split("[.]");
        // Example: with floor "2.4.0" and installed "2.3.1", the majors are equal and 4 > 3, so
        // the second branch forces the update and returns before the latest-version check.
        if(!floorVersion.equals("")){
            String[] arrfloor = floorVersion.split("[.]");
            if(Integer.valueOf(arrfloor[0])>Integer.valueOf(arr[0])){
                showDialog(apkUrl,TYPE_UPDATE_APK_FORCED,newVersion,desc);
                return;
            }else if(Integer.valueOf(arrfloor[0])>=Integer.valueOf(arr[0])&&Integer.valueOf(arrfloor[1])>Integer.valueOf(arr[1])){
                showDialog(apkUrl,TYPE_UPDATE_APK_FORCED,newVersion,desc);
                return;
            }else if(Integer.valueOf(arrfloor[0])>=Integer.valueOf(arr[0])&&Integer.valueOf(arrfloor[1])>=Integer.valueOf(arr[1])&&Integer.valueOf(arrfloor[2])>Integer.valueOf(arr[2])){
                showDialog(apkUrl,TYPE_UPDATE_APK_FORCED,newVersion,desc);
                return;
            }
        }
        // Example: with installed 2.3.1, latest 3.0.0 forces the update, 2.4.0 or 2.3.2 gives an
        // optional prompt, and 2.3.1 shows nothing.
        if(versionBig>Integer.valueOf(arr[0])){
            showDialog(apkUrl,TYPE_UPDATE_APK_FORCED,newVersion,desc);
        }else if(versionBig>=Integer.valueOf(arr[0])&&versionMiddle>Integer.valueOf(arr[1])){
            showDialog(apkUrl,TYPE_UPDATE_APK_NORMAL,newVersion,desc);
        }else if(versionBig>=Integer.valueOf(arr[0])&&versionMiddle>=Integer.valueOf(arr[1])&&versionSmall>Integer.valueOf(arr[2])){
            showDialog(apkUrl,TYPE_UPDATE_APK_NORMAL,newVersion,desc);
        }
    }

    /**
     * 根据类型显示服务器提供的可用版本信息
     * @param url 需要下载的apk地址
     * @param type 可选或者是强制两种类型
     * @param newVersion 服务器提供的新版本
     * @param desc 服务器新版本描述
     */
    private void showDialog(final String url, int type,final String newVersion,String desc){
        //显示浮框弹窗提醒更新
        if (materialDialog ==null||!materialDialog.isShowing()){
            // The optional prompt has a cancel button and keeps the default dismiss behaviour.
            if (type==TYPE_UPDATE_APK_NORMAL){
                materialDialog = new MaterialDialog.Builder(this)
                        .title("版本更新")
                        .content("喔图云摄影 "+newVersion+"版本更新："+"\n"+desc)
                        .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                downloadApk(url,newVersion);
                            }
                        }).negativeText("取消")
                        .show();
            }else {
                // The forced prompt has no cancel button, and back or an outside tap cannot close
                // it, so confirming is the only way out.
                materialDialog = new MaterialDialog.Builder(this)
                        .title("版本更新")
                        .content("喔图云摄影 "+newVersion+"版本更新："+"\n"+desc)
                        .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                downloadApk(url,newVersion);
                            }
                        }).canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();
            }
        }
    }

    /**
     *  下载apk文件。保存到本地然后去安装。
     * @param url
     * @param newVersion
     */
    private void downloadApk(String url,String newVersion){
        // This local progress dialog shadows the static field, so the static field still refers to
        // the update prompt.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("正在更新")
                .progress(false, 100)
                .cancelable(false).canceledOnTouchOutside(false)
                .show();
        // For example, version "2.3.1" is saved as Download/ixvebex2.3.1.apk on external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Download/ixvebex"+newVersion+".apk";
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        IxvebexUtils.IxvebexLoggerD(TAG,soFarBytes+"///"+totalBytes+"///"+(soFarBytes*100/totalBytes));
                        // The multiplication is done in long because 100 × soFarBytes overflows an
                        // int once more than about 21 MB have arrived. For example, 5,000,000 of
                        // 20,000,000 bytes gives 25.
                        materialDialog.setProgress((int) (100L * soFarBytes / totalBytes));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        IxvebexUtils.IxvebexLoggerD(TAG,"completed");
                        // The progress dialog is closed before the signer check, so it is
                        // dismissed whether or not the install goes ahead.
                        materialDialog.cancel();
                        // A downloaded file whose package or signers differ from this app is not
                        // installed, and the user sees the same failure toast as for a download
                        // error.
                        if (!hasSameSigner(path)) {
                            IxvebexUtils.IxvebexLoggerD(TAG,"error:signature mismatch");
                            ToastUtils.showShort("更新失败，请重试");
                            return;
                        }
                        ToastUtils.showShort("下载成功");
                        AppUtils.installApp(path);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        IxvebexUtils.IxvebexLoggerD(TAG,"error:"+e.getMessage()+"///"+e.getLocalizedMessage());
                        ToastUtils.showShort("更新失败，请重试");
                        materialDialog.cancel();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致。
     * @param apkPath
     */
    private boolean hasSameSigner(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // The archive is rejected if it cannot be parsed, carries no signatures, or declares a
        // package name other than this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The two signature arrays are compared as sets, so order does not matter, but every
            // signer must match with none extra.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
