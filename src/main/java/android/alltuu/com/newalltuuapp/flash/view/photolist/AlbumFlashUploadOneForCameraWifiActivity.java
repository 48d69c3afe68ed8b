/*
 * Shows the thumbnails read from a camera's storage card as a three-column grid and lets the user
 * queue photos for upload to an album, hide or show uploaded photos, retry failures and change
 * format, quality and upload mode. Thumbnail reading and uploading run in CameraService: this
 * activity binds to it to send commands, and learns results through EventBus events handled on the
 * main thread. Most list state is held in static CameraService lists and maps that the service and
 * this screen both change, while per-handle display state lives in the activity's own maps.
 * onDestroy saves the chosen quality and mode and resets the shared static state.
 */
package android.alltuu.com.newalltuuapp.flash.view.photolist;

import android.Manifest;
import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.common.utils.FileUtils;
import android.alltuu.com.newalltuuapp.common.view.WebviewActivity;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.event.BatteryEvent;
import android.alltuu.com.newalltuuapp.flash.event.CameraStateEvent;
import android.alltuu.com.newalltuuapp.flash.event.RatingEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumbnailEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumnailProgressEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadFailedEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadProgressEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadSpeedEvent;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.flash.view.UploadInfoActivity;
import android.alltuu.com.newalltuuapp.flash.view.uploadlist.AlbumFlashUploadTwoActivity;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements View.OnClickListener so that one onClick switch handles every top-bar, filter, header
 * and tip tap registered in initView; the buttons inside each grid row use their own listeners set
 * up in MyHolder.
 */
public class AlbumFlashUploadOneForCameraWifiActivity  extends AppCompatActivity implements View.OnClickListener {

    String TAG="AlbumFlashUploadOneActivity";
    RecyclerView photoList;
    PhotoListAdapter photoListAdapter;
    ProxyAdapter proxyAdapter;
    ScrollView tipLayout;
    TextView emptyTipText;
    /**
     * Display state per photo, keyed by the handle string taken from the thumbnail file name,
     * holding UPLOADING, SUCCESS or UPLOAD_FAILED. A handle with no entry is shown as not
     * uploaded, unless isExist finds it in uploadFinishedList. It is public and cleared in
     * onDestroy, while the upload queue it mirrors is static, so initData rebuilds the UPLOADING
     * entries on each launch.
     */
    public Map<String, Integer> photoListStateMap=new HashMap<>();
    /**
     * Maps a handle string to the adapter position it was last bound at. onBindViewHolder writes
     * it and the thumbnail click reads it to set currentPosition; a handle that has never been
     * bound has no entry.
     */
    Map<String,Integer> handlePosition=new HashMap<>();
    /**
     * Maps a handle string to the server photo id, filled from database records in
     * getAllUploadedPhoto and from success events. The hide and show buttons need this id and
     * refuse with a toast when it is absent.
     */
    Map<String,Integer> handlePhotoId=new HashMap<>();
    /**
     * Hide flag per handle string: 1 means hidden, 0 means shown. Rows read it to choose between
     * the hide and show labels, and hideImageSubmit updates it after the server accepts the
     * change.
     */
    Map<String,Integer> handlePhotoHide=new HashMap<>();
    /**
     * The three state values stored in photoListStateMap; rows compare against them with ==, which
     * works on the boxed map values because Integer caches small values such as 1, 2 and 3.
     */
    public int UPLOADING=1;
    public int SUCCESS=2;
    public int UPLOAD_FAILED=3;
    /**
     * Header rows for the grid. They are inflated once in initView but are only attached to
     * ProxyAdapter by choosePhotoShow, the upload-all header under the unuploaded filter and the
     * retry-all header under the failed filter.
     */
    View headerView;
    View failHeaderView;
    Button uploadAllBtn;
    Button uploadAllFailBtn;
    TextView backText;
    TextView photoSumText,photoSuccessSum,photoFailureSum;
    /**
     * Binder from the bound CameraService. It stays null until onServiceConnected runs, which is
     * why most callers check it before sending commands such as a thumbnail re-read.
     */
    CameraService.FlashUploadBinder flashUploadBinder;
    LinearLayout toUploadListBtn,toUploadInfoBtn;
    Context context;
    LinearLayout topBarLayout,choosePhotoLayout;
    LinearLayout settingLayout,storageListTip;
    AlertDialog storageFullDialog;
    TextView cameraStateText,batteryText,networkSpeedText;
    TextView chooseStorageIcon,choosePhotoNumtext,chooseUploadSettingText,chooseUploadSettingIcon,choosePhototext,choosePhotoIcon,storageListTipClose,isCameraWifiTip;
    View listShade;
    FrameLayout firstUpload,firstUseFlashUpload,lookBigPhotoBackground;
    TextView dialogText,dialogUpText;
    TextView uploadPhoto;
    /**
     * Both are assigned in initData after the album id check. If initData finishes early they stay
     * null, which is why onDestroy checks the editor before saving settings.
     */
    SharedPreferences.Editor editor;
    SharedPreferences mySharedPrefences;
    TextView chooseStorageText;
    Typeface iconfont;
    /**
     * Full-screen loading dialog created by initLoadingDialog. dialogText shows a "current/total"
     * counter and dialogUpText a status line; several paths hide the counter and later make it
     * visible again.
     */
    Dialog loadingDialog;
    Dialog lookBigPhotoDialog;
    MaterialDialog alertDialog;
    /**
     * Request code passed to requestPermissions when the phone-call permission is missing in
     * callPhone.
     */
    int MY_PERMISSIONS_REQUEST_CALL_PHONE=1112;
    /**
     * Set when a thumbnail is tapped: currentPosition comes from handlePosition, and tempFileList
     * becomes a copy of photoFileList taken at that moment. onFlashUploadProgress uses both to
     * check whether the photo shown in the big-photo dialog is the one whose upload just ended.
     */
    int currentPosition=0;
    List<String> tempFileList=new ArrayList<>();
    /**
     * Paths of every thumbnail on the current card in the current format. Event 100 replaces it
     * and event 101 prepends new ones. It backs filter 0 and is the source copied into
     * CameraService.unUploadList.
     */
    List<String> photoFileList=new ArrayList<>();
    /**
     * Singleton manager for the floating upload ball; initData asks it for the connection state
     * shown in the top bar.
     */
    AlbumFlashUploadBallManager ballManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_flashupload_one_camerwifi_layout);

        BarUtils.setStatusBarVisibility(this,false);

        context=this;

        EventBus.getDefault().register(this);

        initView();

        // initData may call finish() and return early when the album ids are missing; onCreate
        // still carries on and binds the service.
        initData(getIntent());

        Intent serviceIntent=new Intent(this,CameraService.class);
        // BIND_AUTO_CREATE creates CameraService if it is not running yet; onServiceConnected
        // later stores the binder and tells the service the photo list is in front.
        bindService(serviceIntent,serviceConnection, BIND_AUTO_CREATE);

        // Any exception while building or showing the low-storage dialog ends in a toast instead
        // of ending the activity.
        try {
            checkStorage();
        }catch (Exception e){
            Toast.makeText(context,"闪传出错，请联系客服：checkStorage",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new intent only repeats the free-space check; its extras are not read again, because
     * initData is not called here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            checkStorage();
        }catch (Exception e){
            Toast.makeText(context,"闪传出错，请联系客服：checkStorage",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles every ReadThumbnailEvent on the main thread, and the state code selects the branch.
     * -106, -101 and -102 close the loading dialog and leave the list as it is, -103 empties the
     * list, 100 loads a whole card listing from disk, 101 adds one newly read thumbnail and 102
     * opens the loading dialog. Codes not listed do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadThumbnailEvent(ReadThumbnailEvent readThumbnailEvent){
        int state=readThumbnailEvent.getState();
        String file=readThumbnailEvent.getFile();
        IxvebexUtils.IxvebexLoggerD(TAG,"onReadThumbnailEvent:"+readThumbnailEvent.toString());
        switch (state){
            // Read error: the dialog counter is reset to "0/0" so the next showing starts clean,
            // and the card label falls back to "卡1" when the stored label is null or empty.
            case -106:
                IxvebexUtils.IxvebexLoggerD(TAG,"On Error");
                if(loadingDialog.isShowing()){
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                chooseStorageText.setText(CameraService.currentStorageLabel!=null&&!CameraService.currentStorageLabel.equals("")?CameraService.currentStorageLabel:"卡1");
                break;
            // The card has no data: photoFileList, unUploadList and uploadFinishedList are emptied
            // and photoSum becomes 0. uploadFailedList is not cleared, so the failure counter
            // keeps showing the earlier failures.
            case -103:
                //没有数据
                IxvebexUtils.IxvebexLoggerD(TAG,"没有数据");
                photoFileList.clear();
                CameraService.unUploadList.clear();
                CameraService.unUploadList.addAll(photoFileList);
                CameraService.uploadFinishedList.clear();
                photoListAdapter.notifyDataSetChanged();
                CameraService.photoSum=photoFileList.size();
                photoSumText.setText("/"+CameraService.photoSum);
                choosePhotoNumtext.setText("("+CameraService.photoSum+")");
                choosePhototext.setText("全部");
                photoSuccessSum.setText(""+CameraService.uploadFinishedList.size());
                photoFailureSum.setText(""+CameraService.uploadFailedList.size());
                if(loadingDialog.isShowing()){
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                tipLayout.setVisibility(View.VISIBLE);
                // This branch falls back to "卡1" only when the label is null, so an empty label
                // stays empty here, unlike the other branches.
                chooseStorageText.setText(CameraService.currentStorageLabel==null?"卡1":CameraService.currentStorageLabel);
                // The first-use tip appears once per install: the "firstUseFlash" preference
                // starts at 0, and commit() writes 1 synchronously, so the next run skips it.
                if(mySharedPrefences.getInt("firstUseFlash",0)==0){
                    firstUseFlashUpload.setVisibility(View.VISIBLE);
                    editor.putInt("firstUseFlash",1);
                    editor.commit();
                }


                break;
            // No camera found. The toast is skipped when CameraService.isSony is set; the dialog
            // is still closed and the card label restored.
            case -101:
                IxvebexUtils.IxvebexLoggerD(TAG,"没有相机");
                if(loadingDialog.isShowing()){
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                if(!CameraService.isSony){
                    Toast.makeText(context,"未找到相机,请连接相机: NO CAMERA",Toast.LENGTH_SHORT).show();
                }
                chooseStorageText.setText(CameraService.currentStorageLabel!=null&&!CameraService.currentStorageLabel.equals("")?CameraService.currentStorageLabel:"卡1");
                break;
            // No storage card. isFinishing is checked first so the dialog is not touched while the
            // activity is closing; the list is left as it is.
            case -102:
                IxvebexUtils.IxvebexLoggerD(TAG,"没有存储卡");
                if(!isFinishing()&&loadingDialog.isShowing()){
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                break;
            // Listing complete: the thumbnails for the current card and format are read back from
            // disk and reconciled with the database and with the upload queues.
            case 100:
                IxvebexUtils.IxvebexLoggerD(TAG,"保存缩略图完毕！");

                // Each card and format has its own folder, made of TEMP_FLASH_THUMBNAIL_PATH, the
                // storage id and isAllowRaw (0 JPG, 1 RAW, 2 video). For example, card 2 in RAW
                // mode reads ".../2/1/". A null result is treated as a read failure and ends the
                // branch.
                List<String> fileList=FileUtils.listFilesInDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH+CameraService.currentStorageId+"/"+CameraService.isAllowRaw+"/");
                if(null==fileList){
                    // The failure message depends on the current format: one for JPG, one for RAW,
                    // and one for any other value, which is the video case.
                    if(CameraService.isAllowRaw==0){
                        ToastUtils.showShort("读取照片出错，请确认存储卡中的照片是否为JPG格式，另外闪传不支持上传处理后的照片，请勿将处理后的照片放入相机存储卡进行闪传。否则可能会导致读取失败");
                    }else if(CameraService.isAllowRaw==1){
                        ToastUtils.showShort("读取照片出错，请确认存储卡中的照片是否为RAW格式，另外闪传不支持上传处理后的照片，请勿将处理后的照片放入相机存储卡进行闪传。否则可能会导致读取失败");
                    }else{
                        ToastUtils.showShort("读取视频出错，请确认存储卡中的视频是否为MOV格式(索尼为MP4格式)，另外闪传不支持上传处理后的照片，请勿将处理后的照片放入相机存储卡进行闪传。否则可能会导致读取失败");
                    }
                    // The dialog texts are put back to their defaults ("0/0" and the reading
                    // status) before dismissing, so the next showing does not display stale
                    // values.
                    if(null!=loadingDialog && loadingDialog.isShowing() && !isDestroyed()){
                        dialogText.setText("0/0");
                        dialogUpText.setText("数据读取中");
                        loadingDialog.dismiss();
                    }

                    break;
                }

                // unUploadList must be refilled from photoFileList before getAllUploadedPhoto
                // runs, because that method builds its lookup maps from unUploadList and removes
                // from it every file already finished, queued or failed.
                photoFileList.clear();
                photoFileList.addAll(fileList);
                CameraService.unUploadList.clear();
                CameraService.unUploadList.addAll(photoFileList);
                // uploadFinishedList is cleared so that getAllUploadedPhoto can rebuild it from
                // the database records that match files on this card.
                CameraService.uploadFinishedList.clear();

                // The dialog counter is cleared and the status changed while the database
                // reconciliation runs, which happens synchronously on the main thread in
                // getAllUploadedPhoto.
                if(loadingDialog.isShowing()){
                    dialogText.setText("");
                    dialogUpText.setText("数据检测中");
                }
                getAllUploadedPhoto();

                photoListAdapter.notifyDataSetChanged();
                // photoSum counts every thumbnail on the card, not only the unuploaded ones, and
                // the filter label is set back to "全部" with that count.
                CameraService.photoSum=photoFileList.size();
                photoSumText.setText("/"+CameraService.photoSum);
                choosePhotoNumtext.setText("("+CameraService.photoSum+")");
                choosePhototext.setText("全部");
                photoSuccessSum.setText(""+CameraService.uploadFinishedList.size());
                photoFailureSum.setText(""+CameraService.uploadFailedList.size());
                if(loadingDialog.isShowing()){
                    dialogText.setText("0/0");
                    dialogUpText.setText("数据读取中");
                    loadingDialog.dismiss();
                }
                tipLayout.setVisibility(View.GONE);
                chooseStorageText.setText(CameraService.currentStorageLabel!=null&&!CameraService.currentStorageLabel.equals("")?CameraService.currentStorageLabel:"卡1");

                // onFlashUploadProgress ignores every upload event while cleanning is true, so
                // progress and success updates only come through again once a listing has been
                // reloaded here.
                CameraService.cleanning=false;
                if(mySharedPrefences.getInt("firstUseFlash",0)==0){
                    firstUseFlashUpload.setVisibility(View.VISIBLE);
                    editor.putInt("firstUseFlash",1);
                    editor.commit();
                }


                // In rating mode (uploadMode 2), when isRatingUpload or isSony is set, one
                // RatingEvent is posted for each handle in ratingHandleList after the list is
                // rebuilt, so rated photos can be processed against the fresh listing.
                if(CameraService.uploadMode==2&&(CameraService.isRatingUpload||CameraService.isSony)){
                    for(int handle:CameraService.ratingHandleList){
                        EventBus.getDefault().post(new RatingEvent(handle));
                    }
                }
                break;
            // A single new thumbnail has been saved while the screen is open.
            case 101:
                IxvebexUtils.IxvebexLoggerD(TAG,"有新照片进来啦");
                // A null path ends the branch after a toast; no counters change.
                if(null==file){
                    ToastUtils.showShort("照片读取失败: file为null");
                    break;
                }
                // The storage id is the first path segment after the thumbnail root folder name.
                // For ".../<root>/3/0/x.jpg" the first split gives "/3/0/x.jpg", the second split
                // gives ["", "3", "0", "x.jpg"], and index 1 is "3".
                String storageId=file.split("alltuuflashthumbnail")[1].split("/")[1];
                IxvebexUtils.IxvebexLoggerD(TAG,"读过来的这张的存储卡ID为--->"+storageId);
                // Thumbnails from a card other than the one currently selected are ignored
                // entirely: they are not listed and not queued.
                if(storageId.equals(CameraService.currentStorageId+"")){
                    // Prepended at index 0 so the newest photo is shown first under filter 0.
                    photoFileList.add(0,file);
                    IxvebexUtils.IxvebexLoggerD(TAG,file);
                    String[] strs=com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                    photoListAdapter.notifyDataSetChanged();
                    CameraService.photoSum++;
                    photoSumText.setText("/"+CameraService.photoSum);
                    // The filter label is refreshed for filter 0 (all) and filter 2 (unuploaded).
                    // In the unuploaded case the count here is taken before the else branch below
                    // adds the file, which then updates it again.
                    if(CameraService.currentPhotoChoosed==0){
                        choosePhotoNumtext.setText("("+CameraService.photoSum+")");
                        choosePhototext.setText("全部");
                    }else if(CameraService.currentPhotoChoosed==2){
                        choosePhotoNumtext.setText("("+CameraService.unUploadList.size()+")");
                        choosePhototext.setText("未上传");
                    }
                    tipLayout.setVisibility(View.GONE);


                    // In automatic mode (1), except for video (isAllowRaw 2), the new photo is
                    // queued for upload at once and marked UPLOADING. In any other mode it is put
                    // at the front of unUploadList and waits for the user.
                    if(CameraService.uploadMode==1&&CameraService.isAllowRaw!=2){
                        UploadPhotoInfoBeen uploadPhotoInfoBeen=new UploadPhotoInfoBeen();
                        uploadPhotoInfoBeen.setHandle(strs[0]);
                        // handleOriginalSizeMap is keyed by Integer, so the handle string is
                        // parsed; a handle that is not a number throws NumberFormatException here.
                        uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(Integer.parseInt(strs[0])));
                        uploadPhotoInfoBeen.setFileName(strs[2]);
                        uploadPhotoInfoBeen.setFilePath(file);
                        uploadPhotoInfoBeen.setActId(CameraService.actId);
                        uploadPhotoInfoBeen.setSepId(CameraService.sepId);
                        uploadPhotoInfoBeen.setCaptureDate(strs[1]);
                        uploadPhotoInfoBeen.setCurrentTime(new Date().getTime());
                        uploadPhotoInfoBeen.setUploadMode(CameraService.uploadMode);
                        photoListStateMap.put(strs[0],UPLOADING);
                        // Only when addCurrentUploadList returns true is the bean put on the
                        // download queue with type 1, its capture date recorded by handle and the
                        // service told of the change; a false result leaves the row marked
                        // UPLOADING without queuing it again.
                        if(CameraService.addCurrentUploadList(uploadPhotoInfoBeen)){
                            CameraService.addDownloadQueue(1,uploadPhotoInfoBeen);
                            CameraService.handleCaptureDateMap.put(Integer.parseInt(strs[0]),strs[1]);
                            CameraService.notifyUploadChanged(0, 105,0,false,0);
                        }
                    }else {
                        CameraService.unUploadList.add(0, file);
                        if(CameraService.currentPhotoChoosed==2){
                            choosePhotoNumtext.setText("("+CameraService.unUploadList.size()+")");
                        }
                    }

                }

                break;
            // Initialisation has started: the dialog opens with its counter hidden, and
            // onReadCameraProgressEvent makes the counter visible again once progress arrives.
            case 102:
                if(!loadingDialog.isShowing()){
                    dialogText.setVisibility(View.GONE);
                    dialogUpText.setText("正在初始化闪传");
                    loadingDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 209715200 bytes is 200 × 1024 × 1024, that is 200 MiB. The warning only appears when nothing
     * is queued for upload: with 150 MiB free and an empty queue the dialog shows, with the same
     * space and one queued photo it does not.
     */
    private void checkStorage() {
        if(CameraService.currentUploadList.size()<=0&&IxvebexUtils.getAvailableExternalSize()<=209715200){
            showStorageFullDialog();
        }
    }

    /**
     * The dialog is built on the application context rather than the activity, and its window type
     * is set to TYPE_SYSTEM_ALERT before show() is called. The single button only closes it.
     */
    private void showStorageFullDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(),
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("温馨提示");
        builder.setMessage("检测到您手机剩余可用空间小于200M，请删除部分文件后再重新闪传");
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        storageFullDialog=builder.create();
        storageFullDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        storageFullDialog.show();
    }

    /**
     * Copies the album ids and the privilege flags from the launching intent into static
     * CameraService fields, then loads the saved quality and upload mode. A missing "actid" or
     * "sepid" extra ends the activity before any preference is read.
     */
    private void initData(Intent intent) {
        CameraService.actId=intent.getStringExtra("actid");
        CameraService.sepId=intent.getStringExtra("sepid");
        if(CameraService.actId==null||CameraService.sepId==null){
            ToastUtils.showShort("数据出错，获取相册ID为空，请退出相册重试");
            finish();
            return;
        }
        // The preferences are opened only after the id check, so an early return leaves editor and
        // mySharedPrefences null.
        mySharedPrefences= getSharedPreferences(API.SP_NORMAL,MODE_PRIVATE);
        editor= mySharedPrefences.edit();
        CameraService.isNewOssPath=intent.getIntExtra("isNewOssPath",0);
        CameraService.isAllowOriginal =intent.getBooleanExtra("isOrigin",false);
        CameraService.isOldCompress =intent.getBooleanExtra("isOldCompress",false);
        CameraService.isAllowUploadRaw =intent.getBooleanExtra("isRaw",false);
        CameraService.isAllowVideo =intent.getBooleanExtra("isVideo",false);
        CameraService.isRetouch=intent.getIntExtra("isRetouch",0);

        // When nothing is saved, quality defaults to 95 (standard) and upload mode to 1
        // (automatic).
        int quality= mySharedPrefences.getInt("flashQuality",95);
        int uploadMode=mySharedPrefences.getInt("flashUploadMode",1);
        IxvebexUtils.IxvebexLoggerD(TAG,"quality-->"+quality);
        IxvebexUtils.IxvebexLoggerD(TAG,"uploadMode-->"+uploadMode);
        // A saved quality of 100 (original) is lowered to 95 when the album does not allow
        // originals. For example, a saved value of 100 with "isOrigin" false becomes 95; with
        // "isOrigin" true it stays 100.
        if(quality==100&&!CameraService.isAllowOriginal){
            quality=95;
        }
        CameraService.quality=quality;
        CameraService.uploadMode=uploadMode;
        // UploadService.from is a static value chosen by a check on the device model name: "23"
        // when the model contains the checked text, "24" otherwise.
        if(DeviceUtils.getModel().contains("IXVEBEX")){
            UploadService.from="23";
        }else{
            UploadService.from="24";
        }
        // The storage tip stays hidden for good once the user has closed it, because onClick
        // stores showStorageListTip = 1.
        if(mySharedPrefences.getInt("showStorageListTip",0)==1){
            storageListTip.setVisibility(View.GONE);
        }
        // photoListStateMap belongs to this activity and is cleared in onDestroy, while
        // currentUploadList is static, so photos still queued from an earlier visit are marked
        // UPLOADING again here.
        for(UploadPhotoInfoBeen uploadPhotoInfoBeen:CameraService.currentUploadList){
            photoListStateMap.put(uploadPhotoInfoBeen.getHandle(),UPLOADING);
        }
        ballManager=AlbumFlashUploadBallManager.getInstance(context);
        // The top bar starts from the floating ball manager's connection state; later changes
        // arrive through onCameraStateChange.
        setTopBarState(ballManager.getBallConnectedState(),CameraService.usbState);
        setUploadSettingText();

    }

    /**
     * Builds the settings label from a quality letter and a mode letter. For example, uploadMode
     * 1, isAllowRaw 0 and quality 97 give "(G" and "/Z", so the label becomes "设置(G/Z)". Unknown
     * values keep the defaults "(B" and "/S".
     */
    private void setUploadSettingText() {
        String uploadStr="/S";
        String qualityStr="(B";
        switch (CameraService.uploadMode){
            case 0:
                uploadStr="/S";
                break;
            case 1:
                uploadStr="/Z";
                break;
            case 2:
                uploadStr="/B";
                break;
            default:
                break;
        }

        // The quality letter depends on the number only in JPG mode (0). Any quality other than
        // 95, 97 or 93, such as 100, gives "(Y"; RAW and video each use a fixed letter regardless
        // of quality.
        switch (CameraService.isAllowRaw){
            case 0:
                if(CameraService.quality==95){
                    qualityStr="(B";
                }else if(CameraService.quality==97){
                    qualityStr="(G";
                }else if(CameraService.quality==93){
                    qualityStr="(J";
                }else {
                    qualityStr="(Y";
                }
                break;
            case 1:
                qualityStr="(R";
                break;
            case 2:
                qualityStr="(S";
                break;
            default:
                break;
        }
        chooseUploadSettingText.setText("设置"+qualityStr+uploadStr+")");
    }

    /**
     * Reconciles the freshly read card listing with history. Database records for this album whose
     * handle and capture date (or file name) match a file on the card move that file from
     * unUploadList to uploadFinishedList. The same happens for entries in the current upload queue
     * and the failed list, and photoListStateMap, handlePhotoId and handlePhotoHide are filled as
     * each match is found.
     */
    private void getAllUploadedPhoto() {
        if(CameraService.actId == null || CameraService.sepId == null){
            ToastUtils.showShort("数据出错，相册ID为空，请退出相册重试");
            return;
        }
        // A synchronous LitePal query on the main thread returns every upload record stored for
        // the current actId.
        List<FlashUploadBeen> flashUploadBeenList=
                DataSupport.where("actId = ?",
                        CameraService.actId).find(FlashUploadBeen.class);
        IxvebexUtils.IxvebexLoggerD(TAG,"读取数据库完毕，flashUploadBeenList 大小为:"+flashUploadBeenList.size());
        // All four maps are keyed by handle string, except fileNameHandleMap, which maps a camera
        // file name to its handle. If two files share a handle (or a file name), the later file
        // overwrites the earlier one.
        Map<String,String> handleCaptureDateMap=new HashMap<>();
        Map<String,String> handleFilePathMap=new HashMap<>();
        Map<String,String> fileNameHandleMap=new HashMap<>();
        Map<String,String> handleFileMap =new HashMap<>();
        IxvebexUtils.IxvebexLoggerD(TAG,"现在刚把照片读取过来，unUploadList大小为:"+CameraService.unUploadList.size());
        for (int i = 0; i<CameraService.unUploadList.size();i++){
            String itemFile=CameraService.unUploadList.get(i);
            // thumbnail file names are "handle~~captureDate~~fileName"
            String[] strs=com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
            String handle=strs[0];
            String captureDate=strs[1];
            String fileName=strs[2];
            // Files whose handle or capture date part is empty are skipped and never matched, so
            // they stay in unUploadList.
            if(handle==null||handle.equals("")||captureDate==null||captureDate.equals("")){
                continue;
            }
            try {
                handleCaptureDateMap.put(handle,captureDate);
                handleFileMap.put(handle,CameraService.unUploadList.get(i));
                handleFilePathMap.put(handle,itemFile);
                fileNameHandleMap.put(fileName,handle);
            }catch (Exception nullExp){
                nullExp.printStackTrace();
                continue;
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG,"现在刚刚配对完，unUploadList大小为:"+CameraService.unUploadList.size());
        IxvebexUtils.IxvebexLoggerD(TAG,"现在刚刚配对完，handleCaptureDateMap大小为:"+handleCaptureDateMap.size());
        IxvebexUtils.IxvebexLoggerD(TAG,"现在刚刚配对完，handleFilePathMap大小为:"+handleFilePathMap.size());
        IxvebexUtils.IxvebexLoggerD(TAG,"现在刚刚配对完，handlePositionMap大小为:"+handleFileMap.size());
        // Each stored record is tried against the card files. A record that matches nothing is
        // left out, so uploadFinishedList only ever holds records whose file is on the current
        // card.
        for(FlashUploadBeen flashUploadBeen:flashUploadBeenList){
            IxvebexUtils.IxvebexLoggerD(TAG,"开始比对已上传的数据，flashUploadBeen:"+flashUploadBeen.toString());
            // With isSony set and vendorId 1356, records flagged isSonyA7M3 are matched by camera
            // file name; all other records are matched by handle plus capture date, exactly as in
            // the else branch.
            if(CameraService.isSony&&CameraService.vendorId==1356){
                try {
                    // Records with an empty actId or an actId that differs from the current album
                    // are skipped.
                    if(flashUploadBeen.getActId()==null||flashUploadBeen.getActId().equals("")){
                        continue;
                    }
                    if(!flashUploadBeen.getActId().equals(CameraService.actId)){
                        continue;
                    }
                    if(flashUploadBeen.isSonyA7M3()){
                        if((flashUploadBeen.getFileName()==null)||flashUploadBeen.getFileName().equals("")||(fileNameHandleMap.get(flashUploadBeen.getFileName())==null)){
                            continue;
                        }
                        IxvebexUtils.IxvebexLoggerD(TAG,"捕获到已上传的数据:fileName:"+flashUploadBeen.getFileName());
                        String handle=fileNameHandleMap.get(flashUploadBeen.getFileName());
                        String file=handleFileMap.get(handle);
                        // A match removes the file from unUploadList, adds the record to
                        // uploadFinishedList and stores its hide flag and photo id, which
                        // onBindViewHolder needs to show the hide or show button for that row.
                        if(file!=null){
                            CameraService.unUploadList.remove(file);//将已经传过一次的进行去除
                            CameraService.uploadFinishedList.add(flashUploadBeen);
                            handlePhotoHide.put(handle,flashUploadBeen.isHide()?1:0);
                            handlePhotoId.put(handle,flashUploadBeen.getPhotoId());
                            photoListStateMap.put(handle,SUCCESS);
                        }
                    }else {
                        // Matching requires both the same handle and the same capture date. A
                        // record for handle 12 with date A does not match a card file named with
                        // handle 12 and date B, so a handle reused by the camera for another photo
                        // is not taken as uploaded.
                        if((flashUploadBeen.getCaptureDate()==null)||flashUploadBeen.getCaptureDate().equals("")){
                            continue;
                        }
                        if((handleCaptureDateMap.get(""+flashUploadBeen.getHandle())==null)||
                                (!handleCaptureDateMap.get(""+flashUploadBeen.getHandle()).equals(flashUploadBeen.getCaptureDate()))){
                            continue;
                        }
                        IxvebexUtils.IxvebexLoggerD(TAG,"捕获到已上传的数据:handle:"+flashUploadBeen.getHandle());
                        String file=handleFileMap.get(flashUploadBeen.getHandle()+"");
                        if(file!=null){
                            CameraService.unUploadList.remove(file);//将已经传过一次的进行去除
                            CameraService.uploadFinishedList.add(flashUploadBeen);
                            handlePhotoHide.put(flashUploadBeen.getHandle()+"",flashUploadBeen.isHide()?1:0);
                            handlePhotoId.put(""+flashUploadBeen.getHandle(),flashUploadBeen.getPhotoId());
                            photoListStateMap.put(""+flashUploadBeen.getHandle(),SUCCESS);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    IxvebexUtils.IxvebexLoggerD(TAG,"捕获到已上传的数据，我出错了");
                    continue;
                }
            }else {
                try {
                    if((flashUploadBeen.getActId()==null)||flashUploadBeen.getActId().equals("")){
                        continue;
                    }
                    if(!flashUploadBeen.getActId().equals(CameraService.actId)){
                        continue;
                    }
                    if((flashUploadBeen.getHandle()+"").equals("")){
                        continue;
                    }
                    if((flashUploadBeen.getCaptureDate()==null)||flashUploadBeen.getCaptureDate().equals("")){
                        continue;
                    }
                    if((handleCaptureDateMap.get(""+flashUploadBeen.getHandle())==null)||
                            (!handleCaptureDateMap.get(""+flashUploadBeen.getHandle()).equals(flashUploadBeen.getCaptureDate()))){
                        continue;
                    }
                    IxvebexUtils.IxvebexLoggerD(TAG,"捕获到已上传的数据:handle:"+flashUploadBeen.getHandle());
                    String file=handleFileMap.get(flashUploadBeen.getHandle()+"");
                    if(file!=null){
                        CameraService.unUploadList.remove(file);//将已经传过一次的进行去除
                        CameraService.uploadFinishedList.add(flashUploadBeen);
                        handlePhotoHide.put(flashUploadBeen.getHandle()+"",flashUploadBeen.isHide()?1:0);
                        handlePhotoId.put(""+flashUploadBeen.getHandle(),flashUploadBeen.getPhotoId());
                        photoListStateMap.put(""+flashUploadBeen.getHandle(),SUCCESS);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    IxvebexUtils.IxvebexLoggerD(TAG,"捕获到已上传的数据，我出错了");
                    continue;
                }
            }


        }
        IxvebexUtils.IxvebexLoggerD(TAG,"去除完已上传的数据，unUploadList大小为:"+CameraService.unUploadList.size());
        // Photos still in the upload queue are matched by handle and identical file path; they are
        // taken out of unUploadList and marked UPLOADING, so they do not show up as waiting.
        for(UploadPhotoInfoBeen uploadPhotoInfoBeen:CameraService.currentUploadList){
            try {
                if((handleFilePathMap.get(uploadPhotoInfoBeen.getHandle())!=null)&&
                        (handleFilePathMap.get(uploadPhotoInfoBeen.getHandle()).equals(uploadPhotoInfoBeen.getFilePath()))){
                    IxvebexUtils.IxvebexLoggerD(TAG,"捕获到正在上传的数据:handle:"+uploadPhotoInfoBeen.getHandle());
                    String file=handleFileMap.get(uploadPhotoInfoBeen.getHandle());
                    if(file!=null){
                        CameraService.unUploadList.remove(file);//将已经传过一次的进行去除
                        photoListStateMap.put(""+uploadPhotoInfoBeen.getHandle(),UPLOADING);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                continue;
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG,"去除完正在上传的数据，unUploadList大小为:"+CameraService.unUploadList.size());

        // Failed uploads are matched the same way and marked UPLOAD_FAILED. Because this pass runs
        // last and put() overwrites, a handle found in several passes ends as failed, then
        // uploading, then finished, in that order of precedence.
        for(UploadPhotoInfoBeen uploadPhotoInfoBeen:CameraService.uploadFailedList){
            try {
                if((handleFilePathMap.get(uploadPhotoInfoBeen.getHandle())!=null)&&
                        (handleFilePathMap.get(uploadPhotoInfoBeen.getHandle()).equals(uploadPhotoInfoBeen.getFilePath()))){
                    IxvebexUtils.IxvebexLoggerD(TAG,"捕获到上传失败的数据:handle:"+uploadPhotoInfoBeen.getHandle());
                    String file=handleFileMap.get(uploadPhotoInfoBeen.getHandle());
                    if(file!=null){
                        CameraService.unUploadList.remove(file);//将已经传过一次的进行去除
                        photoListStateMap.put(""+uploadPhotoInfoBeen.getHandle(),UPLOAD_FAILED);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                continue;
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG,"去除完上传失败的数据，unUploadList大小为:"+CameraService.unUploadList.size());
    }

    /**
     * Finds every view and wires the click listeners. Must run before initData and before any
     * event arrives, because the event handlers use loadingDialog and the text views without null
     * checks.
     */
    void initView(){
        photoList=(RecyclerView) findViewById(R.id.album_flashupload_photo_list);
        // Three thumbnails per row. ProxyAdapter wraps PhotoListAdapter so that the header views
        // can be added and removed without changing the inner adapter's positions.
        photoList.setLayoutManager(new GridLayoutManager(context,3));
        photoListAdapter =new PhotoListAdapter();
        proxyAdapter =new ProxyAdapter(photoListAdapter);
        photoList.setAdapter(proxyAdapter);
        ((DefaultItemAnimator)photoList.getItemAnimator()).setSupportsChangeAnimations(false);

        tipLayout=(ScrollView) findViewById(R.id.flash_upload_list_tip_layout);
        emptyTipText=(TextView) findViewById(R.id.flash_upload_list_tip_text);

        // The header views are inflated without a parent and stay detached until choosePhotoShow
        // adds one of them to the adapter.
        headerView= LayoutInflater.from(context).inflate(R.layout.album_flashupload_list_header,null,false);
        failHeaderView= LayoutInflater.from(context).inflate(R.layout.album_flashupload_fail_list_header,null,false);
        uploadAllBtn=(Button) headerView.findViewById(R.id.album_flashupload_upload_all_btn);
        uploadAllFailBtn=(Button) failHeaderView.findViewById(R.id.album_flashupload_upload_all_fail_btn);

        topBarLayout=(LinearLayout) findViewById(R.id.album_flashupload_topbar);
        backText=(TextView) topBarLayout.findViewById(R.id.back_text);
        photoSumText=(TextView) topBarLayout.findViewById(R.id.flashupload_photosum);
        photoSuccessSum=(TextView) topBarLayout.findViewById(R.id.flashupload_successsum);
        photoFailureSum=(TextView) topBarLayout.findViewById(R.id.flashupload_failuresum);
        toUploadListBtn=(LinearLayout) topBarLayout.findViewById(R.id.flashupload_to_uploadlist_btn);
        toUploadInfoBtn=(LinearLayout) topBarLayout.findViewById(R.id.flashupload_to_uploadinfo_btn);

        cameraStateText=(TextView) findViewById(R.id.camera_state_text);
        batteryText=(TextView) findViewById(R.id.battery_text);
        networkSpeedText=(TextView) findViewById(R.id.network_speed_text);
        isCameraWifiTip=(TextView) findViewById(R.id.isSony_tip);

        chooseStorageText=(TextView) findViewById(R.id.album_flashupload_choose_storage_text);
        chooseStorageIcon=(TextView) findViewById(R.id.album_flashupload_choose_storage_icon);
        choosePhototext=(TextView) findViewById(R.id.album_flashupload_choose_photo_text);
        choosePhotoIcon=(TextView) findViewById(R.id.album_flashupload_choose_photo_icon);
        choosePhotoNumtext=(TextView) findViewById(R.id.album_flashupload_choose_photo_num_text);
        choosePhotoLayout=(LinearLayout) findViewById(R.id.album_flashupload_choose_photo_layout);
        chooseUploadSettingText=(TextView) findViewById(R.id.album_flashupload_choose_upload_setting_text);
        chooseUploadSettingIcon=(TextView)findViewById(R.id.album_flashupload_choose_upload_setting_icon);
        settingLayout=(LinearLayout) findViewById(R.id.album_flashupload_setting_layout);
        storageListTip=(LinearLayout) findViewById(R.id.tip_layout);
        storageListTipClose=(TextView) findViewById(R.id.tip_layout_close);
        listShade=(View) findViewById(R.id.list_shade);
        lookBigPhotoBackground=(FrameLayout) findViewById(R.id.lookbigphoto_background);

        firstUpload=(FrameLayout) findViewById(R.id.first_flashupload_tip);
        firstUseFlashUpload=(FrameLayout) findViewById(R.id.first_use_flashupload_tip);

        // The icon TextViews show glyphs from the bundled icon font, so they need this typeface to
        // display correctly.
        iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        backText.setTypeface(iconfont);
        chooseStorageIcon.setTypeface(iconfont);
        chooseUploadSettingIcon.setTypeface(iconfont);
        choosePhotoIcon.setTypeface(iconfont);

        // Every control in this list is routed to the shared onClick switch.
        uploadAllBtn.setOnClickListener(this);
        uploadAllFailBtn.setOnClickListener(this);
        backText.setOnClickListener(this);
        toUploadListBtn.setOnClickListener(this);
        toUploadInfoBtn.setOnClickListener(this);
        chooseStorageText.setOnClickListener(this);
        choosePhotoLayout.setOnClickListener(this);
        chooseUploadSettingText.setOnClickListener(this);
        storageListTipClose.setOnClickListener(this);
        firstUseFlashUpload.setOnClickListener(this);
        firstUpload.setOnClickListener(this);
        isCameraWifiTip.setOnClickListener(this);

        initLoadingDialog();
    }

    /**
     * The dialog cannot be cancelled: setCancelable(false) blocks outside taps, and the key
     * listener consumes the first back press (repeat count 0). Only code in this activity closes
     * it, by calling dismiss().
     */
    public void initLoadingDialog(){
        loadingDialog=new Dialog(context,R.style.Theme_FullScreenDialog);
        View dialogView= LayoutInflater.from(context).inflate(R.layout.album_flashupload_loading_dialog,null);
        dialogText=(TextView) dialogView.findViewById(R.id.album_flashupload_loading_dialog_text);
        dialogUpText=(TextView) dialogView.findViewById(R.id.album_flashupload_loading_dialog_text1);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        DialogInterface.OnKeyListener keyListener=new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
                    return true;
                }else {
                    return false;
                }
            }
        };
        loadingDialog.setOnKeyListener(keyListener);
    }

    /**
     * Dispatches by view id. Storage and photo-filter switching are refused while the isSonyA7M3
     * flag is set, and every binder call is skipped until the service is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Asks the service to reconnect to the camera's Wi-Fi; ignored if the binder has not
            // arrived yet.
            case R.id.isSony_tip:
                if(null!=flashUploadBinder){
                    flashUploadBinder.reConnectCameraWifi();
                }
                break;
            case R.id.album_flashupload_choose_storage_text:
                if(CameraService.isSonyA7M3){
                    ToastUtils.showShort("索尼相机暂不支持切换");
                }else {
                    chooseStorageCard();
                }
                break;
            case R.id.album_flashupload_choose_photo_layout:
                if(CameraService.isSonyA7M3){
                    ToastUtils.showShort("索尼相机暂不支持切换");
                }else {
                    choosePhotoShow();
                }
                break;
            case R.id.album_flashupload_choose_upload_setting_text:
                chooseUploadMode();
                break;
            // Closing the storage tip stores showStorageListTip = 1, which initData reads to keep
            // the tip hidden on later launches.
            case R.id.tip_layout_close:
                //不再提示
                storageListTip.setVisibility(View.GONE);
                editor.putInt("showStorageListTip",1);
                editor.commit();
                break;
            case R.id.first_flashupload_tip:
                firstUpload.setVisibility(View.GONE);
                break;
            case R.id.first_use_flashupload_tip:
                firstUseFlashUpload.setVisibility(View.GONE);
                break;
            // Retrying all failed uploads is refused in video mode (isAllowRaw 2); other formats
            // go on to uploadAllFailPhoto.
            case R.id.album_flashupload_upload_all_fail_btn:
                if(CameraService.isAllowRaw==2){
                    ToastUtils.showShort("视频格式不支持全部重传");
                }else {
                    uploadAllFailPhoto();
                }
                break;
            case R.id.album_flashupload_upload_all_btn:
                uploadAllPhoto();
                break;
            case R.id.back_text:
                finish();
                break;
            // The two top-bar buttons open the upload info screen and the upload queue screen;
            // this activity stays open underneath.
            case R.id.flashupload_to_uploadinfo_btn:
                Intent infoIntent=new Intent(AlbumFlashUploadOneForCameraWifiActivity.this,UploadInfoActivity.class);
                startActivity(infoIntent);
                break;
            case R.id.flashupload_to_uploadlist_btn:
                Intent intent=new Intent(AlbumFlashUploadOneForCameraWifiActivity.this, AlbumFlashUploadTwoActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Puts every failed bean back into the queue with the current album ids and the capture date
     * parsed from its file name, marking each handle UPLOADING. The failed list is cleared after
     * the loop regardless of which beans addCurrentUploadList accepted, and the service is told
     * the new count, which is 0.
     */
    private void uploadAllFailPhoto() {
        if(!loadingDialog.isShowing()){
            dialogText.setVisibility(View.GONE);
            loadingDialog.show();
        }
        for(UploadPhotoInfoBeen uploadPhotoInfoBeen: CameraService.uploadFailedList){
            String[] strs= com.blankj.utilcode.util.FileUtils.getFileName(uploadPhotoInfoBeen.getFilePath()).split("~~");
            uploadPhotoInfoBeen.setActId(CameraService.actId);
            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
            uploadPhotoInfoBeen.setCaptureDate(strs[1]);
            photoListStateMap.put(strs[0],UPLOADING);
            if(CameraService.addCurrentUploadList(uploadPhotoInfoBeen)){
                CameraService.addDownloadQueue(1,uploadPhotoInfoBeen);
                // A re-queued photo starts from progress 0 and has its capture date recorded by
                // numeric handle, like a fresh upload.
                CameraService.handleProgressMap.put(strs[0],0);
                CameraService.handleCaptureDateMap.put(Integer.parseInt(strs[0]),strs[1]);
            }
        }
        CameraService.uploadFailedList.clear();
        CameraService.notifyUploadFailedChanged(CameraService.uploadFailedList.size());
        if(loadingDialog.isShowing()){
            dialogText.setText("0/0");
            dialogText.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        // The filter label switches to "失败" with the count taken after clearing, so it reads
        // "(0)".
        choosePhotoNumtext.setText("("+CameraService.uploadFailedList.size()+")");
        choosePhototext.setText("失败");
        photoListAdapter.notifyDataSetChanged();
        ToastUtils.showShort("请点击右上角“上传列表”按钮查看");
    }

    /**
     * Back finishes at once. While the loading dialog is showing, its key listener consumes the
     * back press, so this only runs when the dialog is closed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds an upload bean from each path in unUploadList, using the handle, capture date and
     * name parsed from the file name, marks it UPLOADING and queues it when addCurrentUploadList
     * accepts it. unUploadList is cleared only after the loop, so the iteration never sees the
     * list change, and the label afterwards reads "未上传(0)".
     */
    private void uploadAllPhoto() {
        if(!loadingDialog.isShowing()){
            dialogText.setVisibility(View.GONE);
            loadingDialog.show();
        }
        for(String file:CameraService.unUploadList){
            String[] strs= com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
            String handle=strs[0];
            String captureDate=strs[1];
            String fileName=strs[2];
            UploadPhotoInfoBeen uploadPhotoInfoBeen=new UploadPhotoInfoBeen();
            uploadPhotoInfoBeen.setHandle(handle);
            // The original size is looked up with the parsed handle because the map key is
            // Integer; a handle that is not a number throws here and stops the loop.
            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(Integer.parseInt(handle)));
            uploadPhotoInfoBeen.setFileName(fileName);
            uploadPhotoInfoBeen.setFilePath(file);
            uploadPhotoInfoBeen.setActId(CameraService.actId);
            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
            uploadPhotoInfoBeen.setCaptureDate(captureDate);
            photoListStateMap.put(handle,UPLOADING);
            if(CameraService.addCurrentUploadList(uploadPhotoInfoBeen)){
                CameraService.addDownloadQueue(1,uploadPhotoInfoBeen);
                CameraService.handleCaptureDateMap.put(Integer.parseInt(handle),captureDate);
            }
        }

        // The loop runs on the main thread, so the dialog shown above is dismissed within the same
        // call, and its counter is made visible again for later use.
        if(loadingDialog.isShowing()){
            dialogText.setText("0/0");
            dialogText.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        CameraService.unUploadList.clear();
        choosePhotoNumtext.setText("("+CameraService.unUploadList.size()+")");
        choosePhototext.setText("未上传");
        photoListAdapter.notifyDataSetChanged();
        ToastUtils.showShort("请点击右上角“上传列表”按钮查看");
    }

    /**
     * Opens the settings popup with two tabs, format and quality on one and upload mode on the
     * other. tempFlag records the format (isAllowRaw) in effect when the popup opened, so a
     * thumbnail re-read is only requested when the chosen option changes the format.
     */
    private void chooseUploadMode(){
        final int tempFlag=CameraService.isAllowRaw;
        listShade.setVisibility(View.VISIBLE);
        View itemView = LayoutInflater.from(context).inflate(R.layout.album_flashupload_choose_uploadmode, null,false);
        // The popup is as wide as settingLayout and focusable, so it receives touches and the back
        // key while it is open.
        final PopupWindow popupWindow = new PopupWindow(itemView, settingLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,true);
        LinearLayout choosePhotoSizeLayout=(LinearLayout) itemView.findViewById(R.id.choose_photo_size_layout);
        LinearLayout chooseUploadModeLayout=(LinearLayout) itemView.findViewById(R.id.choose_upload_mode_layout);
        final TextView choosePhotoSizeText=(TextView) itemView.findViewById(R.id.choose_photo_size_text);
        final TextView chooseUploadModeText=(TextView) itemView.findViewById(R.id.choose_upload_mode_text);
        LinearLayout photoSizeLayout=(LinearLayout) itemView.findViewById(R.id.photo_size_layout);
        LinearLayout uploadModeLayout=(LinearLayout) itemView.findViewById(R.id.upload_mode_layout);
        final LinearLayout uploadModeAuto=(LinearLayout) itemView.findViewById(R.id.upload_mode_auto);
        final LinearLayout uploadModeManual=(LinearLayout) itemView.findViewById(R.id.upload_mode_manual);
        final LinearLayout uploadModeRating=(LinearLayout) itemView.findViewById(R.id.upload_mode_rating);

        final LinearLayout photoSizeStandard=(LinearLayout) itemView.findViewById(R.id.photo_size_standard);
        final LinearLayout photoSizeLow=(LinearLayout) itemView.findViewById(R.id.photo_size_low);
        final LinearLayout photoSizeHigh=(LinearLayout) itemView.findViewById(R.id.photo_size_high);
        final LinearLayout photoSizeOriginal=(LinearLayout) itemView.findViewById(R.id.photo_size_original);
        final LinearLayout photoSizeRaw=(LinearLayout) itemView.findViewById(R.id.photo_size_raw);
        final LinearLayout photoSizeVideo=(LinearLayout) itemView.findViewById(R.id.photo_size_video);
        LinearLayout originalTip1=(LinearLayout) itemView.findViewById(R.id.original_tip1);
        LinearLayout rawTip1=(LinearLayout) itemView.findViewById(R.id.raw_tip1);
        LinearLayout videoTip1=(LinearLayout) itemView.findViewById(R.id.video_tip1);
        TextView videoTip2=(TextView) itemView.findViewById(R.id.video_tip2);

        TextView flashUploadIcon1=(TextView) itemView.findViewById(R.id.flash_upload_icon1);
        TextView flashUploadIcon2=(TextView) itemView.findViewById(R.id.flash_upload_icon2);

        final TextView standardIcon=(TextView) itemView.findViewById(R.id.flash_choose_standard_icon);
        final TextView highIcon=(TextView) itemView.findViewById(R.id.flash_choose_high_icon);
        final TextView lowIcon=(TextView) itemView.findViewById(R.id.flash_choose_low_icon);
        final TextView originalIcon=(TextView) itemView.findViewById(R.id.flash_choose_original_icon);
        final TextView rawIcon=(TextView) itemView.findViewById(R.id.flash_choose_raw_icon);
        final TextView videoIcon=(TextView) itemView.findViewById(R.id.flash_choose_video_icon);
        final TextView autoUploadIcon=(TextView) itemView.findViewById(R.id.flash_choose_autoupload_icon);
        final TextView ratingUploadIcon=(TextView) itemView.findViewById(R.id.flash_choose_ratingupload_icon);
        final TextView manualUploadIcon=(TextView) itemView.findViewById(R.id.flash_choose_manualupload_icon);
        final TextView standardText=(TextView) itemView.findViewById(R.id.flash_choose_standard_text);
        final TextView highText=(TextView) itemView.findViewById(R.id.flash_choose_high_text);
        final TextView lowText=(TextView) itemView.findViewById(R.id.flash_choose_low_text);
        final TextView originalText=(TextView) itemView.findViewById(R.id.flash_choose_original_text);
        final TextView rawText=(TextView) itemView.findViewById(R.id.flash_choose_raw_text);
        final TextView videoText=(TextView) itemView.findViewById(R.id.flash_choose_video_text);
        final TextView autoUploadText=(TextView) itemView.findViewById(R.id.flash_choose_autoupload_text);
        final TextView ratingUploadText=(TextView) itemView.findViewById(R.id.flash_choose_ratingupload_text);
        final TextView manualUploadText=(TextView) itemView.findViewById(R.id.flash_choose_manualupload_text);

        flashUploadIcon1.setTypeface(iconfont);
        flashUploadIcon2.setTypeface(iconfont);
        standardIcon.setTypeface(iconfont);
        highIcon.setTypeface(iconfont);
        lowIcon.setTypeface(iconfont);
        originalIcon.setTypeface(iconfont);
        rawIcon.setTypeface(iconfont);
        videoIcon.setTypeface(iconfont);
        autoUploadIcon.setTypeface(iconfont);
        ratingUploadIcon.setTypeface(iconfont);
        manualUploadIcon.setTypeface(iconfont);
        // Options the album is entitled to get a white background and lose their tip rows; options
        // without the privilege keep the tip and open the privilege page when tapped.
        if(CameraService.isAllowOriginal){
            originalTip1.setVisibility(View.GONE);
            photoSizeOriginal.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(CameraService.isAllowUploadRaw){
            rawTip1.setVisibility(View.GONE);
            photoSizeRaw.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(CameraService.isAllowVideo){
            videoTip1.setVisibility(View.GONE);
            videoTip2.setVisibility(View.VISIBLE);
            photoSizeVideo.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The check icon and the theme colour mark the current mode: 0 manual, 1 automatic, 2
        // rating. An unknown value marks none of them.
        switch (CameraService.uploadMode){
            case 0:
                manualUploadIcon.setVisibility(View.VISIBLE);
                ratingUploadIcon.setVisibility(View.INVISIBLE);
                autoUploadIcon.setVisibility(View.INVISIBLE);
                manualUploadText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                ratingUploadText.setTextColor(getResources().getColor(R.color.normal_text_color));
                autoUploadText.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            case 1:
                manualUploadIcon.setVisibility(View.INVISIBLE);
                ratingUploadIcon.setVisibility(View.INVISIBLE);
                autoUploadIcon.setVisibility(View.VISIBLE);
                manualUploadText.setTextColor(getResources().getColor(R.color.normal_text_color));
                ratingUploadText.setTextColor(getResources().getColor(R.color.normal_text_color));
                autoUploadText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                break;
            case 2:
                manualUploadIcon.setVisibility(View.INVISIBLE);
                ratingUploadIcon.setVisibility(View.VISIBLE);
                autoUploadIcon.setVisibility(View.INVISIBLE);
                manualUploadText.setTextColor(getResources().getColor(R.color.normal_text_color));
                ratingUploadText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                autoUploadText.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            default:
                break;

        }
        // The current format and quality are marked. In JPG mode any quality other than 95, 97 or
        // 93 falls to the last branch and marks the original option, matching the "(Y" letter used
        // by setUploadSettingText.
        switch (CameraService.isAllowRaw){
            case 0:
                if(CameraService.quality==95){
                    standardIcon.setVisibility(View.VISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);


                    standardText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                }else if(CameraService.quality==97){
                    standardIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.VISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);

                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                }else if(CameraService.quality==93){
                    standardIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.VISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);


                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                } else {
                    standardIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.VISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);


                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                }

                break;
            case 1:
                standardIcon.setVisibility(View.INVISIBLE);
                highIcon.setVisibility(View.INVISIBLE);
                lowIcon.setVisibility(View.INVISIBLE);
                originalIcon.setVisibility(View.INVISIBLE);
                rawIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.INVISIBLE);


                standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                rawText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            case 2:
                standardIcon.setVisibility(View.INVISIBLE);
                highIcon.setVisibility(View.INVISIBLE);
                lowIcon.setVisibility(View.INVISIBLE);
                originalIcon.setVisibility(View.INVISIBLE);
                rawIcon.setVisibility(View.INVISIBLE);
                videoIcon.setVisibility(View.VISIBLE);


                standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                videoText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                break;
            default:

                break;
        }

        // The two tab headers swap background and text colours and show one option panel while
        // hiding the other.
        choosePhotoSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoSizeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                chooseUploadModeLayout.setBackgroundColor(getResources().getColor(R.color.split_line_color));
                choosePhotoSizeText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                flashUploadIcon1.setTextColor(getResources().getColor(R.color.theme_color_normal));

                chooseUploadModeText.setTextColor(getResources().getColor(R.color.normal_text_color));
                flashUploadIcon2.setTextColor(getResources().getColor(R.color.normal_text_color));
                photoSizeLayout.setVisibility(View.VISIBLE);
                uploadModeLayout.setVisibility(View.GONE);

            }
        });

        chooseUploadModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUploadModeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                choosePhotoSizeLayout.setBackgroundColor(getResources().getColor(R.color.split_line_color));
                chooseUploadModeText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                flashUploadIcon2.setTextColor(getResources().getColor(R.color.theme_color_normal));

                choosePhotoSizeText.setTextColor(getResources().getColor(R.color.normal_text_color));
                flashUploadIcon1.setTextColor(getResources().getColor(R.color.normal_text_color));
                photoSizeLayout.setVisibility(View.GONE);
                uploadModeLayout.setVisibility(View.VISIBLE);
            }
        });

        // Only changes the mode; the dismiss listener refreshes the settings label.
        uploadModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.uploadMode=1;
                Toast.makeText(context,"当前选择模式为:自动上传",Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        // Rating mode is refused on camera Wi-Fi. Otherwise the mode becomes 2 and, when
        // isRatingUpload or isSony is set, the thumbnails are read again so the rating pass can
        // run on a fresh listing.
        uploadModeRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CameraService.isCameraWifi){
                    ToastUtils.showShort("暂不支持");
                }else {
                    CameraService.uploadMode=2;
                    Toast.makeText(context,"当前选择模式为:标星/加锁上传",Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    if(CameraService.uploadMode==2&&(CameraService.isRatingUpload||CameraService.isSony)){
                        flashUploadBinder.doReadCameraThumnail();
                    }
                }
            }
        });
        // Manual mode is refused while the isSonyA7M3 flag is set; the popup stays open in that
        // case.
        uploadModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CameraService.isSonyA7M3){
                    ToastUtils.showShort("索尼相机暂不支持");
                }else {
                    CameraService.uploadMode=0;
                    Toast.makeText(context,"当前选择模式为:手动上传",Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            }
        });

        // Each quality option sets the format to 0 and a quality value (95 standard, 97 high, 93
        // low). A re-read is only requested when the format actually changes: going from RAW (1)
        // to standard re-reads, while going from 95 to 97 keeps format 0 and does not.
        photoSizeStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw =0;
                CameraService.quality=95;
                Toast.makeText(context,"当前选择清晰度为:标清",Toast.LENGTH_SHORT).show();


                if(tempFlag!= CameraService.isAllowRaw&&flashUploadBinder!=null){
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        photoSizeHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw =0;
                CameraService.quality=97;
                Toast.makeText(context,"当前选择清晰度为:高清",Toast.LENGTH_SHORT).show();

                if(tempFlag!= CameraService.isAllowRaw&&flashUploadBinder!=null){
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        photoSizeLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw =0;
                CameraService.quality=93;
                Toast.makeText(context,"当前选择清晰度为:极速，该模式下照片尺寸会比较小，请谨慎选择",Toast.LENGTH_SHORT).show();

                if(tempFlag!= CameraService.isAllowRaw&&flashUploadBinder!=null){
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        // Without the original-image privilege this opens the privilege web page and leaves the
        // popup open; with it, quality becomes 100 in JPG format.
        photoSizeOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CameraService.isAllowOriginal){
                    redirectUrl("customize","特权介绍");
                }else {
                    CameraService.isAllowRaw =0;
                    CameraService.quality=100;
                    Toast.makeText(context,"当前选择清晰度为:原图",Toast.LENGTH_SHORT).show();

                    if(tempFlag!= CameraService.isAllowRaw && flashUploadBinder!=null){
                        flashUploadBinder.doReadCameraThumnail();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // RAW is refused on camera Wi-Fi. Without the RAW privilege this opens the privilege page;
        // with it, the format becomes 1 and quality 100, and the thumbnails are re-read from the
        // RAW folder when the format changed.
        photoSizeRaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CameraService.isCameraWifi){
                    ToastUtils.showShort("暂不支持");
                }else {
                    if(!CameraService.isAllowUploadRaw){
                        redirectUrl("customize","特权介绍");
                    }else {
                        CameraService.isAllowRaw =1;
                        CameraService.quality=100;
                        Toast.makeText(context,"当前选择清晰度为:RAW",Toast.LENGTH_SHORT).show();

                        if(tempFlag!= CameraService.isAllowRaw&&flashUploadBinder!=null){
                            flashUploadBinder.doReadCameraThumnail();
                        }
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Video follows the same rules as RAW with format 2; the thumbnail folder and the row
        // format label switch to the video variant.
        photoSizeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CameraService.isCameraWifi){
                    ToastUtils.showShort("暂不支持");
                }else {
                    if(!CameraService.isAllowVideo){
                        redirectUrl("customize","特权介绍");
                    }else {
                        CameraService.isAllowRaw =2;
                        CameraService.quality=100;
                        Toast.makeText(context,"当前选择清晰度为:视频",Toast.LENGTH_SHORT).show();

                        if(tempFlag!= CameraService.isAllowRaw&&flashUploadBinder!=null){
                            flashUploadBinder.doReadCameraThumnail();
                        }
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Shown just below settingLayout with a 1 px vertical offset. The dismiss listener is
        // attached right after, in the same main-thread call, so every way of closing the popup
        // removes the shade and refreshes the settings label.
        popupWindow.showAsDropDown(settingLayout,0,1);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listShade.setVisibility(View.GONE);
                setUploadSettingText();
            }
        });
    }

    /**
     * A type without "http" opens the privilege page under the API base URL; a type containing
     * "http" is used as the URL itself. The only callers here pass "customize", so they always
     * reach the privilege page.
     */
    private void redirectUrl(String type,String title) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", title);
        if (!type.contains("http")) {
            intent.putExtra("url", API.getBaseUrlV()+"/privilege?source=android");
        } else {
            intent.putExtra("url", type);
        }
        startActivity(intent);
    }

    /**
     * Builds the four filter entries fresh each time, with the current counts; the row index is
     * the filter code stored in currentPhotoChoosed (0 all, 1 uploaded, 2 unuploaded, 3 failed),
     * which getItemCount and onBindViewHolder use to pick the source list.
     */
    private void choosePhotoShow(){
        listShade.setVisibility(View.VISIBLE);
        final int tempChooseId=CameraService.currentPhotoChoosed;
        ListView list=new ListView(this);
        final PopupWindow popupWindow=new PopupWindow(list,settingLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.showAsDropDown(settingLayout,0,1);
        list.setDividerHeight(1);
        list.setDivider(getResources().getDrawable(R.color.split_line_color));
        final List<Map<String,String>> choosePhotoList=new ArrayList<>();
        Map<String,String> map1=new HashMap<String,String>();
        map1.put("itemName","全部("+CameraService.photoSum+")");
        choosePhotoList.add(map1);
        Map<String,String> map2=new HashMap<String,String>();
        map2.put("itemName","已上传("+CameraService.uploadFinishedList.size()+")");
        choosePhotoList.add(map2);
        Map<String,String> map3=new HashMap<String,String>();
        map3.put("itemName","未上传("+CameraService.unUploadList.size()+")");
        choosePhotoList.add(map3);
        Map<String,String> map4=new HashMap<String,String>();
        map4.put("itemName","失败("+CameraService.uploadFailedList.size()+")");
        choosePhotoList.add(map4);

        SimpleAdapter simpleAdapter=new SimpleAdapter(this,choosePhotoList,R.layout.album_flashupload_choose_list_item,new String[]{"itemName"},new int[]{R.id.choose_item_text});
        list.setAdapter(simpleAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the filter already in use only closes the popup.
                if(tempChooseId!=position){
                    // Both headers are removed before one is added, so at most one header is ever
                    // attached. The upload-all header appears only under filter 2 with pending
                    // photos, the retry-all header only under filter 3 with failures, and the list
                    // scrolls to the top to show it.
                    if(position==2&&CameraService.unUploadList.size()>0){

                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        proxyAdapter.addHeaderView(headerView);
                        photoList.scrollToPosition(0);

                    }else if(position==2&&CameraService.unUploadList.size()==0){
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        ToastUtils.showShort("您没有未上传的照片");
                    }else if(position==3&&CameraService.uploadFailedList.size()==0){
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        ToastUtils.showShort("您没有失败的照片");
                    }else if(position==3&&CameraService.uploadFailedList.size()>0){
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        proxyAdapter.addHeaderView(failHeaderView);
                        photoList.scrollToPosition(0);
                    }else {
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                    }
                    // The filter still changes when the chosen list is empty; only the header is
                    // left out and a toast is shown.
                    CameraService.currentPhotoChoosed =position;
                    // The label and the count are split at the first "(". For "全部(12)" the text
                    // becomes "全部" and the count "(" + "12)", which is "(12)".
                    choosePhototext.setText(choosePhotoList.get(position).get("itemName").split("\\(")[0]);
                    choosePhotoNumtext.setText("("+choosePhotoList.get(position).get("itemName").split("\\(")[1]);
                    photoListAdapter.notifyDataSetChanged();
                }
                popupWindow.dismiss();

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listShade.setVisibility(View.GONE);
            }
        });
    }

    /**
     * CameraService.storageLabelList is the adapter data itself (maps holding "itemName"), and
     * storageIdList holds the matching id at the same index, so row position n selects both the
     * label n and the id n.
     */
    private void chooseStorageCard(){
        listShade.setVisibility(View.VISIBLE);
        final int tempStorageId=CameraService.currentStorageId;
        ListView list=new ListView(this);
        final PopupWindow popupWindow=new PopupWindow(list,settingLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.showAsDropDown(settingLayout,0,1);
        list.setDividerHeight(1);
        list.setDivider(getResources().getDrawable(R.color.split_line_color));
        SimpleAdapter simpleAdapter=new SimpleAdapter(this,CameraService.storageLabelList,R.layout.album_flashupload_choose_list_item,new String[]{"itemName"},new int[]{R.id.choose_item_text});
        list.setAdapter(simpleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IxvebexUtils.IxvebexLoggerD(TAG,"chooseStorage--->"+CameraService.storageLabelList.get(position)+"///id--->"+CameraService.storageIdList.get(position));
                // The id is assigned before the comparison. Choosing the card already in use
                // changes nothing else; a different card updates the label and asks the service to
                // read that card's thumbnails, which come back as event 100.
                CameraService.currentStorageId=CameraService.storageIdList.get(position);
                if(CameraService.currentStorageId!=tempStorageId){
                    CameraService.currentStorageLabel=CameraService.storageLabelList.get(position).get("itemName");
                    if(flashUploadBinder!=null){
                        flashUploadBinder.doReadCameraThumnail();
                    }
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listShade.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The floating ball is hidden while this screen is in front; onServiceConnected does the same
     * on first bind, because the binder is still null during the first onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(flashUploadBinder!=null){
            flashUploadBinder.setBallVisibility(View.GONE);
        }
    }

    /**
     * When the screen leaves the foreground, the floating ball is shown again unless the user
     * turned it off; the "isBallVisible" preference defaults to 1 (visible).
     */
    @Override
    protected void onStop() {
        if(flashUploadBinder!=null){
            int visible = mySharedPrefences.getInt("isBallVisible", 1);
            if (visible == 1) {
                flashUploadBinder.setBallVisibility(View.VISIBLE);
            }
        }
        super.onStop();
    }

    /**
     * Progress only updates an open dialog. It also makes visible again a counter that event 102
     * or an upload-all action had hidden, and shows it as "current/total", for example "37/120".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCameraProgressEvent(ReadThumnailProgressEvent readCameraProgressEvent){
        final int current=readCameraProgressEvent.getCurrent();
        final int total=readCameraProgressEvent.getTotal();
        if(loadingDialog.isShowing()){
            if(dialogText.getVisibility()==View.GONE){
                dialogText.setVisibility(View.VISIBLE);
            }

            dialogText.setText(current+"/"+total);
            dialogUpText.setText("数据读取中");
        }
    }

    /**
     * The top bar takes the camera state from each event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChange(CameraStateEvent cameraStateEvent){
        setTopBarState(cameraStateEvent.getState(),cameraStateEvent.getUsbState());
    }

    /**
     * The battery text is shown exactly as the event supplies it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryChange(BatteryEvent batteryEvent){
        batteryText.setText(batteryEvent.getCurrentBattery());
    }

    /**
     * Unregisters from EventBus first so no handler touches views during teardown, then unbinds
     * and closes the dialog. The quality and upload mode are saved for the next launch, while the
     * card, filter, format and listing state in CameraService are reset, so the next entry starts
     * on card 0, filter 0 and JPG with empty lists.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        unbindService(serviceConnection);

        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        // Tells the service the photo list is no longer open; onServiceConnected set this to true.
        if(flashUploadBinder!=null){
            flashUploadBinder.setInPhotoList(false);
        }
        photoListStateMap.clear();
        if(editor!=null){
            editor.putInt("flashQuality",CameraService.quality);
            editor.putInt("flashUploadMode", CameraService.uploadMode);
            editor.commit();
        }
        CameraService.isReadingThumbnail=false;
        CameraService.storageIdList.clear();
        CameraService.storageLabelList.clear();
        CameraService.currentStorageId=0;
        CameraService.currentStorageLabel="";
        CameraService.photoSum=0;
        CameraService.currentPhotoChoosed=0;
        CameraService.isAllowRaw =0;
        CameraService.uploadFinishedList.clear();
        CameraService.unUploadList.clear();

        super.onDestroy();
    }

    /**
     * Handles each upload progress event by state code: 107 marks the photo as uploading, 0 marks
     * success and refreshes the counters, -107 (a repeated upload) marks success, -105 clears the
     * state of an abandoned video, and 106 sets the failure counter. Every event is ignored while
     * CameraService.cleanning is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadProgress(UploadProgressEvent uploadProgressEvent){
        final int handle=uploadProgressEvent.getHandle();
        final int state=uploadProgressEvent.getState();
        final int progress=uploadProgressEvent.getProgress();
        boolean isHide=uploadProgressEvent.isHide();
        int photoId=uploadProgressEvent.getPhotoId();
        IxvebexUtils.IxvebexLoggerD(TAG,"handle-->"+handle+"///state-->"+state+"///progress-->"+progress+"///photoId--->"+photoId);

        if(CameraService.cleanning){
            return;
        }



        // A 107 event only sets the UPLOADING state; its progress value is not stored.
        if(state==107) {
            photoListStateMap.put(handle+"", UPLOADING);
            photoListAdapter.notifyDataSetChanged();
        }else {
            // Every other state records its progress value under the handle string.
            CameraService.handleProgressMap.put(handle + "", progress);

            // failCount is assigned only here, from the photoId field of a 106 event.
            if (state == 106) {
                failCount = photoId;
            }

            // The first-upload tip appears once, on the first upload event of any kind other than
            // 107 after install, via the "firstFlashUpload" preference.
            if( mySharedPrefences.getInt("firstFlashUpload",0)==0) {
                this.firstUpload.setVisibility(View.VISIBLE);
                editor.putInt("firstFlashUpload", 1);
                editor.commit();
            }
            // On success the photo id and hide flag are stored for the hide and show buttons. This
            // handler does not add to uploadFinishedList; it only reads its size for the counters.
            if(state==0&&!CameraService.cleanning){
                photoListStateMap.put(handle+"",SUCCESS);
                handlePhotoId.put(handle+"",photoId);
                handlePhotoHide.put(handle+"",isHide?1:0);
                photoListAdapter.notifyDataSetChanged();
                if(CameraService.currentPhotoChoosed==1){
                    choosePhotoNumtext.setText("("+CameraService.uploadFinishedList.size()+")");
                    choosePhototext.setText("已上传");
                }

                photoSuccessSum.setText(""+CameraService.uploadFinishedList.size());

                // If the big-photo dialog is open on this photo, its upload button turns into a
                // re-upload button. The size check keeps currentPosition inside the tempFileList
                // snapshot taken when the thumbnail was tapped.
                if(lookBigPhotoDialog!=null&&lookBigPhotoDialog.isShowing()){
                    if(tempFileList!=null&&tempFileList.size()>currentPosition){
                        String file=tempFileList.get(currentPosition);
                        String[] strs= com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                        if((handle+"").equals(strs[0])){
                            uploadPhoto.setText("重传");
                            uploadPhoto.setBackgroundColor(Color.parseColor("#802998ff"));
                        }
                    }
                }
            }else if(state==-107){
                IxvebexUtils.IxvebexLoggerD(TAG,"OneActivity UPLOAD_REPEAT");

                photoListStateMap.put(handle+"",SUCCESS);
                photoListAdapter.notifyDataSetChanged();
                if(lookBigPhotoDialog!=null&&lookBigPhotoDialog.isShowing()){
                    if(tempFileList!=null&&tempFileList.size()>currentPosition){
                        String file=tempFileList.get(currentPosition);
                        String[] strs= com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                        if((handle+"").equals(strs[0])){
                            uploadPhoto.setText("重传");
                            uploadPhoto.setBackgroundColor(Color.parseColor("#802998ff"));
                        }
                    }
                }
            }else if(state==-105){
                IxvebexUtils.IxvebexLoggerD(TAG,"用户放弃上传视频");
                photoListStateMap.remove(handle+"");
                photoListAdapter.notifyDataSetChanged();
                if(CameraService.currentPhotoChoosed==2){
                    choosePhotoNumtext.setText("("+CameraService.unUploadList.size()+")");
                }
            }

            // Once failCount is above 10, the next event whose state is not 103, 0 or 2 marks its
            // handle as failed and resets the count (the 106 event itself, handle 0, does not). The
            // failure count text is refreshed only when the "failed" filter label is on screen.
            if(state!=103&&state!=0&&state!=2&&failCount>10){
                photoListStateMap.put(handle+"",UPLOAD_FAILED);
                if(choosePhototext.getText().toString().equals("失败")){
                    choosePhotoNumtext.setText("("+CameraService.uploadFailedList.size()+")");
                }
                photoListAdapter.notifyDataSetChanged();
                if(state!=106){
                    failCount=0;
                }
            }
        }


    }

    /**
     * The speed text is shown exactly as the event supplies it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadSpeedChange(UploadSpeedEvent uploadSpeedEvent){
        networkSpeedText.setText(uploadSpeedEvent.getSpeed());
    }

    /**
     * Only the failure counter in the top bar changes; the filter label is refreshed elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadFailedChange(UploadFailedEvent uploadFailedEvent){
        photoFailureSum.setText(""+uploadFailedEvent.getSum());
    }

    /**
     * Camera state 1 shows connected in green; any other value shows disconnected, and both the
     * state text and the speed text turn the danger colour.
     */
    private void setTopBarState(int cameraState, int usbState){
        if(cameraState==1){
            cameraStateText.setText("已连接");
            cameraStateText.setTextColor(getResources().getColor(R.color.green));
            networkSpeedText.setTextColor(getResources().getColor(R.color.green));

        }else {
            cameraStateText.setText("未连接");
            cameraStateText.setTextColor(getResources().getColor(R.color.dangerous_color));
            networkSpeedText.setTextColor(getResources().getColor(R.color.dangerous_color));
        }
    }

    public void callIxvebexService(View view){
        callPhone();
    }

    /**
     * On API 23 and above, a missing CALL_PHONE permission leads to a permission request with code
     * 1112 and no call is placed in that pass. If the permission is already granted, or on older
     * versions, the call intent is started directly.
     */
    private void callPhone(){

        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if(checkCallPhonePermission!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(AlbumFlashUploadOneForCameraWifiActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }else{
                Intent phoneIntent = new Intent("android.intent.action.CALL");
                Uri data = Uri.parse("tel:0000-00000000");
                phoneIntent.setData(data);
                startActivity(phoneIntent);
            }
        }else{
            Intent phoneIntent = new Intent("android.intent.action.CALL");
            Uri data = Uri.parse("tel:0000-00000000");
            phoneIntent.setData(data);
            startActivity(phoneIntent);
        }
    }

    /**
     * Sends a signed request that hides (display 0) or shows (display 1) an uploaded photo on the
     * server. On success the local database row for that photo id is replaced, and the row view
     * and handlePhotoHide are updated.
     */
    private void hideImageSubmit(final int photoId, final int display,
                                 final PhotoListAdapter.MyHolder myHolder, final String captureDate, final int handle) {
        if(!loadingDialog.isShowing()){
            dialogText.setVisibility(View.GONE);
            loadingDialog.show();
        }
        SignUtil signUtil = new SignUtil();
        // The URL is signed over the parameter names and values, the current time in milliseconds
        // and the stored token, which falls back to the text "null" when none is saved.
        String url = signUtil.getSignedUrl(API.HIDEIMAGE,
                new String[]{"photoId", "display"},
                new Object[]{photoId, display},
                "" + TimeUtils.getNowMills(),
                mySharedPrefences.getString("token", "null"));
        final Map<String, String> map = new HashMap<>();
        map.put("photoId", String.valueOf(photoId));
        map.put("display", String.valueOf(display));
        NetWorkUtils.getInstance().post(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(loadingDialog.isShowing()){
                    dialogText.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                }
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");
                    // Error codes 0 and 8 both count as success; any other code shows the server
                    // message followed by the code.
                    if (errorCode == 0 || errorCode == 8) {
                        if (display == 0) {
                            FlashUploadBeen flashUploadBeen=new FlashUploadBeen();
                            flashUploadBeen.setHide(true);
                            flashUploadBeen.setPhotoId(photoId);
                            flashUploadBeen.setActId(CameraService.actId);
                            flashUploadBeen.setSepId(CameraService.sepId);
                            flashUploadBeen.setCaptureDate(captureDate);
                            flashUploadBeen.setHandle(handle);
                            // Earlier rows for this photo id are deleted before the new record is
                            // saved, so at most one row per photo id remains. getAllUploadedPhoto
                            // later matches it by handle and capture date to restore the hidden
                            // state.
                            DataSupport.deleteAll(FlashUploadBeen.class,"photoId = ?",""+photoId);
                            if(flashUploadBeen.save()){
                                Log.d(TAG,"显示状态更新成功-->"+flashUploadBeen.toString());
                                // The view is only changed when a holder was passed;
                                // handlePhotoHide is updated either way once the save succeeds, so
                                // the next rebind shows the right label.
                                if(null!=myHolder){
                                    myHolder.itemHide.setVisibility(View.VISIBLE);
                                    if(CameraService.isRetouch==0){
                                        myHolder.itemHide.setText("已隐藏");
                                    }else {
                                        myHolder.itemHide.setText("修图中");
                                    }
                                    myHolder.itemButton.setText("显示");
                                }
                                handlePhotoHide.put(""+handle,1);
                            }
                        } else if (display == 1) {
                            FlashUploadBeen flashUploadBeen=new FlashUploadBeen();
                            flashUploadBeen.setHide(false);
                            flashUploadBeen.setPhotoId(photoId);
                            flashUploadBeen.setActId(CameraService.actId);
                            flashUploadBeen.setSepId(CameraService.sepId);
                            flashUploadBeen.setCaptureDate(captureDate);
                            flashUploadBeen.setHandle(handle);
                            DataSupport.deleteAll(FlashUploadBeen.class,"photoId = ?",""+photoId);
                            if(flashUploadBeen.save()){
                                Log.d(TAG,"显示状态更新成功-->"+flashUploadBeen.toString());
                                if(null!=myHolder){
                                    myHolder.itemHide.setVisibility(View.GONE);
                                    myHolder.itemButton.setText("隐藏");
                                }
                                handlePhotoHide.put(""+handle,0);
                            }
                        }
                    }else {
                        ToastUtils.showShort(""+msg+":"+errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("网络错误:"+IxvebexErrorCode.JSON_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String statusCode="";
                try{
                    // When the error carries no network response, reading the status code throws;
                    // the exception is swallowed and the toast shows no code.
                    statusCode=error.networkResponse.statusCode+"";
                }catch (Exception e){

                }
                ToastUtils.showShort("网络不佳" + statusCode);
                if(loadingDialog.isShowing()){
                    dialogText.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Linear scan of uploadFinishedList; true only when a record has the same handle text and an
     * equal, non-null capture date.
     */
    private boolean isExist(String handle,String captureDate){
        for(FlashUploadBeen flashUploadBeen:CameraService.uploadFinishedList){
            if((""+flashUploadBeen.getHandle()!=null)&&((""+flashUploadBeen.getHandle()).equals(handle))){
                if((flashUploadBeen.getCaptureDate()!=null)&&(flashUploadBeen.getCaptureDate().equals(captureDate))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One adapter serves all four filters. getItemCount and onBindViewHolder switch on
     * currentPhotoChoosed to pick the source list, and each row stores its path, name, handle and
     * capture date in hidden TextViews that the row's click listeners read back.
     */
    class PhotoListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_flashupload_photolist_item, parent, false);
            MyHolder holder= new MyHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MyHolder myHolder = (MyHolder) holder;


            // Finished records look up their thumbnail path through the handle. Records with no
            // path, or with the marker path "deleted", are not bound and their row is hidden.
            myHolder.itemView.setVisibility(View.VISIBLE);
            if (CameraService.currentPhotoChoosed==1 ){
                if(position<CameraService.uploadFinishedList.size()) {
                    FlashUploadBeen flashUploadBeen=CameraService.uploadFinishedList.get(position);
                    String path=CameraService.handleFilePathMap.get(flashUploadBeen.getHandle());
                    if(path==null||path.equals("deleted")){
                        myHolder.itemView.setVisibility(View.INVISIBLE);
                    }
                    if(path!=null) {
                        if(!path.equals("deleted")){
                            Glide.with(context).load(path).placeholder(R.mipmap.loading_default).into(myHolder.itemPhoto);
                            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(path).split("~~");
                            handlePosition.put(strs[0], position);
                            myHolder.itemFilePath.setText(path);
                            myHolder.itemName.setText(strs[2]);
                            myHolder.itemPhotoHandle.setText(strs[0]);
                            myHolder.itemCaptureDate.setText(strs[1]);
                            myHolder.setItemFormat();
                            if(handlePhotoHide.get(strs[0])!=null&&handlePhotoHide.get(strs[0])==1){
                                myHolder.itemButton.setText("显示");
                                myHolder.itemHide.setVisibility(View.VISIBLE);
                                if(CameraService.isRetouch==0){
                                    myHolder.itemHide.setText("已隐藏");
                                }else {
                                    myHolder.itemHide.setText("修图中");
                                }
                            }else {
                                myHolder.itemButton.setText("隐藏");
                                myHolder.itemHide.setVisibility(View.GONE);
                            }

                            // The reupload button is hidden while the photo is being uploaded
                            // again, so it cannot be queued twice from this filter.
                            if((photoListStateMap.get(strs[0])!=null)&&(photoListStateMap.get(strs[0])==UPLOADING)){
                                myHolder.itemReupload.setVisibility(View.GONE);
                            }else {
                                myHolder.itemReupload.setVisibility(View.VISIBLE);
                            }
                            myHolder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                            myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                            myHolder.itemUploadState.setText("已上传");
                            myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.green));
                        }

                    }

                }

            }else if(CameraService.currentPhotoChoosed ==2){
                // Filter 2 rows come from unUploadList and always end with an upload button, grey
                // "未上传" state and no reupload button.
                if(position<CameraService.unUploadList.size()) {
                    String file=CameraService.unUploadList.get(position);
                    Glide.with(context).load(file).placeholder(R.mipmap.loading_default).into(myHolder.itemPhoto);
                    String[] strs=com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                    handlePosition.put(strs[0],position);
                    if(handlePhotoHide.get(strs[0])!=null&&handlePhotoHide.get(strs[0])==1){
                        myHolder.itemButton.setText("显示");
                        myHolder.itemHide.setVisibility(View.VISIBLE);
                        if(CameraService.isRetouch==0){
                            myHolder.itemHide.setText("已隐藏");
                        }else {
                            myHolder.itemHide.setText("修图中");
                        }
                    }else {
                        myHolder.itemButton.setText("隐藏");
                        myHolder.itemHide.setVisibility(View.GONE);
                    }
                    myHolder.itemReupload.setVisibility(View.GONE);
                    myHolder.itemFilePath.setText(file);
                    myHolder.itemName.setText(strs[2]);
                    myHolder.itemPhotoHandle.setText(strs[0]);
                    myHolder.itemCaptureDate.setText(strs[1]);
                    myHolder.itemButton.setText("上传");
                    myHolder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    myHolder.itemUploadState.setText("未上传");
                    myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.forbidden_color));
                    myHolder.setItemFormat();
                }
            }else if(CameraService.currentPhotoChoosed==3){
                // Failed rows take the file name from the last "/" segment of the bean's path and
                // always show a red retry button and a red "失败" state.
                if(position<CameraService.uploadFailedList.size()) {
                    String filePath=CameraService.uploadFailedList.get(position).getFilePath();
                    String[] nameStrs=filePath.split("/");
                    String fileName=nameStrs[nameStrs.length-1];
                    String[] strs=fileName.split("~~");
                    Glide.with(context).load(filePath).placeholder(R.mipmap.loading_default).into(myHolder.itemPhoto);
                    handlePosition.put(strs[0],position);
                    myHolder.itemHide.setVisibility(View.GONE);
                    myHolder.itemButton.setText("重传");
                    myHolder.itemButton.setTextColor(getResources().getColor(R.color.red));
                    myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    myHolder.itemUploadState.setText("失败");
                    myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.red));
                    myHolder.itemReupload.setVisibility(View.GONE);
                    myHolder.itemFilePath.setText(filePath);
                    myHolder.itemName.setText(strs[2]);
                    myHolder.itemPhotoHandle.setText(strs[0]);
                    myHolder.itemCaptureDate.setText(strs[1]);
                    myHolder.setItemFormat();
                }
            }else {
                // Filter 0 state precedence: UPLOADING first, then SUCCESS or a finished record
                // found by isExist, then UPLOAD_FAILED, and otherwise not uploaded. A photo marked
                // failed but also present in uploadFinishedList therefore shows as uploaded.
                String file=photoFileList.get(position);
                Glide.with(context).load(file).placeholder(R.mipmap.loading_default).into(myHolder.itemPhoto);
                String[] strs=com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                handlePosition.put(strs[0],position);
                myHolder.itemFilePath.setText(file);
                myHolder.itemName.setText(strs[2]);
                myHolder.itemPhotoHandle.setText(strs[0]);
                myHolder.itemCaptureDate.setText(strs[1]);
                myHolder.setItemFormat();
                if((photoListStateMap.get(strs[0])!=null)&&(photoListStateMap.get(strs[0])==UPLOADING)){
                    myHolder.itemHide.setVisibility(View.GONE);
                    myHolder.itemButton.setText("上传中");
                    myHolder.itemButton.setTextColor(getResources().getColor(R.color.second_text_color));
                    myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.forbidden_color));
                    myHolder.itemUploadState.setText("上传中");
                    myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.theme_color_normal));
                    myHolder.itemReupload.setVisibility(View.GONE);
                }else if((photoListStateMap.get(strs[0])!=null&&photoListStateMap.get(strs[0])==SUCCESS)||isExist(strs[0],strs[1])){
                    if(handlePhotoHide.get(strs[0])!=null&&handlePhotoHide.get(strs[0])==1){
                        myHolder.itemButton.setText("显示");
                        myHolder.itemHide.setVisibility(View.VISIBLE);
                        if(CameraService.isRetouch==0){
                            myHolder.itemHide.setText("已隐藏");
                        }else {
                            myHolder.itemHide.setText("修图中");
                        }
                    }else {
                        myHolder.itemButton.setText("隐藏");
                        myHolder.itemHide.setVisibility(View.GONE);
                    }
                    myHolder.itemReupload.setVisibility(View.VISIBLE);
                    myHolder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    myHolder.itemUploadState.setText("已上传");
                    myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.green));
                }else if(photoListStateMap.get(strs[0])!=null&&photoListStateMap.get(strs[0])==UPLOAD_FAILED){
                    myHolder.itemHide.setVisibility(View.GONE);
                    myHolder.itemButton.setText("重传");
                    myHolder.itemButton.setTextColor(getResources().getColor(R.color.red));
                    myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    myHolder.itemUploadState.setText("失败");
                    myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.red));
                    myHolder.itemReupload.setVisibility(View.GONE);
                }else {
                    myHolder.itemHide.setVisibility(View.GONE);
                    myHolder.itemReupload.setVisibility(View.GONE);
                    myHolder.itemButton.setText("上传");
                    myHolder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    myHolder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    myHolder.itemUploadState.setText("未上传");
                    myHolder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.forbidden_color));
                }
            }
        }

        /**
         * 1 reads uploadFinishedList, 2 unUploadList, 3 uploadFailedList, and any other value
         * photoFileList; the ProxyAdapter headers are not counted here.
         */
        @Override
        public int getItemCount() {
            return CameraService.currentPhotoChoosed ==1 ?CameraService.uploadFinishedList.size()
                    :(CameraService.currentPhotoChoosed ==2 ? CameraService.unUploadList.size()
                    : (CameraService.currentPhotoChoosed ==3 ?CameraService.uploadFailedList.size():photoFileList.size()));
        }


        /**
         * Row view holder. Its hidden fields itemPhotoHandle, itemCaptureDate, itemFilePath and
         * itemName carry the row's data, so the click listeners act on whatever photo was bound
         * last rather than on a stored position.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            ImageView itemPhoto;
            TextView itemName;
            Button itemButton,itemReupload;
            TextView itemPhotoHandle;
            TextView itemCaptureDate;
            TextView itemFormat;
            TextView itemUploadState;
            LinearLayout itemLayout;
            TextView itemHide;
            TextView itemFilePath;

            /**
             * Format label from isAllowRaw: 1 gives RAW, 2 gives MP4 when isSony is set and MOV
             * otherwise, and any other value gives JPG.
             */
            public void setItemFormat(){
                if(CameraService.isAllowRaw ==1){
                    itemFormat.setText("RAW");
                }else if(CameraService.isAllowRaw ==2){
                    if(CameraService.isSony){
                        itemFormat.setText("MP4");
                    }else {
                        itemFormat.setText("MOV");
                    }
                } else {
                    itemFormat.setText("JPG");
                }
            }

            public MyHolder(View itemView) {
                super(itemView);
                itemPhoto=(ImageView) itemView.findViewById(R.id.item_photo);
                itemName=(TextView) itemView.findViewById(R.id.item_name);
                itemButton=(Button) itemView.findViewById(R.id.item_btn);
                itemReupload=(Button) itemView.findViewById(R.id.item_btn_reupload);
                itemPhotoHandle=(TextView) itemView.findViewById(R.id.item_photo_handle);
                itemCaptureDate=(TextView) itemView.findViewById(R.id.item_photo_captureDate);
                itemFormat=(TextView) itemView.findViewById(R.id.item_format);
                itemUploadState=(TextView) itemView.findViewById(R.id.item_upload_state);
                itemLayout=(LinearLayout) itemView.findViewById(R.id.item_layout);
                itemHide=(TextView) itemView.findViewById(R.id.item_hide_view);
                itemFilePath=(TextView) itemView.findViewById(R.id.item_photo_filepath);

                // The big photo is only available for JPG and not over camera Wi-Fi. The tap
                // snapshots photoFileList into tempFileList and records the row position, then
                // asks the service to load the full image for this handle.
                itemPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(CameraService.isAllowRaw !=0){
                            ToastUtils.showShort("暂不支持RAW格式和视频的查看大图功能");
                        }else {
                            if(CameraService.isCameraWifi){
                                ToastUtils.showShort("暂不支持查看大图的功能");
                            }else {
                                currentPosition=handlePosition.get(itemPhotoHandle.getText().toString());
                                tempFileList.clear();
                                tempFileList.addAll(photoFileList);
                                if(flashUploadBinder!=null) {
                                    flashUploadBinder.loadBigPhoto(Integer.parseInt(itemPhotoHandle.getText().toString()));
                                }
                            }
                        }
                    }
                });
                // The button label decides the action. "上传中" does nothing, "隐藏" hides, "显示" shows,
                // and every other label ("上传" or "重传") queues an upload. Hide and show need a
                // known photo id and stop with a toast without one.
                itemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!itemButton.getText().toString().equals("上传中")) {
                            final int handle = Integer.parseInt(itemPhotoHandle.getText().toString());
                            if (itemButton.getText().toString().equals("隐藏")) {
                                if (null == handlePhotoId.get(handle + "")) {
                                    ToastUtils.showShort("隐藏失败");
                                    return;
                                }
                                hideImageSubmit(handlePhotoId.get(handle + ""), 0, new MyHolder(itemView),itemCaptureDate.getText().toString(),handle);
                            } else if (itemButton.getText().toString().equals("显示")) {
                                if (null == handlePhotoId.get(handle + "")) {
                                    ToastUtils.showShort("显示失败");
                                    return;
                                }
                                hideImageSubmit(handlePhotoId.get(handle + ""), 1, new MyHolder(itemView),itemCaptureDate.getText().toString(),handle);
                            } else {
                                // Queuing clears any old progress, marks the handle UPLOADING,
                                // queues the bean and removes the first unUploadList entry with
                                // the same handle and capture date.
                                if(CameraService.isSonyA7M3){
                                    ToastUtils.showShort("索尼相机暂不支持点击上传");
                                }else {
                                    CameraService.handleProgressMap.remove(handle + "");
                                    UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
                                    uploadPhotoInfoBeen.setHandle(handle + "");
                                    uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(handle));
                                    uploadPhotoInfoBeen.setFileName(itemName.getText().toString());
                                    uploadPhotoInfoBeen.setFilePath(itemFilePath.getText().toString());
                                    uploadPhotoInfoBeen.setActId(CameraService.actId);
                                    uploadPhotoInfoBeen.setSepId(CameraService.sepId);
                                    uploadPhotoInfoBeen.setCaptureDate(itemCaptureDate.getText().toString());
                                    photoListStateMap.put(handle + "", UPLOADING);
                                    CameraService.addCurrentUploadList(uploadPhotoInfoBeen);
                                    CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                                    CameraService.handleCaptureDateMap.put(handle, itemCaptureDate.getText().toString());
                                    for (int i = 0; i < CameraService.unUploadList.size(); i++) {
                                        String file = CameraService.unUploadList.get(i);
                                        String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                                        if (strs[0].equals(handle + "") && strs[1].equals(itemCaptureDate.getText().toString())) {
                                            CameraService.unUploadList.remove(i);
                                            break;
                                        }
                                    }
                                    // The label is read again here while it still holds its old
                                    // value, because the rebind at notifyDataSetChanged below has
                                    // not run yet; for a retry the first failed entry with this
                                    // handle is removed and the new count is sent.
                                    if (itemButton.getText().toString().equals("重传")) {
                                        for (int i = 0; i < CameraService.uploadFailedList.size(); i++) {
                                            if (CameraService.uploadFailedList.get(i).getHandle().equals(handle + "")) {
                                                CameraService.uploadFailedList.remove(i);
                                                break;
                                            }
                                        }
                                        CameraService.notifyUploadFailedChanged(CameraService.uploadFailedList.size());
                                    }

                                    photoListAdapter.notifyDataSetChanged();
                                    if (CameraService.currentPhotoChoosed == 2) {
                                        choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
                                        choosePhototext.setText("未上传");
                                    }
                                }
                            }
                        }
                    }
                });
                // Re-uploads a photo already marked uploaded. Finished records with the same
                // handle and capture date are removed first so the photo no longer counts as
                // uploaded, then it is queued exactly as a new upload. Refused while the
                // isSonyA7M3 flag is set.
                itemReupload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(CameraService.isSonyA7M3){
                            ToastUtils.showShort("使用索尼相机时，失败照片会自动重传，不支持手动点击");
                        }else {
                            int handle = Integer.parseInt(itemPhotoHandle.getText().toString());
                            // The list is copy-on-write: its iterator walks a snapshot and can't remove,
                            // so the record is removed from the list itself.
                            Iterator<FlashUploadBeen> finishedIterator = CameraService.uploadFinishedList.iterator();
                            while(finishedIterator.hasNext()){
                                FlashUploadBeen flashUploadBeen = finishedIterator.next();
                                if((flashUploadBeen.getHandle()+"").equals(handle+"")){
                                    if(flashUploadBeen.getCaptureDate().equals(itemCaptureDate.getText().toString())){
                                        Log.d(TAG, "Upload: 重传检测到重复了，删掉这个数据");
                                        CameraService.uploadFinishedList.remove(flashUploadBeen);
                                    }
                                }
                            }
                            // Removing the old progress entry makes the new upload start from a
                            // clean progress value.
                            CameraService.handleProgressMap.remove(handle + "");
                            UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
                            uploadPhotoInfoBeen.setHandle(handle + "");
                            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(handle));
                            uploadPhotoInfoBeen.setFileName(itemName.getText().toString());
                            uploadPhotoInfoBeen.setFilePath(itemFilePath.getText().toString());
                            uploadPhotoInfoBeen.setActId(CameraService.actId);
                            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
                            uploadPhotoInfoBeen.setCaptureDate(itemCaptureDate.getText().toString());
                            photoListStateMap.put(handle + "", UPLOADING);
                            CameraService.addCurrentUploadList(uploadPhotoInfoBeen);
                            CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                            CameraService.handleCaptureDateMap.put(handle, itemCaptureDate.getText().toString());
                            itemReupload.setVisibility(View.GONE);
                            photoListAdapter.notifyDataSetChanged();
                            // Under the uploaded filter the count label is refreshed, since the
                            // removed record has left uploadFinishedList.
                            if (CameraService.currentPhotoChoosed == 1) {
                                choosePhotoNumtext.setText("(" + CameraService.uploadFinishedList.size() + ")");
                                choosePhototext.setText("已上传");
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Stores the binder and tells the service to hide the floating ball and that the photo list is
     * open; onDestroy reverses the second call through setInPhotoList(false). A disconnect is only
     * logged and leaves the old binder in place.
     */
    ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, IBinder service) {
            flashUploadBinder=(CameraService.FlashUploadBinder) service;
            flashUploadBinder.setBallVisibility(View.GONE);
            flashUploadBinder.setInPhotoList(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IxvebexUtils.IxvebexLoggerD(TAG,"onServiceDisconnected");
        }
    };

    /**
     * Set only by state 106 upload events, from the event's photoId field. onFlashUploadProgress
     * marks photos failed while it is above 10 and resets it to 0 on the first such event whose
     * state is not 106.
     */
    int failCount=0;
}
