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
import android.alltuu.com.newalltuuapp.common.view.MatrixImageView;
import android.alltuu.com.newalltuuapp.common.view.WebviewActivity;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.event.BatteryEvent;
import android.alltuu.com.newalltuuapp.flash.event.CameraStateEvent;
import android.alltuu.com.newalltuuapp.flash.event.RatingEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadBigPhotoEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumbnailEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumnailProgressEvent;
import android.alltuu.com.newalltuuapp.flash.event.SonyHasPhotoEvent;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Every handler writes into the static CameraService lists that the service also uses, so a change
 * made here (for example removing a file from unUploadList) is what the service and the other
 * flash screens see next; the adapter holds no copies of its own except photoFileList.
 */
public class AlbumFlashUploadOneActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "AlbumFlashUploadOneActivity";
    RecyclerView photoList;
    AlbumFlashUploadBallManager ballManager;
    /**
     * Upload state per photo, keyed by the handle as a string. Values are UPLOADING, SUCCESS or
     * UPLOAD_FAILED; a missing key means not uploaded. The adapter's default view and the
     * big-photo dialog read it to choose labels and colours, and onDestroy clears it, so initData
     * rebuilds the UPLOADING marks from CameraService.currentUploadList on the next open.
     */
    public Map<String, Integer> photoListStateMap = new HashMap<>();
    /**
     * Handle string to the adapter position of the row last bound for that handle;
     * onBindViewHolder overwrites it on every bind in every view.
     */
    Map<String, Integer> handlePosition = new HashMap<>();
    /**
     * Handle string to the server photo id. Filled from database records in getAllUploadedPhoto
     * and from state-0 progress events; the hide/show button needs an entry here, otherwise it
     * only shows a failure toast.
     */
    Map<String, Integer> handlePhotoId = new HashMap<>();
    /**
     * Handle string to 1 when the uploaded photo is hidden and 0 when it is shown. Rows whose
     * value is 1 get the hidden marker and the button label that sends display 1 in
     * hideImageSubmit.
     */
    Map<String, Integer> handlePhotoHide = new HashMap<>();
    /**
     * State codes stored in photoListStateMap. The map holds Integer values, so comparisons such
     * as photoListStateMap.get(h) == UPLOADING unbox the value and compare ints; every such call
     * is guarded by a null check first, because unboxing a missing key would throw.
     */
    public int UPLOADING = 1;
    public int SUCCESS = 2;
    public int UPLOAD_FAILED = 3;
    Context context;
    TextView backText;
    TextView photoSumText;
    TextView photoSuccessSum;
    TextView photoFailureSum;
    Button uploadAllBtn;
    Button uploadAllFailBtn;
    TextView cameraStateText;
    TextView networkSpeedText;
    TextView batteryText;
    TextView chooseStorageText;
    TextView chooseStorageIcon;
    TextView choosePhototext;
    TextView choosePhotoIcon;
    TextView choosePhotoNumtext;
    TextView chooseUploadSettingText;
    TextView chooseUploadSettingIcon;
    Typeface iconfont;
    Dialog loadingDialog;
    TextView dialogText;
    TextView dialogUpText;
    TextView emptyTipText;
    /**
     * Inner adapter holding the rows; it is wrapped by proxyAdapter, and refreshes go through
     * photoListAdapter.notifyDataSetChanged rather than through the wrapper.
     */
    PhotoListAdapter photoListAdapter;
    /**
     * Wrapper set on the RecyclerView that can prepend header views; choosePhotoShow uses it to
     * add or remove headerView and failHeaderView.
     */
    ProxyAdapter proxyAdapter;
    LinearLayout topBarLayout;
    LinearLayout settingLayout;
    LinearLayout choosePhotoLayout;
    ScrollView tipLayout;
    LinearLayout toUploadListBtn;
    LinearLayout toUploadInfoBtn;
    /**
     * Header rows inflated once in initView and attached only by choosePhotoShow: headerView
     * (upload-all button) for the not-uploaded view, failHeaderView (retry-all button) for the
     * failed view.
     */
    View headerView;
    View failHeaderView;
    /**
     * Request code passed to ActivityCompat.requestPermissions in callPhone.
     */
    int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1112;
    TextView storageListTipClose;
    LinearLayout storageListTip;
    /**
     * Index into tempFileList of the photo the big-photo dialog shows; set when a thumbnail is
     * tapped and moved by one on each pager swipe.
     */
    int currentPosition = 0;
    /**
     * Snapshot of photoFileList taken when a thumbnail is tapped. New photos are inserted at index
     * 0 of photoFileList, so paging the dialog over this copy keeps currentPosition pointing at
     * the same file while photos keep arriving.
     */
    List<String> tempFileList = new ArrayList<>();
    /**
     * Thumbnail paths for the current storage card, newest first because new photos are inserted
     * at index 0. It backs the "all" view (currentPhotoChoosed 0) and is rebuilt from disk in
     * state 100 of onReadThumbnailEvent.
     */
    List<String> photoFileList = new ArrayList<>();
    Dialog lookBigPhotoDialog;
    TextView uploadPhoto;
    /**
     * Set in onServiceConnected and null until the binding completes, which is why most callers
     * check it before use.
     */
    CameraService.FlashUploadBinder flashUploadBinder;
    TextView isSonyTip;
    /**
     * Preferences file API.SP_NORMAL; opened in initData, which returns before opening it when the
     * album ids are missing, so it and editor can stay null.
     */
    SharedPreferences mySharedPrefences;
    SharedPreferences.Editor editor;
    FrameLayout lookBigPhotoBackground;
    View listShade;
    MaterialDialog alertDialog;
    FrameLayout firstUpload;
    FrameLayout firstUseFlashUpload;
    AlertDialog storageFullDialog;

    /**
     * initView must run before initData, because initData hides storageListTip and calls
     * setTopBarState and setUploadSettingText, all of which write views created in initView. When
     * initData finishes the activity for missing ids, the service is still bound and checkStorage
     * still runs before the activity is torn down.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; the platform rejects
        // window features requested after content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flashupload_one_layout);
        BarUtils.setStatusBarVisibility(this,false);
        context = this;
        // Registers every @Subscribe method below with MAIN thread mode, so their view updates run
        // on the UI thread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
        initData(getIntent());
        Intent intent = new Intent(this, CameraService.class);
        // BIND_AUTO_CREATE starts CameraService if needed; the binder arrives later through
        // serviceConnection, so flashUploadBinder is still null for the rest of onCreate.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // Any exception from the free-space check or the dialog it builds is turned into a short
        // toast instead of crashing the activity.
        try {
            checkStorage();
        } catch (Exception e) {
            Toast.makeText(context, "\u95ea\u4f20\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\uff1acheckStorage", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only repeats the free-space check; the new intent's extras are not read, so actId, sepId and
     * the permission flags stay as set by onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            checkStorage();
        } catch (Exception e) {
            Toast.makeText(context, "\u95ea\u4f20\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\uff1acheckStorage", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reacts to the states CameraService reports while reading thumbnails: 102 opens the loading
     * dialog, 100 delivers the finished batch on disk, 101 delivers one new photo, and -101, -102,
     * -103 and -106 end reading with no data or an error. Each ending state dismisses
     * loadingDialog if it is showing; any other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadThumbnailEvent(ReadThumbnailEvent event) {
        int state = event.getState();
        String file = event.getFile();
        IxvebexUtils.IxvebexLoggerD(TAG, "onReadThumbnailEvent:" + event.toString());
        switch (state) {
            // Reading error: the dialog is closed and the card label is refreshed, with a fixed
            // fallback label when currentStorageLabel is null or empty.
            case -106:
                IxvebexUtils.IxvebexLoggerD(TAG, "On Error");
                if (loadingDialog.isShowing()) {
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                chooseStorageText.setText(CameraService.currentStorageLabel == null || CameraService.currentStorageLabel.equals("") ? "\u53611" : CameraService.currentStorageLabel);
                break;
            // Nothing to show: the photo list and the shared unuploaded and finished lists are
            // emptied, every counter drops to 0, and tipLayout with the empty-list hint becomes
            // visible.
            case -103:
                IxvebexUtils.IxvebexLoggerD(TAG, "\u6ca1\u6709\u6570\u636e");
                photoFileList.clear();
                CameraService.unUploadList.clear();
                CameraService.unUploadList.addAll(photoFileList);
                CameraService.uploadFinishedList.clear();
                photoListAdapter.notifyDataSetChanged();
                CameraService.photoSum = photoFileList.size();
                photoSumText.setText("/" + CameraService.photoSum);
                choosePhotoNumtext.setText("(" + CameraService.photoSum + ")");
                choosePhototext.setText("\u5168\u90e8");
                photoSuccessSum.setText("" + CameraService.uploadFinishedList.size());
                photoFailureSum.setText("" + CameraService.uploadFailedList.size());
                if (loadingDialog.isShowing()) {
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                tipLayout.setVisibility(View.VISIBLE);
                chooseStorageText.setText(CameraService.currentStorageLabel == null ? "\u53611" : CameraService.currentStorageLabel);
                // firstUseFlash stays 0 until this branch or state 100 stores 1, so the first-use
                // overlay is shown once for this preferences file.
                if (mySharedPrefences.getInt("firstUseFlash", 0) == 0) {
                    firstUseFlashUpload.setVisibility(View.VISIBLE);
                    editor.putInt("firstUseFlash", 1);
                    editor.commit();
                }
                break;
            // The service has written every thumbnail to disk, so the list is rebuilt from the
            // folder for the current card and format, e.g. TEMP_FLASH_THUMBNAIL_PATH + "3/0/" for
            // storage id 3 with isAllowRaw 0. Because the folder depends on isAllowRaw, changing
            // format in chooseUploadMode requires a fresh read.
            case 100:
                IxvebexUtils.IxvebexLoggerD(TAG, "\u4fdd\u5b58\u7f29\u7565\u56fe\u5b8c\u6bd5\uff01");
                List<String> fileList = FileUtils.listFilesInDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH + CameraService.currentStorageId + "/" + CameraService.isAllowRaw + "/");
                // A null listing means the folder could not be read; the toast text is chosen by
                // isAllowRaw (0, 1, or anything else), the dialog is closed and the branch breaks
                // without touching any list.
                if (fileList == null) {
                    if (CameraService.isAllowRaw == 0) {
                        ToastUtils.showShort("\u8bfb\u53d6\u7167\u7247\u51fa\u9519\uff0c\u8bf7\u786e\u8ba4\u5b58\u50a8\u5361\u4e2d\u7684\u7167\u7247\u662f\u5426\u4e3aJPG\u683c\u5f0f\uff0c\u53e6\u5916\u95ea\u4f20\u4e0d\u652f\u6301\u4e0a\u4f20\u5904\u7406\u540e\u7684\u7167\u7247\uff0c\u8bf7\u52ff\u5c06\u5904\u7406\u540e\u7684\u7167\u7247\u653e\u5165\u76f8\u673a\u5b58\u50a8\u5361\u8fdb\u884c\u95ea\u4f20\u3002\u5426\u5219\u53ef\u80fd\u4f1a\u5bfc\u81f4\u8bfb\u53d6\u5931\u8d25");
                    } else if (CameraService.isAllowRaw == 1) {
                        ToastUtils.showShort("\u8bfb\u53d6\u7167\u7247\u51fa\u9519\uff0c\u8bf7\u786e\u8ba4\u5b58\u50a8\u5361\u4e2d\u7684\u7167\u7247\u662f\u5426\u4e3aRAW\u683c\u5f0f\uff0c\u53e6\u5916\u95ea\u4f20\u4e0d\u652f\u6301\u4e0a\u4f20\u5904\u7406\u540e\u7684\u7167\u7247\uff0c\u8bf7\u52ff\u5c06\u5904\u7406\u540e\u7684\u7167\u7247\u653e\u5165\u76f8\u673a\u5b58\u50a8\u5361\u8fdb\u884c\u95ea\u4f20\u3002\u5426\u5219\u53ef\u80fd\u4f1a\u5bfc\u81f4\u8bfb\u53d6\u5931\u8d25");
                    } else {
                        ToastUtils.showShort("\u8bfb\u53d6\u89c6\u9891\u51fa\u9519\uff0c\u8bf7\u786e\u8ba4\u5b58\u50a8\u5361\u4e2d\u7684\u89c6\u9891\u662f\u5426\u4e3aMOV\u683c\u5f0f(\u7d22\u5c3c\u4e3aMP4\u683c\u5f0f)\uff0c\u53e6\u5916\u95ea\u4f20\u4e0d\u652f\u6301\u4e0a\u4f20\u5904\u7406\u540e\u7684\u7167\u7247\uff0c\u8bf7\u52ff\u5c06\u5904\u7406\u540e\u7684\u7167\u7247\u653e\u5165\u76f8\u673a\u5b58\u50a8\u5361\u8fdb\u884c\u95ea\u4f20\u3002\u5426\u5219\u53ef\u80fd\u4f1a\u5bfc\u81f4\u8bfb\u53d6\u5931\u8d25");
                    }
                    if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                        dialogText.setText("0/0");
                        dialogUpText.setText("\u6570\u636e\u8bfb\u53d6\u4e2d");
                        loadingDialog.dismiss();
                    }
                    break;
                }
                // Order matters: unUploadList is filled with every file and uploadFinishedList
                // cleared before getAllUploadedPhoto, which then moves database matches,
                // in-progress uploads and failures out of unUploadList. notifyDataSetChanged comes
                // after that so the first bind already sees the final states.
                photoFileList.clear();
                photoFileList.addAll(fileList);
                CameraService.unUploadList.clear();
                CameraService.unUploadList.addAll(photoFileList);
                CameraService.uploadFinishedList.clear();
                if (loadingDialog.isShowing()) {
                    dialogText.setText("");
                    dialogUpText.setText("\u6570\u636e\u68c0\u6d4b\u4e2d");
                }
                getAllUploadedPhoto();
                photoListAdapter.notifyDataSetChanged();
                // photoSum counts every file on the card, whatever the filter; the filter label is
                // reset to the "all" view text here while currentPhotoChoosed itself is left
                // unchanged.
                CameraService.photoSum = photoFileList.size();
                photoSumText.setText("/" + CameraService.photoSum);
                choosePhotoNumtext.setText("(" + CameraService.photoSum + ")");
                choosePhototext.setText("\u5168\u90e8");
                photoSuccessSum.setText("" + CameraService.uploadFinishedList.size());
                photoFailureSum.setText("" + CameraService.uploadFailedList.size());
                if (loadingDialog.isShowing()) {
                    dialogText.setText("0/0");
                    dialogUpText.setText("\u6570\u636e\u8bfb\u53d6\u4e2d");
                    loadingDialog.dismiss();
                }
                tipLayout.setVisibility(View.GONE);
                chooseStorageText.setText(CameraService.currentStorageLabel == null || CameraService.currentStorageLabel.equals("") ? "\u53611" : CameraService.currentStorageLabel);
                // Clearing cleanning lets onFlashUploadProgress handle events again; it returns at
                // once while the flag is true.
                CameraService.cleanning = false;
                if (mySharedPrefences.getInt("firstUseFlash", 0) == 0) {
                    firstUseFlashUpload.setVisibility(View.VISIBLE);
                    editor.putInt("firstUseFlash", 1);
                    editor.commit();
                }
                // In rating mode (uploadMode 2) with isRatingUpload or isSony, every handle in
                // ratingHandleList is posted as a RatingEvent, which onRatingUpload in this class
                // turns into a queued upload now that the list is rebuilt.
                if (CameraService.uploadMode == 2 && (CameraService.isRatingUpload || CameraService.isSony)) {
                    for (int handle : CameraService.ratingHandleList) {
                        EventBus.getDefault().post(new RatingEvent(handle));
                    }
                }
                break;
            // One new photo. A null path only shows a toast; otherwise the photo is shown only if
            // it belongs to the card now selected.
            case 101:
                IxvebexUtils.IxvebexLoggerD(TAG, "\u6709\u65b0\u7167\u7247\u8fdb\u6765\u5566");
                if (file == null) {
                    ToastUtils.showShort("\u7167\u7247\u8bfb\u53d6\u5931\u8d25: file\u4e3anull");
                    break;
                }
                // The card id is the first path segment after the thumbnail-folder marker: a
                // suffix such as "/3/0/12~~X~~a.jpg" splits on "/" to ["", "3", "0", ...], so
                // index 1 gives "3". A path without the marker throws here.
                String storageId = file.split("alltuuflashthumbnail")[1].split("/")[1];
                IxvebexUtils.IxvebexLoggerD(TAG, "\u8bfb\u8fc7\u6765\u7684\u8fd9\u5f20\u7684\u5b58\u50a8\u5361ID\u4e3a--->" + storageId);
                // Photos from another card are dropped silently; photoSum and the lists change
                // only for the current card.
                if (storageId.equals("" + CameraService.currentStorageId)) {
                    photoFileList.add(0, file);
                    IxvebexUtils.IxvebexLoggerD(TAG, file);
                    // strs is [handle, captureDate, fileName]; strs[0] must parse as an int
                    // because the service maps handleOriginalSizeMap and handleCaptureDateMap by
                    // Integer.
                    String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
                    photoListAdapter.notifyDataSetChanged();
                    CameraService.photoSum++;
                    photoSumText.setText("/" + CameraService.photoSum);
                    // The count label is updated only for the "all" view (0) and the not-uploaded
                    // view (2); in view 2 it shows unUploadList as it is at this point, before the
                    // else branch below may add the file.
                    if (CameraService.currentPhotoChoosed == 0) {
                        choosePhotoNumtext.setText("(" + CameraService.photoSum + ")");
                        choosePhototext.setText("\u5168\u90e8");
                    } else if (CameraService.currentPhotoChoosed == 2) {
                        choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
                        choosePhototext.setText("\u672a\u4e0a\u4f20");
                    }
                    tipLayout.setVisibility(View.GONE);
                    // Automatic mode (1) outside video mode queues the photo at once; every other
                    // mode or video mode adds it to the front of unUploadList so the user can
                    // upload it later.
                    if (CameraService.uploadMode == 1 && CameraService.isAllowRaw != 2) {
                        UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
                        uploadPhotoInfoBeen.setHandle(strs[0]);
                        uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(Integer.parseInt(strs[0])));
                        uploadPhotoInfoBeen.setFileName(strs[2]);
                        uploadPhotoInfoBeen.setFilePath(file);
                        uploadPhotoInfoBeen.setActId(CameraService.actId);
                        uploadPhotoInfoBeen.setSepId(CameraService.sepId);
                        uploadPhotoInfoBeen.setCaptureDate(strs[1]);
                        uploadPhotoInfoBeen.setCurrentTime(new Date().getTime());
                        uploadPhotoInfoBeen.setUploadMode(CameraService.uploadMode);
                        // The row is marked UPLOADING before the service accepts it; queueing, the
                        // capture-date entry and the list-changed notice happen only when
                        // addCurrentUploadList returns true.
                        photoListStateMap.put(strs[0], UPLOADING);
                        if (CameraService.addCurrentUploadList(uploadPhotoInfoBeen)) {
                            CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                            CameraService.handleCaptureDateMap.put(Integer.parseInt(strs[0]), strs[1]);
                            CameraService.notifyUploadChanged(0, 105, 0, false, 0);
                        }
                    } else {
                        CameraService.unUploadList.add(0, file);
                        if (CameraService.currentPhotoChoosed == 2) {
                            choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
                        }
                    }
                }
                break;
            // Reading has started: the dialog opens with its counter hidden, and
            // onReadCameraProgressEvent makes the counter visible on the first progress event.
            case 102:
                if (!loadingDialog.isShowing()) {
                    dialogText.setVisibility(View.GONE);
                    dialogUpText.setText("\u6b63\u5728\u521d\u59cb\u5316\u95ea\u4f20");
                    loadingDialog.show();
                }
                break;
            // No storage card: the dialog is closed only if the activity is not finishing; lists
            // and counters are left as they were.
            case -102:
                IxvebexUtils.IxvebexLoggerD(TAG, "\u6ca1\u6709\u5b58\u50a8\u5361");
                if (!isFinishing() && loadingDialog.isShowing()) {
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                break;
            // No camera found: the dialog closes, and the toast is skipped when isSony is set.
            case -101:
                IxvebexUtils.IxvebexLoggerD(TAG, "\u6ca1\u6709\u76f8\u673a");
                if (loadingDialog.isShowing()) {
                    dialogText.setText("0/0");
                    loadingDialog.dismiss();
                }
                if (!CameraService.isSony) {
                    Toast.makeText(context, "\u672a\u627e\u5230\u76f8\u673a,\u8bf7\u8fde\u63a5\u76f8\u673a: NO CAMERA", Toast.LENGTH_SHORT).show();
                }
                chooseStorageText.setText(CameraService.currentStorageLabel == null || CameraService.currentStorageLabel.equals("") ? "\u53611" : CameraService.currentStorageLabel);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a non-cancellable notice with the photo date and the current time, both formatted by
     * TimeUtils.date2String. It is built on ActivityUtils.getTopActivity(), so it appears over
     * whichever activity is on top; while alertDialog is still showing, further calls return
     * without creating a second one.
     */
    private void showCameraTimeDialog(Date date, Date now) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        String msg = "\u60a8\u7684\u76f8\u673a\u65f6\u95f4\u4e0d\u51c6\u786e\uff0c\u8bf7\u8bbe\u7f6e\u6b63\u786e\u7684\u76f8\u673a\u65f6\u95f4\u540e\u518d\u4e0a\u4f20\n\u7167\u7247\u65f6\u95f4\u4e3a" + TimeUtils.date2String(date) + ",\u5f53\u524d\u65f6\u95f4\u4e3a" + TimeUtils.date2String(now);
        alertDialog = new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                .title("\u6e29\u99a8\u63d0\u793a")
                .content(msg)
                .positiveText("\u786e\u5b9a")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * On connect the binder hides the floating ball and marks the photo list as open; onDestroy
     * calls setInPhotoList(false). A disconnect only logs, so flashUploadBinder keeps the old
     * binder.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            flashUploadBinder = (CameraService.FlashUploadBinder) service;
            flashUploadBinder.setBallVisibility(View.GONE);
            flashUploadBinder.setInPhotoList(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IxvebexUtils.IxvebexLoggerD(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Warns only when nothing is uploading and free external space is at most 200 * 1024 * 1024 =
     * 209,715,200 in the units getAvailableExternalSize returns.
     */
    private void checkStorage() {
        if (CameraService.currentUploadList.size() <= 0 && IxvebexUtils.getAvailableExternalSize() <= 200 * 1024 * 1024) {
            showStorageFullDialog();
        }
    }

    /**
     * Built on the application context, so the dialog has no activity window to attach to and is
     * given the system alert window type instead; storageFullDialog keeps the reference.
     */
    private void showStorageFullDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("\u6e29\u99a8\u63d0\u793a");
        builder.setMessage("\u68c0\u6d4b\u5230\u60a8\u624b\u673a\u5269\u4f59\u53ef\u7528\u7a7a\u95f4\u5c0f\u4e8e200M\uff0c\u8bf7\u5220\u9664\u90e8\u5206\u6587\u4ef6\u540e\u518d\u91cd\u65b0\u95ea\u4f20");
        // The button needs no action: an AlertDialog button click dismisses the dialog on its own.
        builder.setNegativeButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        storageFullDialog = builder.create();
        storageFullDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        storageFullDialog.show();
    }

    /**
     * Copies the album ids and the permission flags from the intent into CameraService statics.
     * Missing actid or sepid ends the activity before the preferences are opened, which leaves
     * mySharedPrefences and editor null; onDestroy checks editor before saving for that path.
     */
    private void initData(Intent intent) {
        CameraService.actId = intent.getStringExtra("actid");
        CameraService.sepId = intent.getStringExtra("sepid");
        if (CameraService.actId == null || CameraService.sepId == null) {
            ToastUtils.showShort("\u6570\u636e\u51fa\u9519\uff0c\u83b7\u53d6\u76f8\u518cID\u4e3a\u7a7a\uff0c\u8bf7\u9000\u51fa\u76f8\u518c\u91cd\u8bd5");
            finish();
            return;
        }
        mySharedPrefences = getSharedPreferences(API.SP_NORMAL, MODE_PRIVATE);
        editor = mySharedPrefences.edit();
        // Absent extras fall back to 0 or false, so an intent without them leaves original, RAW
        // and video uploads locked in chooseUploadMode.
        CameraService.isNewOssPath = intent.getIntExtra("isNewOssPath", 0);
        CameraService.isAllowOriginal = intent.getBooleanExtra("isOrigin", false);
        CameraService.isOldCompress = intent.getBooleanExtra("isOldCompress", false);
        CameraService.isAllowUploadRaw = intent.getBooleanExtra("isRaw", false);
        CameraService.isAllowVideo = intent.getBooleanExtra("isVideo", false);
        CameraService.isRetouch = intent.getIntExtra("isRetouch", 0);
        // Defaults are quality 95 and automatic mode 1. A saved quality of 100 is lowered to 95
        // when original upload is not allowed, e.g. quality 100 saved in an album that allowed it
        // becomes 95 in one that does not.
        int quality = mySharedPrefences.getInt("flashQuality", 95);
        int uploadMode = mySharedPrefences.getInt("flashUploadMode", 1);
        IxvebexUtils.IxvebexLoggerD(TAG, "quality-->" + quality);
        IxvebexUtils.IxvebexLoggerD(TAG, "uploadMode-->" + uploadMode);
        if (quality == 100 && !CameraService.isAllowOriginal) {
            quality = 95;
        }
        CameraService.quality = quality;
        CameraService.uploadMode = uploadMode;
        // UploadService.from becomes "23" when the device model contains "IXVEBEX" and "24"
        // otherwise; initView uses the same model test to pick the empty-list text.
        UploadService.from = DeviceUtils.getModel().contains("IXVEBEX") ? "23" : "24";
        // The card-switch hint stays hidden once the user has closed it, because tip_layout_close
        // stores showStorageListTip = 1.
        if (mySharedPrefences.getInt("showStorageListTip", 0) == 1) {
            storageListTip.setVisibility(View.GONE);
        }
        // photoListStateMap starts empty for each new activity, so uploads still running in the
        // service are re-marked UPLOADING and show as such on the first bind.
        for (UploadPhotoInfoBeen uploadPhotoInfoBeen : CameraService.currentUploadList) {
            photoListStateMap.put(uploadPhotoInfoBeen.getHandle(), UPLOADING);
        }
        // Initial top bar state comes from the ball manager's connected state and the service's
        // usbState; later changes arrive through onCameraStateChange.
        ballManager = AlbumFlashUploadBallManager.getInstance(context);
        setTopBarState(ballManager.getBallConnectedState(), CameraService.usbState);
        setUploadSettingText();
    }

    /**
     * Builds the settings label from two codes: format/quality first, then mode. Mode 0 gives
     * "/S)", 1 "/Z)", 2 "/B)". Format 1 gives "(R", 2 "(S", and format 0 maps quality 95 to "(B",
     * 96 "(P", 97 "(G", 93 "(J", any other quality "(Y". Example: mode 1, format 0, quality 96
     * produces the prefix + "(P/Z)". A mode or format outside these cases keeps the defaults "(B"
     * and "/S)".
     */
    private void setUploadSettingText() {
        String one = "/S)";
        String two = "(B";
        switch (CameraService.uploadMode) {
            case 0:
                one = "/S)";
                break;
            case 1:
                one = "/Z)";
                break;
            case 2:
                one = "/B)";
                break;
        }
        switch (CameraService.isAllowRaw) {
            case 0:
                if (CameraService.quality == 95) {
                    two = "(B";
                } else if (CameraService.quality == 96) {
                    two = "(P";
                } else if (CameraService.quality == 97) {
                    two = "(G";
                } else if (CameraService.quality == 93) {
                    two = "(J";
                } else {
                    two = "(Y";
                }
                break;
            case 1:
                two = "(R";
                break;
            case 2:
                two = "(S";
                break;
        }
        chooseUploadSettingText.setText("\u8bbe\u7f6e" + two + one);
    }

    /**
     * Sorts the freshly read files into uploaded, uploading and failed by matching them against
     * database records for this album and against the service's currentUploadList and
     * uploadFailedList. Each match leaves CameraService.unUploadList and gets its state in
     * photoListStateMap; database matches also go to uploadFinishedList. It expects unUploadList
     * to hold every file of the card, as state 100 of onReadThumbnailEvent arranges.
     */
    private void getAllUploadedPhoto() {
        if (CameraService.actId == null || CameraService.sepId == null) {
            ToastUtils.showShort("\u6570\u636e\u51fa\u9519\uff0c\u76f8\u518cID\u4e3a\u7a7a\uff0c\u8bf7\u9000\u51fa\u76f8\u518c\u91cd\u8bd5");
            return;
        }
        // LitePal query for all saved upload records whose actId column equals the current album
        // id; records of other albums never reach the loops below.
        List<FlashUploadBeen> flashUploadBeenList = DataSupport.where("actId = ?", CameraService.actId).find(FlashUploadBeen.class);
        IxvebexUtils.IxvebexLoggerD(TAG, "\u8bfb\u53d6\u6570\u636e\u5e93\u5b8c\u6bd5\uff0cflashUploadBeenList \u5927\u5c0f\u4e3a:" + flashUploadBeenList.size());
        // Lookups built from unUploadList: handle to capture date, handle to file path (held
        // twice), and file name to handle. When two files share a handle or a name, the later one
        // overwrites the earlier entry.
        Map<String, String> handleCaptureDateMap = new HashMap<>();
        Map<String, String> handleFilePathMap = new HashMap<>();
        Map<String, String> fileNameHandleMap = new HashMap<>();
        Map<String, String> handleFileMap = new HashMap<>();
        IxvebexUtils.IxvebexLoggerD(TAG, "\u73b0\u5728\u521a\u628a\u7167\u7247\u8bfb\u53d6\u8fc7\u6765\uff0cunUploadList\u5927\u5c0f\u4e3a:" + CameraService.unUploadList.size());
        for (int i = 0; i < CameraService.unUploadList.size(); i++) {
            String itemFile = CameraService.unUploadList.get(i);
            // Each file name must split into at least three "~~" parts, e.g. "12~~X~~a.jpg" gives
            // handle "12", date "X", name "a.jpg"; the split sits outside the try, so a shorter
            // name throws out of this method.
            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
            String handle = strs[0];
            String captureDate = strs[1];
            String fileName = strs[2];
            // Files with an empty handle or capture date are left in unUploadList and never
            // matched.
            if (handle == null || handle.equals("") || captureDate == null || captureDate.equals("")) {
                continue;
            }
            try {
                handleCaptureDateMap.put(handle, captureDate);
                handleFileMap.put(handle, CameraService.unUploadList.get(i));
                handleFilePathMap.put(handle, itemFile);
                fileNameHandleMap.put(fileName, handle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG, "\u73b0\u5728\u521a\u521a\u914d\u5bf9\u5b8c\uff0cunUploadList\u5927\u5c0f\u4e3a:" + CameraService.unUploadList.size());
        IxvebexUtils.IxvebexLoggerD(TAG, "\u73b0\u5728\u521a\u521a\u914d\u5bf9\u5b8c\uff0chandleCaptureDateMap\u5927\u5c0f\u4e3a:" + handleCaptureDateMap.size());
        IxvebexUtils.IxvebexLoggerD(TAG, "\u73b0\u5728\u521a\u521a\u914d\u5bf9\u5b8c\uff0chandleFilePathMap\u5927\u5c0f\u4e3a:" + handleFilePathMap.size());
        IxvebexUtils.IxvebexLoggerD(TAG, "\u73b0\u5728\u521a\u521a\u914d\u5bf9\u5b8c\uff0chandlePositionMap\u5927\u5c0f\u4e3a:" + handleFileMap.size());

        for (FlashUploadBeen flashUploadBeen : flashUploadBeenList) {
            IxvebexUtils.IxvebexLoggerD(TAG, "\u5f00\u59cb\u6bd4\u5bf9\u5df2\u4e0a\u4f20\u7684\u6570\u636e\uff0cflashUploadBeen:" + flashUploadBeen.toString());
            // For isSony with vendorId 1356, records flagged isSonyA7M3 are matched by file name
            // through fileNameHandleMap; all other records are matched by handle and an identical
            // capture date.
            if (CameraService.isSony && CameraService.vendorId == 1356) {
                try {
                    if (flashUploadBeen.getActId() == null || flashUploadBeen.getActId().equals("") || !flashUploadBeen.getActId().equals(CameraService.actId)) {
                        continue;
                    }
                    if (flashUploadBeen.isSonyA7M3()) {
                        if (flashUploadBeen.getFileName() == null || flashUploadBeen.getFileName().equals("") || fileNameHandleMap.get(flashUploadBeen.getFileName()) == null) {
                            continue;
                        }
                        IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u5df2\u4e0a\u4f20\u7684\u6570\u636e:fileName:" + flashUploadBeen.getFileName());
                        String handle = fileNameHandleMap.get(flashUploadBeen.getFileName());
                        String file = handleFileMap.get(handle);
                        if (file == null) {
                            continue;
                        }
                        // A match moves the file from unUploadList to the finished list and
                        // records the hide flag (1 or 0), the server photo id and SUCCESS under
                        // the handle, so the row shows the hide/show button.
                        CameraService.unUploadList.remove(file);
                        CameraService.uploadFinishedList.add(flashUploadBeen);
                        handlePhotoHide.put(handle, flashUploadBeen.isHide() ? 1 : 0);
                        handlePhotoId.put(handle, flashUploadBeen.getPhotoId());
                        photoListStateMap.put(handle, SUCCESS);
                    } else {
                        // The capture date must match exactly: a record with handle 12 and date
                        // "X" only pairs with a file named "12~~X~~...", so a reused handle with
                        // another date stays not uploaded.
                        if (flashUploadBeen.getCaptureDate() == null || flashUploadBeen.getCaptureDate().equals("") || handleCaptureDateMap.get(flashUploadBeen.getHandle() + "") == null || !handleCaptureDateMap.get(flashUploadBeen.getHandle() + "").equals(flashUploadBeen.getCaptureDate())) {
                            continue;
                        }
                        IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u5df2\u4e0a\u4f20\u7684\u6570\u636e:handle:" + flashUploadBeen.getHandle());
                        String file = handleFileMap.get(flashUploadBeen.getHandle() + "");
                        if (file == null) {
                            continue;
                        }
                        CameraService.unUploadList.remove(file);
                        CameraService.uploadFinishedList.add(flashUploadBeen);
                        handlePhotoHide.put(flashUploadBeen.getHandle() + "", flashUploadBeen.isHide() ? 1 : 0);
                        handlePhotoId.put("" + flashUploadBeen.getHandle(), flashUploadBeen.getPhotoId());
                        photoListStateMap.put("" + flashUploadBeen.getHandle(), SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u5df2\u4e0a\u4f20\u7684\u6570\u636e\uff0c\u6211\u51fa\u9519\u4e86");
                }
            } else {
                // Same handle-and-date match as above for every other camera, with the album id
                // check and the empty checks folded into one condition; any exception skips only
                // that record.
                try {
                    if (flashUploadBeen.getActId() == null || flashUploadBeen.getActId().equals("") || !flashUploadBeen.getActId().equals(CameraService.actId) || (flashUploadBeen.getHandle() + "").equals("") || flashUploadBeen.getCaptureDate() == null || flashUploadBeen.getCaptureDate().equals("") || handleCaptureDateMap.get(flashUploadBeen.getHandle() + "") == null || !handleCaptureDateMap.get(flashUploadBeen.getHandle() + "").equals(flashUploadBeen.getCaptureDate())) {
                        continue;
                    }
                    IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u5df2\u4e0a\u4f20\u7684\u6570\u636e:handle:" + flashUploadBeen.getHandle());
                    String file = handleFileMap.get(flashUploadBeen.getHandle() + "");
                    if (file == null) {
                        continue;
                    }
                    CameraService.unUploadList.remove(file);
                    CameraService.uploadFinishedList.add(flashUploadBeen);
                    handlePhotoHide.put(flashUploadBeen.getHandle() + "", flashUploadBeen.isHide() ? 1 : 0);
                    handlePhotoId.put("" + flashUploadBeen.getHandle(), flashUploadBeen.getPhotoId());
                    photoListStateMap.put("" + flashUploadBeen.getHandle(), SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u5df2\u4e0a\u4f20\u7684\u6570\u636e\uff0c\u6211\u51fa\u9519\u4e86");
                }
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG, "\u53bb\u9664\u5b8c\u5df2\u4e0a\u4f20\u7684\u6570\u636e\uff0cunUploadList\u5927\u5c0f\u4e3a:" + CameraService.unUploadList.size());
        // In-progress uploads count only when the file path for their handle equals the entry's
        // path; they leave unUploadList and are marked UPLOADING.
        for (UploadPhotoInfoBeen uploadPhotoInfoBeen : CameraService.currentUploadList) {
            try {
                if (handleFilePathMap.get(uploadPhotoInfoBeen.getHandle()) != null && handleFilePathMap.get(uploadPhotoInfoBeen.getHandle()).equals(uploadPhotoInfoBeen.getFilePath())) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u6b63\u5728\u4e0a\u4f20\u7684\u6570\u636e:handle:" + uploadPhotoInfoBeen.getHandle());
                    String file = handleFileMap.get(uploadPhotoInfoBeen.getHandle());
                    if (file == null) {
                        continue;
                    }
                    CameraService.unUploadList.remove(file);
                    photoListStateMap.put("" + uploadPhotoInfoBeen.getHandle(), UPLOADING);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG, "\u53bb\u9664\u5b8c\u6b63\u5728\u4e0a\u4f20\u7684\u6570\u636e\uff0cunUploadList\u5927\u5c0f\u4e3a:" + CameraService.unUploadList.size());
        // Failed uploads are matched the same way and marked UPLOAD_FAILED. This loop runs last,
        // so a handle present in both service lists ends as UPLOAD_FAILED.
        for (UploadPhotoInfoBeen uploadPhotoInfoBeen : CameraService.uploadFailedList) {
            try {
                if (handleFilePathMap.get(uploadPhotoInfoBeen.getHandle()) != null && handleFilePathMap.get(uploadPhotoInfoBeen.getHandle()).equals(uploadPhotoInfoBeen.getFilePath())) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "\u6355\u83b7\u5230\u4e0a\u4f20\u5931\u8d25\u7684\u6570\u636e:handle:" + uploadPhotoInfoBeen.getHandle());
                    String file = handleFileMap.get(uploadPhotoInfoBeen.getHandle());
                    if (file == null) {
                        continue;
                    }
                    CameraService.unUploadList.remove(file);
                    photoListStateMap.put("" + uploadPhotoInfoBeen.getHandle(), UPLOAD_FAILED);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IxvebexUtils.IxvebexLoggerD(TAG, "\u53bb\u9664\u5b8c\u4e0a\u4f20\u5931\u8d25\u7684\u6570\u636e\uff0cunUploadList\u5927\u5c0f\u4e3a:" + CameraService.unUploadList.size());
    }

    /**
     * Looks up every view, wires clicks to onClick and builds the loading dialog. It reads only
     * device data and CameraService.isSony, so it can run before initData.
     */
    void initView() {
        photoList = (RecyclerView) findViewById(R.id.album_flashupload_photo_list);
        photoList.setLayoutManager(new GridLayoutManager(context, 3));
        photoListAdapter = new PhotoListAdapter();
        proxyAdapter = new ProxyAdapter(photoListAdapter);
        // The grid has three columns and the RecyclerView gets the proxy so headers can be added
        // later; change animations are turned off on the next line so the frequent full refreshes
        // update rows in place.
        photoList.setAdapter(proxyAdapter);
        ((DefaultItemAnimator) photoList.getItemAnimator()).setSupportsChangeAnimations(false);
        tipLayout = (ScrollView) findViewById(R.id.flash_upload_list_tip_layout);
        emptyTipText = (TextView) findViewById(R.id.flash_upload_list_tip_text);
        if (DeviceUtils.getModel().contains("IXVEBEX")) {
            emptyTipText.setText(R.string.flash_upload_list_text3);
        } else {
            emptyTipText.setText(R.string.flash_upload_list_text2);
        }

        // Inflated with a null parent, so the headers belong to no view until choosePhotoShow adds
        // one through proxyAdapter; their buttons are still found and wired here.
        headerView = LayoutInflater.from(context).inflate(R.layout.album_flashupload_list_header, null, false);
        failHeaderView = LayoutInflater.from(context).inflate(R.layout.album_flashupload_fail_list_header, null, false);
        uploadAllBtn = (Button) headerView.findViewById(R.id.album_flashupload_upload_all_btn);
        uploadAllFailBtn = (Button) failHeaderView.findViewById(R.id.album_flashupload_upload_all_fail_btn);
        topBarLayout = (LinearLayout) findViewById(R.id.album_flashupload_topbar);
        backText = (TextView) topBarLayout.findViewById(R.id.back_text);
        photoSumText = (TextView) topBarLayout.findViewById(R.id.flashupload_photosum);
        photoSuccessSum = (TextView) topBarLayout.findViewById(R.id.flashupload_successsum);
        photoFailureSum = (TextView) topBarLayout.findViewById(R.id.flashupload_failuresum);
        toUploadListBtn = (LinearLayout) topBarLayout.findViewById(R.id.flashupload_to_uploadlist_btn);
        toUploadInfoBtn = (LinearLayout) topBarLayout.findViewById(R.id.flashupload_to_uploadinfo_btn);
        cameraStateText = (TextView) findViewById(R.id.camera_state_text);
        batteryText = (TextView) findViewById(R.id.battery_text);
        networkSpeedText = (TextView) findViewById(R.id.network_speed_text);
        isSonyTip = (TextView) findViewById(R.id.isSony_tip);
        if (!CameraService.isSony) {
            isSonyTip.setVisibility(View.GONE);
        }
        chooseStorageText = (TextView) findViewById(R.id.album_flashupload_choose_storage_text);
        chooseStorageIcon = (TextView) findViewById(R.id.album_flashupload_choose_storage_icon);
        choosePhototext = (TextView) findViewById(R.id.album_flashupload_choose_photo_text);
        choosePhotoIcon = (TextView) findViewById(R.id.album_flashupload_choose_photo_icon);
        choosePhotoNumtext = (TextView) findViewById(R.id.album_flashupload_choose_photo_num_text);
        choosePhotoLayout = (LinearLayout) findViewById(R.id.album_flashupload_choose_photo_layout);
        chooseUploadSettingText = (TextView) findViewById(R.id.album_flashupload_choose_upload_setting_text);
        chooseUploadSettingIcon = (TextView) findViewById(R.id.album_flashupload_choose_upload_setting_icon);
        settingLayout = (LinearLayout) findViewById(R.id.album_flashupload_setting_layout);
        storageListTip = (LinearLayout) findViewById(R.id.tip_layout);
        storageListTipClose = (TextView) findViewById(R.id.tip_layout_close);
        listShade = findViewById(R.id.list_shade);
        lookBigPhotoBackground = (FrameLayout) findViewById(R.id.lookbigphoto_background);
        firstUpload = (FrameLayout) findViewById(R.id.first_flashupload_tip);
        firstUseFlashUpload = (FrameLayout) findViewById(R.id.first_use_flashupload_tip);
        // Icon glyphs on the back, card, filter and settings icons come from this asset font; the
        // popups in chooseUploadMode and the big-photo close button reuse the same Typeface.
        iconfont = Typeface.createFromAsset(AlbumFlashUploadOneActivity.this.getAssets(), "fonts/iconfont.ttf");
        backText.setTypeface(iconfont);
        chooseStorageIcon.setTypeface(iconfont);
        chooseUploadSettingIcon.setTypeface(iconfont);
        choosePhotoIcon.setTypeface(iconfont);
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
        // The loading dialog is created here, before any event handler can need it; the event
        // handlers call it without a null check.
        initLoadingDialog();
    }

    /**
     * A full-screen dialog that cannot be cancelled. The key listener consumes the first back
     * press (repeat count 0) and lets all other keys through, so back never closes it; only code
     * calls dismiss.
     */
    public void initLoadingDialog() {
        loadingDialog = new Dialog(context, R.style.Theme_FullScreenDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.album_flashupload_loading_dialog, null);
        dialogText = (TextView) dialogView.findViewById(R.id.album_flashupload_loading_dialog_text);
        dialogUpText = (TextView) dialogView.findViewById(R.id.album_flashupload_loading_dialog_text1);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        loadingDialog.setOnKeyListener(keyListener);
    }

    /**
     * All clicks wired in initView arrive here and are dispatched by view id; the card and filter
     * choosers are refused while CameraService.isSonyA7M3 is set, and retry-all is refused in
     * video mode (isAllowRaw 2).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flashupload_to_uploadlist_btn:
                Intent intent = new Intent(AlbumFlashUploadOneActivity.this, AlbumFlashUploadTwoActivity.class);
                startActivity(intent);
                break;
            case R.id.flashupload_to_uploadinfo_btn:
                Intent infoIntent = new Intent(AlbumFlashUploadOneActivity.this, UploadInfoActivity.class);
                startActivity(infoIntent);
                break;
            case R.id.back_text:
                finish();
                break;
            case R.id.album_flashupload_upload_all_btn:
                uploadAllPhoto();
                break;
            case R.id.album_flashupload_upload_all_fail_btn:
                if (CameraService.isAllowRaw == 2) {
                    ToastUtils.showShort("\u89c6\u9891\u683c\u5f0f\u4e0d\u652f\u6301\u5168\u90e8\u91cd\u4f20");
                } else {
                    uploadAllFailPhoto();
                }
                break;
            case R.id.album_flashupload_choose_storage_text:
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301\u5207\u6362");
                } else {
                    chooseStorageCard();
                }
                break;
            case R.id.album_flashupload_choose_photo_layout:
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301\u5207\u6362");
                } else {
                    choosePhotoShow();
                }
                break;
            case R.id.album_flashupload_choose_upload_setting_text:
                chooseUploadMode();
                break;
            // Closing the hint stores showStorageListTip = 1, which initData reads to keep it
            // hidden on later opens.
            case R.id.tip_layout_close:
                storageListTip.setVisibility(View.GONE);
                editor.putInt("showStorageListTip", 1);
                editor.commit();
                break;
            case R.id.first_flashupload_tip:
                firstUpload.setVisibility(View.GONE);
                break;
            case R.id.first_use_flashupload_tip:
                firstUseFlashUpload.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requeues every failed entry: album ids and capture date are refreshed from the file name,
     * the row is marked UPLOADING, and accepted entries get progress 0 and a capture-date entry.
     * The loading dialog is shown and closed within this one call on the UI thread.
     */
    private void uploadAllFailPhoto() {
        if (!loadingDialog.isShowing()) {
            dialogText.setVisibility(View.GONE);
            loadingDialog.show();
        }
        for (UploadPhotoInfoBeen uploadPhotoInfoBeen : CameraService.uploadFailedList) {
            // The name split gives [handle, captureDate, ...]; strs[0] must parse as an int for
            // the handleCaptureDateMap key.
            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(uploadPhotoInfoBeen.getFilePath()).split("~~");
            uploadPhotoInfoBeen.setActId(CameraService.actId);
            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
            uploadPhotoInfoBeen.setCaptureDate(strs[1]);
            photoListStateMap.put(strs[0], UPLOADING);
            if (CameraService.addCurrentUploadList(uploadPhotoInfoBeen)) {
                CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                CameraService.handleProgressMap.put(strs[0], 0);
                CameraService.handleCaptureDateMap.put(Integer.parseInt(strs[0]), strs[1]);
            }
        }
        // The failed list is emptied only after the loop, since removing from a list while
        // iterating it with for-each throws; the service is then told the new count, which is 0.
        CameraService.uploadFailedList.clear();
        CameraService.notifyUploadFailedChanged(CameraService.uploadFailedList.size());
        if (loadingDialog.isShowing()) {
            dialogText.setText("0/0");
            dialogText.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        // The filter label is switched to the failed-view text, which onFlashUploadProgress
        // compares against before refreshing the failed count.
        choosePhotoNumtext.setText("(" + CameraService.uploadFailedList.size() + ")");
        choosePhototext.setText("\u5931\u8d25");
        photoListAdapter.notifyDataSetChanged();
        ToastUtils.showShort("\u8bf7\u70b9\u51fb\u53f3\u4e0a\u89d2\u201c\u4e0a\u4f20\u5217\u8868\u201d\u6309\u94ae\u67e5\u770b");
    }

    /**
     * Back goes straight to finish(), so onDestroy runs its reset of the shared CameraService
     * fields.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds one upload entry per file still in unUploadList from its name parts, e.g.
     * "12~~X~~a.jpg" gives handle "12", date "X", name "a.jpg", marks each row UPLOADING and
     * queues the ones addCurrentUploadList accepts. unUploadList is cleared only after the loop
     * for the same reason as in uploadAllFailPhoto.
     */
    private void uploadAllPhoto() {
        if (!loadingDialog.isShowing()) {
            dialogText.setVisibility(View.GONE);
            loadingDialog.show();
        }
        for (String file : CameraService.unUploadList) {
            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
            String handle = strs[0];
            String captureDate = strs[1];
            String fileName = strs[2];
            UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
            uploadPhotoInfoBeen.setHandle(handle);
            // handleOriginalSizeMap is keyed by Integer, so the handle is parsed; a non-numeric
            // handle throws here.
            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(Integer.parseInt(handle)));
            uploadPhotoInfoBeen.setFileName(fileName);
            uploadPhotoInfoBeen.setFilePath(file);
            uploadPhotoInfoBeen.setActId(CameraService.actId);
            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
            uploadPhotoInfoBeen.setCaptureDate(captureDate);
            photoListStateMap.put(handle, UPLOADING);
            if (CameraService.addCurrentUploadList(uploadPhotoInfoBeen)) {
                CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                CameraService.handleCaptureDateMap.put(Integer.parseInt(handle), captureDate);
            }
        }
        if (loadingDialog.isShowing()) {
            dialogText.setText("0/0");
            dialogText.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }
        CameraService.unUploadList.clear();
        choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
        choosePhototext.setText("\u672a\u4e0a\u4f20");
        photoListAdapter.notifyDataSetChanged();
        ToastUtils.showShort("\u8bf7\u70b9\u51fb\u53f3\u4e0a\u89d2\u201c\u4e0a\u4f20\u5217\u8868\u201d\u6309\u94ae\u67e5\u770b");
    }

    /**
     * Opens the settings popup with a size tab and a mode tab. tempFlag holds isAllowRaw at
     * opening, and each size option rereads thumbnails only if isAllowRaw changed, because case
     * 100 reads thumbnails from a folder per isAllowRaw. Example: JPG 95 to JPG 97 keeps 0 and
     * does not reread; JPG to RAW (0 to 1) does.
     */
    private void chooseUploadMode() {
        int tempFlag = CameraService.isAllowRaw;
        listShade.setVisibility(View.VISIBLE);
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.album_flashupload_choose_uploadmode, null, false);
        // The popup is as wide as settingLayout and focusable, so a touch outside or back
        // dismisses it and runs the dismiss listener set at the end.
        final PopupWindow popupWindow = new PopupWindow(itemView, settingLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        final LinearLayout choosePhotoSizeLayout = (LinearLayout) itemView.findViewById(R.id.choose_photo_size_layout);
        final LinearLayout chooseUploadModeLayout = (LinearLayout) itemView.findViewById(R.id.choose_upload_mode_layout);
        final TextView choosePhotoSizeText = (TextView) itemView.findViewById(R.id.choose_photo_size_text);
        final TextView chooseUploadModeText = (TextView) itemView.findViewById(R.id.choose_upload_mode_text);
        final LinearLayout photoSizeLayout = (LinearLayout) itemView.findViewById(R.id.photo_size_layout);
        final LinearLayout uploadModeLayout = (LinearLayout) itemView.findViewById(R.id.upload_mode_layout);
        final LinearLayout uploadModeAuto = (LinearLayout) itemView.findViewById(R.id.upload_mode_auto);
        final LinearLayout uploadModeManual = (LinearLayout) itemView.findViewById(R.id.upload_mode_manual);
        final LinearLayout uploadModeRating = (LinearLayout) itemView.findViewById(R.id.upload_mode_rating);
        LinearLayout photoSizeStandard = (LinearLayout) itemView.findViewById(R.id.photo_size_standard);
        LinearLayout photoSizeStandardPlus = (LinearLayout) itemView.findViewById(R.id.photo_size_standard_plus);
        LinearLayout photoSizeLow = (LinearLayout) itemView.findViewById(R.id.photo_size_low);
        LinearLayout photoSizeHigh = (LinearLayout) itemView.findViewById(R.id.photo_size_high);
        LinearLayout photoSizeOriginal = (LinearLayout) itemView.findViewById(R.id.photo_size_original);
        LinearLayout photoSizeRaw = (LinearLayout) itemView.findViewById(R.id.photo_size_raw);
        LinearLayout photoSizeVideo = (LinearLayout) itemView.findViewById(R.id.photo_size_video);
        LinearLayout originalTip1 = (LinearLayout) itemView.findViewById(R.id.original_tip1);
        LinearLayout rawTip1 = (LinearLayout) itemView.findViewById(R.id.raw_tip1);
        LinearLayout videoTip1 = (LinearLayout) itemView.findViewById(R.id.video_tip1);
        TextView videoTip2 = (TextView) itemView.findViewById(R.id.video_tip2);
        final TextView flashUploadIcon1 = (TextView) itemView.findViewById(R.id.flash_upload_icon1);
        final TextView flashUploadIcon2 = (TextView) itemView.findViewById(R.id.flash_upload_icon2);
        final TextView standardIcon = (TextView) itemView.findViewById(R.id.flash_choose_standard_icon);
        final TextView standardPlusIcon = (TextView) itemView.findViewById(R.id.flash_choose_standard_plus_icon);
        final TextView highIcon = (TextView) itemView.findViewById(R.id.flash_choose_high_icon);
        final TextView lowIcon = (TextView) itemView.findViewById(R.id.flash_choose_low_icon);
        final TextView originalIcon = (TextView) itemView.findViewById(R.id.flash_choose_original_icon);
        final TextView rawIcon = (TextView) itemView.findViewById(R.id.flash_choose_raw_icon);
        final TextView videoIcon = (TextView) itemView.findViewById(R.id.flash_choose_video_icon);
        final TextView autoUploadIcon = (TextView) itemView.findViewById(R.id.flash_choose_autoupload_icon);
        final TextView ratingUploadIcon = (TextView) itemView.findViewById(R.id.flash_choose_ratingupload_icon);
        final TextView manualUploadIcon = (TextView) itemView.findViewById(R.id.flash_choose_manualupload_icon);
        final TextView standardText = (TextView) itemView.findViewById(R.id.flash_choose_standard_text);
        final TextView standardPlusText = (TextView) itemView.findViewById(R.id.flash_choose_standard_plus_text);
        final TextView highText = (TextView) itemView.findViewById(R.id.flash_choose_high_text);
        final TextView lowText = (TextView) itemView.findViewById(R.id.flash_choose_low_text);
        final TextView originalText = (TextView) itemView.findViewById(R.id.flash_choose_original_text);
        final TextView rawText = (TextView) itemView.findViewById(R.id.flash_choose_raw_text);
        final TextView videoText = (TextView) itemView.findViewById(R.id.flash_choose_video_text);
        final TextView autoUploadText = (TextView) itemView.findViewById(R.id.flash_choose_autoupload_text);
        final TextView ratingUploadText = (TextView) itemView.findViewById(R.id.flash_choose_ratingupload_text);
        final TextView manualUploadText = (TextView) itemView.findViewById(R.id.flash_choose_manualupload_text);
        flashUploadIcon1.setTypeface(iconfont);
        flashUploadIcon2.setTypeface(iconfont);
        standardIcon.setTypeface(iconfont);
        standardPlusIcon.setTypeface(iconfont);
        highIcon.setTypeface(iconfont);
        lowIcon.setTypeface(iconfont);
        originalIcon.setTypeface(iconfont);
        rawIcon.setTypeface(iconfont);
        videoIcon.setTypeface(iconfont);
        autoUploadIcon.setTypeface(iconfont);
        ratingUploadIcon.setTypeface(iconfont);
        manualUploadIcon.setTypeface(iconfont);
        // Options allowed by the intent extras lose their lock tip and get a white background;
        // locked ones still respond to clicks but open the privilege page instead.
        if (CameraService.isAllowOriginal) {
            originalTip1.setVisibility(View.GONE);
            photoSizeOriginal.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (CameraService.isAllowUploadRaw) {
            rawTip1.setVisibility(View.GONE);
            photoSizeRaw.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (CameraService.isAllowVideo) {
            videoTip1.setVisibility(View.GONE);
            videoTip2.setVisibility(View.VISIBLE);
            photoSizeVideo.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Marks the current mode: icon visible and theme colour for the selected entry, hidden
        // icon and normal colour for the others.
        switch (CameraService.uploadMode) {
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
        }
        // Marks the current size from isAllowRaw and, for JPG, from quality.
        switch (CameraService.isAllowRaw) {
            case 0:
                if (CameraService.quality == 95) {
                    standardIcon.setVisibility(View.VISIBLE);
                    standardPlusIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);
                    standardText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    standardPlusText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                } else if (CameraService.quality == 96) {
                    standardIcon.setVisibility(View.INVISIBLE);
                    standardPlusIcon.setVisibility(View.VISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);
                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    standardPlusText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                } else if (CameraService.quality == 97) {
                    standardIcon.setVisibility(View.INVISIBLE);
                    standardPlusIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.VISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);
                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    standardPlusText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                } else if (CameraService.quality == 93) {
                    standardIcon.setVisibility(View.INVISIBLE);
                    standardPlusIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.VISIBLE);
                    originalIcon.setVisibility(View.INVISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);
                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    standardPlusText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                } else {
                    // Any JPG quality other than 95, 96, 97 or 93 marks the original entry, e.g.
                    // quality 100 after the original option was chosen.
                    standardIcon.setVisibility(View.INVISIBLE);
                    standardPlusIcon.setVisibility(View.INVISIBLE);
                    highIcon.setVisibility(View.INVISIBLE);
                    lowIcon.setVisibility(View.INVISIBLE);
                    originalIcon.setVisibility(View.VISIBLE);
                    rawIcon.setVisibility(View.INVISIBLE);
                    videoIcon.setVisibility(View.INVISIBLE);
                    standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    standardPlusText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    originalText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                }
                break;
            case 1:
                standardIcon.setVisibility(View.INVISIBLE);
                standardPlusIcon.setVisibility(View.INVISIBLE);
                highIcon.setVisibility(View.INVISIBLE);
                lowIcon.setVisibility(View.INVISIBLE);
                originalIcon.setVisibility(View.INVISIBLE);
                rawIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.INVISIBLE);
                standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                standardPlusText.setTextColor(getResources().getColor(R.color.normal_text_color));
                highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                rawText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                videoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                break;
            case 2:
                standardIcon.setVisibility(View.INVISIBLE);
                standardPlusIcon.setVisibility(View.INVISIBLE);
                highIcon.setVisibility(View.INVISIBLE);
                lowIcon.setVisibility(View.INVISIBLE);
                originalIcon.setVisibility(View.INVISIBLE);
                rawIcon.setVisibility(View.INVISIBLE);
                videoIcon.setVisibility(View.VISIBLE);
                standardText.setTextColor(getResources().getColor(R.color.normal_text_color));
                standardPlusText.setTextColor(getResources().getColor(R.color.normal_text_color));
                highText.setTextColor(getResources().getColor(R.color.normal_text_color));
                lowText.setTextColor(getResources().getColor(R.color.normal_text_color));
                originalText.setTextColor(getResources().getColor(R.color.normal_text_color));
                rawText.setTextColor(getResources().getColor(R.color.normal_text_color));
                videoText.setTextColor(getResources().getColor(R.color.theme_color_normal));
                break;
        }
        // The two tab handlers swap which panel is visible and which tab is highlighted; they
        // change no setting.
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

        // Automatic mode only sets uploadMode; existing photos stay as they are, and only photos
        // arriving later through state 101 are queued automatically.
        uploadModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.uploadMode = 1;
                Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6a21\u5f0f\u4e3a:\u81ea\u52a8\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        // Rating mode is refused while isSonyA7M3 is set; otherwise it sets mode 2 and, with
        // isRatingUpload or isSony, asks the service to reread thumbnails, after which state 100
        // replays ratingHandleList.
        uploadModeRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301");
                } else {
                    CameraService.uploadMode = 2;
                    Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6a21\u5f0f\u4e3a:\u6807\u661f/\u52a0\u9501\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    if (CameraService.uploadMode == 2 && (CameraService.isRatingUpload || CameraService.isSony)) {
                        flashUploadBinder.doReadCameraThumnail();
                    }
                }

            }
        });
        // Manual mode (0) is refused while isSonyA7M3 is set; otherwise it only sets uploadMode.
        uploadModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301");
                } else {
                    CameraService.uploadMode = 0;
                    Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6a21\u5f0f\u4e3a:\u624b\u52a8\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }

            }
        });

        // The four JPG qualities set isAllowRaw 0 and quality 95 (standard), 96, 97 or 93; leaving
        // RAW or video for one of them triggers a reread.
        photoSizeStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw = 0;
                CameraService.quality = 95;
                Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:\u6807\u6e05", Toast.LENGTH_SHORT).show();
                if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        photoSizeStandardPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw = 0;
                CameraService.quality = 96;
                Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:\u51c6\u9ad8\u6e05", Toast.LENGTH_SHORT).show();
                if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        photoSizeHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw = 0;
                CameraService.quality = 97;
                Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:\u9ad8\u6e05", Toast.LENGTH_SHORT).show();
                if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        photoSizeLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraService.isAllowRaw = 0;
                CameraService.quality = 93;
                Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:\u6781\u901f\uff0c\u8be5\u6a21\u5f0f\u4e0b\u7167\u7247\u5c3a\u5bf8\u4f1a\u6bd4\u8f83\u5c0f\uff0c\u8bf7\u8c28\u614e\u9009\u62e9", Toast.LENGTH_SHORT).show();
                if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                    flashUploadBinder.doReadCameraThumnail();
                }
                popupWindow.dismiss();
            }
        });
        // Original needs isAllowOriginal; without it the privilege page opens and the popup stays
        // open. With it, quality 100 is set, which onDestroy saves and initData keeps only while
        // the album allows original.
        photoSizeOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CameraService.isAllowOriginal) {
                    redirectUrl("customize", "\u7279\u6743\u4ecb\u7ecd");
                } else {
                    CameraService.isAllowRaw = 0;
                    CameraService.quality = 100;
                    Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:\u539f\u56fe", Toast.LENGTH_SHORT).show();
                    if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                        flashUploadBinder.doReadCameraThumnail();
                    }
                    popupWindow.dismiss();
                }
            }
        });
        // RAW (isAllowRaw 1) and video (isAllowRaw 2) are refused while isSonyA7M3 is set, need
        // their intent permission, and set quality 100 alongside the format.
        photoSizeRaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301");
                } else {
                    if (!CameraService.isAllowUploadRaw) {
                        redirectUrl("customize", "\u7279\u6743\u4ecb\u7ecd");
                    } else {
                        CameraService.isAllowRaw = 1;
                        CameraService.quality = 100;
                        Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:RAW", Toast.LENGTH_SHORT).show();
                        if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                            flashUploadBinder.doReadCameraThumnail();
                        }
                        popupWindow.dismiss();
                    }
                }
            }
        });
        photoSizeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301");
                } else {
                    if (!CameraService.isAllowVideo) {
                        redirectUrl("customize", "\u7279\u6743\u4ecb\u7ecd");
                    } else {
                        CameraService.isAllowRaw = 2;
                        CameraService.quality = 100;
                        Toast.makeText(context, "\u5f53\u524d\u9009\u62e9\u6e05\u6670\u5ea6\u4e3a:\u89c6\u9891", Toast.LENGTH_SHORT).show();
                        if (tempFlag != CameraService.isAllowRaw && flashUploadBinder != null) {
                            flashUploadBinder.doReadCameraThumnail();
                        }
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // Shown 1 px below settingLayout; the dismiss listener hides the shade and refreshes the
        // settings label, so every way of closing the popup updates the label.
        popupWindow.showAsDropDown(settingLayout, 0, 1);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listShade.setVisibility(View.GONE);
                setUploadSettingText();
            }
        });
    }

    /**
     * A type without "http" opens the privilege page on the base URL with source=android; a type
     * containing "http" is used as the URL itself. The callers here pass "customize", so they
     * always get the privilege page.
     */
    private void redirectUrl(String type, String title) {
        Intent intent = new Intent(AlbumFlashUploadOneActivity.this, WebviewActivity.class);
        intent.putExtra("title", title);
        if (!type.contains("http")) {
            intent.putExtra("url", API.getBaseUrlV() + "/privilege?source=android");
        } else {
            intent.putExtra("url", type);
        }
        startActivity(intent);
    }

    /**
     * Opens the filter list. Positions 0 to 3 (all, uploaded, not uploaded, failed) are the values
     * stored in CameraService.currentPhotoChoosed and read by the adapter. Counts in the labels
     * come from photoSum and the service lists as they are when the popup opens.
     */
    private void choosePhotoShow() {
        listShade.setVisibility(View.VISIBLE);
        final int tempChooseId = CameraService.currentPhotoChoosed;
        ListView list = new ListView(AlbumFlashUploadOneActivity.this);
        final PopupWindow popupWindow = new PopupWindow(list, settingLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(settingLayout, 0, 1);
        list.setDividerHeight(1);
        list.setDivider(getResources().getDrawable(R.color.split_line_color));
        // Each item is a map with the single key "itemName", bound by SimpleAdapter to
        // choose_item_text.
        List<Map<String, String>> choosePhotoList = new ArrayList<>();
        Map<String, String> one = new HashMap<>();
        one.put("itemName", "\u5168\u90e8(" + CameraService.photoSum + ")");
        choosePhotoList.add(one);
        Map<String, String> two = new HashMap<>();
        two.put("itemName", "\u5df2\u4e0a\u4f20(" + CameraService.uploadFinishedList.size() + ")");
        choosePhotoList.add(two);
        Map<String, String> three = new HashMap<>();
        three.put("itemName", "\u672a\u4e0a\u4f20(" + CameraService.unUploadList.size() + ")");
        choosePhotoList.add(three);
        Map<String, String> four = new HashMap<>();
        four.put("itemName", "\u5931\u8d25(" + CameraService.uploadFailedList.size() + ")");
        choosePhotoList.add(four);
        SimpleAdapter simpleAdapter = new SimpleAdapter(AlbumFlashUploadOneActivity.this, choosePhotoList,
                R.layout.album_flashupload_choose_list_item, new String[]{"itemName"}, new int[]{R.id.choose_item_text});
        list.setAdapter(simpleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the view already selected only closes the popup. Otherwise both headers
                // are removed first, so at most one is attached: headerView for a non-empty
                // not-uploaded list, failHeaderView for a non-empty failed list, none for the
                // rest.
                if (tempChooseId != position) {
                    if (position == 2 && CameraService.unUploadList.size() > 0) {
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        proxyAdapter.addHeaderView(headerView);
                        photoList.scrollToPosition(0);
                    } else if (position == 2 && CameraService.unUploadList.size() == 0) {
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        ToastUtils.showShort("\u60a8\u6ca1\u6709\u672a\u4e0a\u4f20\u7684\u7167\u7247");
                    } else if (position == 3 && CameraService.uploadFailedList.size() == 0) {
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        ToastUtils.showShort("\u60a8\u6ca1\u6709\u5931\u8d25\u7684\u7167\u7247");
                    } else if (position == 3 && CameraService.uploadFailedList.size() > 0) {
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                        proxyAdapter.addHeaderView(failHeaderView);
                        photoList.scrollToPosition(0);
                    } else {
                        proxyAdapter.removeHeaderView(headerView);
                        proxyAdapter.removeHeaderView(failHeaderView);
                    }
                    CameraService.currentPhotoChoosed = position;
                    // The label is split at "(": an item "X(5)" sets the text to "X" and the count
                    // to "(" + "5)" = "(5)".
                    choosePhototext.setText(choosePhotoList.get(position).get("itemName").split("\\(")[0]);
                    choosePhotoNumtext.setText("(" + choosePhotoList.get(position).get("itemName").split("\\(")[1]);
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
     * Lists the service's storage labels; storageLabelList and storageIdList are parallel, so
     * position p selects both the label and the id.
     */
    private void chooseStorageCard() {
        listShade.setVisibility(View.VISIBLE);
        final int tempStorageId = CameraService.currentStorageId;
        ListView list = new ListView(AlbumFlashUploadOneActivity.this);
        final PopupWindow popupWindow = new PopupWindow(list, settingLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(settingLayout, 0, 1);
        list.setDividerHeight(1);
        list.setDivider(getResources().getDrawable(R.color.split_line_color));
        SimpleAdapter simpleAdapter = new SimpleAdapter(AlbumFlashUploadOneActivity.this, CameraService.storageLabelList,
                R.layout.album_flashupload_choose_list_item, new String[]{"itemName"}, new int[]{R.id.choose_item_text});
        list.setAdapter(simpleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IxvebexUtils.IxvebexLoggerD(TAG, "chooseStorage--->" + CameraService.storageLabelList.get(position) + "///id--->" + CameraService.storageIdList.get(position));
                // currentStorageId is assigned before the comparison; a reread and a new label
                // happen only when the id changed and the binder is connected, otherwise the new
                // id stands without a reread.
                CameraService.currentStorageId = CameraService.storageIdList.get(position);
                if (CameraService.currentStorageId != tempStorageId) {
                    CameraService.currentStorageLabel = CameraService.storageLabelList.get(position).get("itemName");
                    if (flashUploadBinder != null) {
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
     * Rows come from the list matching currentPhotoChoosed: 1 uploadFinishedList (database
     * records, path from CameraService.handleFilePathMap), 2 unUploadList, 3 uploadFailedList, any
     * other value photoFileList. getItemCount uses the same choice, so any list change has to be
     * followed by notifyDataSetChanged.
     */
    class PhotoListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_flashupload_photolist_item, parent, false);
            PhotoListAdapter.MyHolder holder = new PhotoListAdapter.MyHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            PhotoListAdapter.MyHolder holder = (PhotoListAdapter.MyHolder) holder1;
            // Rows are recycled, and the uploaded view can make a row invisible, so every bind
            // first makes it visible again.
            holder.itemView.setVisibility(View.VISIBLE);
            if (CameraService.currentPhotoChoosed == 1) {
                if (position < CameraService.uploadFinishedList.size()) {
                    FlashUploadBeen flashUploadBeen = CameraService.uploadFinishedList.get(position);
                    // In the uploaded view the path comes from the service's handle map, keyed by
                    // the record's handle. A missing path or the "deleted" marker hides the row and
                    // returns before the holder is filled.
                    String path = CameraService.handleFilePathMap.get(flashUploadBeen.getHandle());
                    if (path == null || path.equals("deleted")) {
                        holder.itemView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Every view writes handle, date, name and path into the holder's text fields;
                    // the click handlers read them back from there instead of looking up a
                    // position.
                    Glide.with(context).load(path).placeholder(R.mipmap.loading_default).into(holder.itemPhoto);
                    String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(path).split("~~");
                    handlePosition.put(strs[0], position);
                    holder.itemFilePath.setText(path);
                    holder.itemName.setText(strs[2]);
                    holder.itemPhotoHandle.setText(strs[0]);
                    holder.itemCaptureDate.setText(strs[1]);
                    holder.setItemFormat();
                    // A hide flag of 1 gives the hidden marker, its text chosen by isRetouch (0 or
                    // not), and the button label that sends display 1; anything else gives the
                    // label that sends display 0.
                    if (handlePhotoHide.get(strs[0]) != null && handlePhotoHide.get(strs[0]) == 1) {
                        holder.itemButton.setText("\u663e\u793a");
                        holder.itemHide.setVisibility(View.VISIBLE);
                        if (CameraService.isRetouch == 0) {
                            holder.itemHide.setText("\u5df2\u9690\u85cf");
                        } else {
                            holder.itemHide.setText("\u4fee\u56fe\u4e2d");
                        }
                    } else {
                        holder.itemButton.setText("\u9690\u85cf");
                        holder.itemHide.setVisibility(View.GONE);
                    }
                    // The separate reupload button is offered unless the photo is marked
                    // UPLOADING.
                    if (photoListStateMap.get(strs[0]) != null && photoListStateMap.get(strs[0]) == UPLOADING) {
                        holder.itemReupload.setVisibility(View.GONE);
                    } else {
                        holder.itemReupload.setVisibility(View.VISIBLE);
                    }
                    holder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.itemUploadState.setText("\u5df2\u4e0a\u4f20");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.green));
                }
            } else if (CameraService.currentPhotoChoosed == 2) {
                // Not-uploaded rows always end with the upload label, set after the hide block,
                // and show no reupload button.
                if (position < CameraService.unUploadList.size()) {
                    String itemFile = CameraService.unUploadList.get(position);
                    Glide.with(context).load(itemFile).placeholder(R.mipmap.loading_default).into(holder.itemPhoto);
                    String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                    handlePosition.put(strs[0], position);
                    if (handlePhotoHide.get(strs[0]) != null && handlePhotoHide.get(strs[0]) == 1) {
                        holder.itemButton.setText("\u663e\u793a");
                        holder.itemHide.setVisibility(View.VISIBLE);
                        if (CameraService.isRetouch == 0) {
                            holder.itemHide.setText("\u5df2\u9690\u85cf");
                        } else {
                            holder.itemHide.setText("\u4fee\u56fe\u4e2d");
                        }
                    } else {
                        holder.itemButton.setText("\u9690\u85cf");
                        holder.itemHide.setVisibility(View.GONE);
                    }
                    holder.itemReupload.setVisibility(View.GONE);
                    holder.itemFilePath.setText(itemFile);
                    holder.itemName.setText(strs[2]);
                    holder.itemPhotoHandle.setText(strs[0]);
                    holder.itemCaptureDate.setText(strs[1]);
                    holder.itemButton.setText("\u4e0a\u4f20");
                    holder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.itemUploadState.setText("\u672a\u4e0a\u4f20");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.forbidden_color));
                    holder.setItemFormat();
                }
            } else if (CameraService.currentPhotoChoosed == 3) {
                if (position < CameraService.uploadFailedList.size()) {
                    String filePath = CameraService.uploadFailedList.get(position).getFilePath();
                    // The name is the last "/" segment of the path, e.g. "/a/b/12~~X~~n.jpg" gives
                    // "12~~X~~n.jpg", split into handle, date and name as in the other views.
                    String[] nameStrs = filePath.split("/");
                    String[] strs = nameStrs[nameStrs.length - 1].split("~~");
                    Glide.with(context).load(filePath).placeholder(R.mipmap.loading_default).into(holder.itemPhoto);
                    handlePosition.put(strs[0], position);
                    holder.itemHide.setVisibility(View.GONE);
                    holder.itemButton.setText("\u91cd\u4f20");
                    holder.itemButton.setTextColor(getResources().getColor(R.color.red));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.itemUploadState.setText("\u5931\u8d25");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.red));
                    holder.itemReupload.setVisibility(View.GONE);
                    holder.itemFilePath.setText(filePath);
                    holder.itemName.setText(strs[2]);
                    holder.itemPhotoHandle.setText(strs[0]);
                    holder.itemCaptureDate.setText(strs[1]);
                    holder.setItemFormat();
                }

            } else {
                // The "all" view tests states in order: UPLOADING first; then uploaded, which
                // holds when the map says SUCCESS or isExist finds a finished record with the same
                // handle and date; then UPLOAD_FAILED; otherwise not uploaded.
                String itemFile = photoFileList.get(position);
                Glide.with(context).load(itemFile).placeholder(R.mipmap.loading_default).into(holder.itemPhoto);
                String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                handlePosition.put(strs[0], position);
                holder.itemFilePath.setText(itemFile);
                holder.itemName.setText(strs[2]);
                holder.itemPhotoHandle.setText(strs[0]);
                holder.itemCaptureDate.setText(strs[1]);
                holder.setItemFormat();
                if (photoListStateMap.get(strs[0]) != null && photoListStateMap.get(strs[0]) == UPLOADING) {
                    holder.itemHide.setVisibility(View.GONE);
                    holder.itemButton.setText("\u4e0a\u4f20\u4e2d");
                    holder.itemButton.setTextColor(getResources().getColor(R.color.second_text_color));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.forbidden_color));
                    holder.itemUploadState.setText("\u4e0a\u4f20\u4e2d");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.theme_color_normal));
                    holder.itemReupload.setVisibility(View.GONE);
                } else if (photoListStateMap.get(strs[0]) != null && photoListStateMap.get(strs[0]) == SUCCESS || isExist(strs[0], strs[1])) {
                    if (handlePhotoHide.get(strs[0]) != null && handlePhotoHide.get(strs[0]) == 1) {
                        holder.itemButton.setText("\u663e\u793a");
                        holder.itemHide.setVisibility(View.VISIBLE);
                        if (CameraService.isRetouch == 0) {
                            holder.itemHide.setText("\u5df2\u9690\u85cf");
                        } else {
                            holder.itemHide.setText("\u4fee\u56fe\u4e2d");
                        }
                    } else {
                        holder.itemButton.setText("\u9690\u85cf");
                        holder.itemHide.setVisibility(View.GONE);
                    }
                    holder.itemReupload.setVisibility(View.VISIBLE);
                    holder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.itemUploadState.setText("\u5df2\u4e0a\u4f20");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.green));
                } else if (photoListStateMap.get(strs[0]) != null && photoListStateMap.get(strs[0]) == UPLOAD_FAILED) {
                    holder.itemHide.setVisibility(View.GONE);
                    holder.itemButton.setText("\u91cd\u4f20");
                    holder.itemButton.setTextColor(getResources().getColor(R.color.red));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.itemUploadState.setText("\u5931\u8d25");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.red));
                    holder.itemReupload.setVisibility(View.GONE);
                } else {
                    holder.itemHide.setVisibility(View.GONE);
                    holder.itemReupload.setVisibility(View.GONE);
                    holder.itemButton.setText("\u4e0a\u4f20");
                    holder.itemButton.setTextColor(getResources().getColor(R.color.theme_color_normal));
                    holder.itemButton.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.itemUploadState.setText("\u672a\u4e0a\u4f20");
                    holder.itemUploadState.setBackgroundColor(getResources().getColor(R.color.forbidden_color));
                }
            }
        }

        /**
         * Must agree with the list choice in onBindViewHolder; e.g. currentPhotoChoosed 2 with 7
         * entries in unUploadList gives 7 rows.
         */
        @Override
        public int getItemCount() {
            return CameraService.currentPhotoChoosed == 1 ? CameraService.uploadFinishedList.size() :
                    CameraService.currentPhotoChoosed == 2 ? CameraService.unUploadList.size() :
                            CameraService.currentPhotoChoosed == 3 ? CameraService.uploadFailedList.size() : photoFileList.size();
        }

        /**
         * Holds one row's views. The invisible fields itemFilePath, itemPhotoHandle and
         * itemCaptureDate carry that row's data so the listeners set in the constructor can act on
         * whatever photo was bound last.
         */
        class MyHolder extends RecyclerView.ViewHolder {

            ImageView itemPhoto;
            TextView itemName;
            Button itemButton;
            Button itemReupload;
            TextView itemPhotoHandle;
            TextView itemCaptureDate;
            TextView itemFormat;
            TextView itemUploadState;
            LinearLayout itemLayout;
            TextView itemHide;
            TextView itemFilePath;

            /**
             * Format text follows the current isAllowRaw: 1 gives RAW, 2 gives MP4 with isSony and
             * MOV otherwise, any other value JPG.
             */
            public void setItemFormat() {
                if (CameraService.isAllowRaw == 1) {
                    itemFormat.setText("RAW");
                } else if (CameraService.isAllowRaw == 2) {
                    if (CameraService.isSony) {
                        itemFormat.setText("MP4");
                    } else {
                        itemFormat.setText("MOV");
                    }
                } else {
                    itemFormat.setText("JPG");
                }
            }

            public MyHolder(View itemView) {
                super(itemView);
                itemPhoto = (ImageView) itemView.findViewById(R.id.item_photo);
                itemName = (TextView) itemView.findViewById(R.id.item_name);
                itemButton = (Button) itemView.findViewById(R.id.item_btn);
                itemReupload = (Button) itemView.findViewById(R.id.item_btn_reupload);
                itemPhotoHandle = (TextView) itemView.findViewById(R.id.item_photo_handle);
                itemCaptureDate = (TextView) itemView.findViewById(R.id.item_photo_captureDate);
                itemFormat = (TextView) itemView.findViewById(R.id.item_format);
                itemUploadState = (TextView) itemView.findViewById(R.id.item_upload_state);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
                itemHide = (TextView) itemView.findViewById(R.id.item_hide_view);
                itemFilePath = (TextView) itemView.findViewById(R.id.item_photo_filepath);
                // Big photos are offered only in JPG mode without isSonyA7M3. The tap snapshots
                // photoFileList and locates this row's path in it; a path not found gives -1 and
                // nothing is requested. Otherwise the service loads the photo by handle, and the
                // dialog opens later in onReadBigPhoto.
                itemPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CameraService.isAllowRaw != 0) {
                            ToastUtils.showShort("\u6682\u4e0d\u652f\u6301RAW\u683c\u5f0f\u548c\u89c6\u9891\u7684\u67e5\u770b\u5927\u56fe\u529f\u80fd");
                        } else if (CameraService.isSonyA7M3) {
                            ToastUtils.showShort("\u6682\u4e0d\u652f\u6301\u7d22\u5c3c\u67e5\u770b\u5927\u56fe\u7684\u529f\u80fd");
                        } else {
                            tempFileList.clear();
                            tempFileList.addAll(photoFileList);
                            currentPosition = tempFileList.indexOf(itemFilePath.getText().toString());
                            if (flashUploadBinder != null && currentPosition >= 0) {
                                flashUploadBinder.loadBigPhoto(Integer.parseInt(itemPhotoHandle.getText().toString()));
                            }
                        }
                    }
                });

                // The action follows the button's current label: the uploading label does nothing;
                // the label shown for visible uploaded photos calls hideImageSubmit with display
                // 0; the label shown for hidden ones uses display 1; any other label (upload or
                // retry) queues the photo. Hide and show need a photo id in handlePhotoId.
                itemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemButton.getText().toString().equals("\u4e0a\u4f20\u4e2d")) {
                            int handle = Integer.parseInt(itemPhotoHandle.getText().toString());
                            if (itemButton.getText().toString().equals("\u9690\u85cf")) {
                                if (handlePhotoId.containsKey(handle + "")) {
                                    // A new MyHolder over the same itemView finds the same child
                                    // views, so hideImageSubmit updates this row's views directly
                                    // when the request succeeds.
                                    hideImageSubmit(handlePhotoId.get(handle + ""), 0, new MyHolder(itemView), itemCaptureDate.getText().toString(), handle);
                                } else {
                                    ToastUtils.showShort("\u9690\u85cf\u5931\u8d25");
                                }
                            } else if (itemButton.getText().toString().equals("\u663e\u793a")) {
                                if (handlePhotoId.containsKey(handle + "")) {
                                    hideImageSubmit(handlePhotoId.get(handle + ""), 1, new MyHolder(itemView), itemCaptureDate.getText().toString(), handle);
                                } else {
                                    ToastUtils.showShort("\u663e\u793a\u5931\u8d25");
                                }
                            } else {
                                // Queueing from a row is refused while isSonyA7M3 is set.
                                if (CameraService.isSonyA7M3) {
                                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301\u70b9\u51fb\u4e0a\u4f20");
                                    return;
                                }
                                // The stale progress entry is removed before the photo is queued
                                // again.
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
                                // Removes the first not-uploaded file with the same handle and
                                // date; the loop breaks right after the removal, so the shifted
                                // indexes are never used.
                                for (int i = 0; i < CameraService.unUploadList.size(); i++) {
                                    String itemFile = CameraService.unUploadList.get(i);
                                    String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                                    if (strs[0].equals(handle + "") && strs[1].equals(itemCaptureDate.getText().toString())) {
                                        CameraService.unUploadList.remove(i);
                                        break;
                                    }
                                }
                                // The label is read before notifyDataSetChanged rebinds the row,
                                // so it still shows the label the row had when clicked; only the
                                // retry label used by failed rows also drops the entry from
                                // uploadFailedList and reports the new count.
                                if (itemButton.getText().toString().equals("\u91cd\u4f20")) {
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
                                    choosePhototext.setText("\u672a\u4e0a\u4f20");
                                }
                            }
                        }
                    }
                });
                // Re-uploads a photo already uploaded: refused while isSonyA7M3 is set; otherwise
                // finished records with this handle are dropped from uploadFinishedList and the
                // photo is queued again as UPLOADING.
                itemReupload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CameraService.isSonyA7M3) {
                            ToastUtils.showShort("\u4f7f\u7528\u7d22\u5c3c\u76f8\u673a\u65f6\uff0c\u5931\u8d25\u7167\u7247\u4f1a\u81ea\u52a8\u91cd\u4f20\uff0c\u4e0d\u652f\u6301\u624b\u52a8\u70b9\u51fb");
                        } else {
                            int handle = Integer.parseInt(itemPhotoHandle.getText().toString());
                            for (FlashUploadBeen flashUploadBeen : CameraService.uploadFinishedList) {
                                if ((flashUploadBeen.getHandle() + "").equals(handle + "")) {
                                    Log.d(TAG, "Upload: \u91cd\u4f20\u68c0\u6d4b\u5230\u91cd\u590d\u4e86\uff0c\u5220\u6389\u8fd9\u4e2a\u6570\u636e");
                                    CameraService.uploadFinishedList.remove(flashUploadBeen);
                                }
                            }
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
                            if (CameraService.currentPhotoChoosed == 1) {
                                choosePhotoNumtext.setText("(" + CameraService.uploadFinishedList.size() + ")");
                                choosePhototext.setText("\u5df2\u4e0a\u4f20");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * While this screen is in front the floating ball stays hidden; onStop shows it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (flashUploadBinder != null) {
            flashUploadBinder.setBallVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        if (flashUploadBinder != null) {
            // isBallVisible defaults to 1, so the ball returns unless the preference was set to
            // something else.
            int visible = mySharedPrefences.getInt("isBallVisible", 1);
            if (visible == 1) {
                flashUploadBinder.setBallVisibility(View.VISIBLE);
            }
        }
        super.onStop();
    }

    /**
     * Updates the loading counter only while the dialog is open; e.g. current 3 and total 40 show
     * "3/40", and a counter hidden by state 102 is made visible on the first event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCameraProgressEvent(ReadThumnailProgressEvent event) {
        int current = event.getCurrent();
        int total = event.getTotal();
        if (loadingDialog.isShowing()) {
            if (dialogText.getVisibility() == View.GONE) {
                dialogText.setVisibility(View.VISIBLE);
            }
            dialogText.setText(current + "/" + total);
            dialogUpText.setText("\u6570\u636e\u8bfb\u53d6\u4e2d");
        }
    }

    /**
     * Opens the full-screen viewer for tempFileList[currentPosition]; called from onReadBigPhoto
     * once the service reports the big photo ready. The pager has three pages with the image on
     * the middle one; swiping to either side moves currentPosition, asks the service for the
     * neighbour and closes this dialog, and the next onReadBigPhoto opens a new one.
     */
    private void showBigPhoto() {
        // Guards against an index past the snapshot, which would throw in tempFileList.get below.
        if (currentPosition >= tempFileList.size()) {
            ToastUtils.showShort("\u67e5\u770b\u5927\u56fe\u51fa\u9519 : list size\u8fc7\u5927");
            return;
        }
        // A dialog already showing wins; a second ready event while it is open is ignored.
        if (lookBigPhotoDialog != null && lookBigPhotoDialog.isShowing()) {
            return;
        }
        lookBigPhotoBackground.setVisibility(View.VISIBLE);
        lookBigPhotoDialog = new Dialog(context, R.style.Theme_FullScreenDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.flash_photo_detail, null);
        TextView close = (TextView) dialogView.findViewById(R.id.close);
        uploadPhoto = (TextView) dialogView.findViewById(R.id.upload_photo);
        close.setTypeface(iconfont);
        ProgressBar loadProgress = (ProgressBar) dialogView.findViewById(R.id.loading_progress);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookBigPhotoBackground.setVisibility(View.GONE);
                lookBigPhotoDialog.cancel();
            }
        });
        // Handle, date and name of the photo on screen, captured here for the upload button's
        // listener.
        final String file = tempFileList.get(currentPosition);
        final String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(file).split("~~");
        final int handle = Integer.parseInt(strs[0]);
        // Works like the row button: the retry label drops the matching finished record (same
        // handle and date) and requeues; the upload label queues and removes the photo from
        // unUploadList. Both then set the uploading label, so further taps do nothing until a
        // state-0 or -107 event sets the retry label again.
        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraService.isSonyA7M3) {
                    ToastUtils.showShort("\u7d22\u5c3c\u76f8\u673a\u6682\u4e0d\u652f\u6301\u70b9\u51fb\u4e0a\u4f20");
                } else {
                    if (!uploadPhoto.getText().toString().equals("\u4e0a\u4f20\u4e2d")) {
                        if (uploadPhoto.getText().toString().equals("\u91cd\u4f20")) {
                            for (int i = 0; i < CameraService.uploadFinishedList.size(); i++) {
                                FlashUploadBeen flashUploadBeen = CameraService.uploadFinishedList.get(i);
                                if (("" + flashUploadBeen.getHandle()).equals("" + handle) && flashUploadBeen.getCaptureDate().equals(strs[1])) {
                                    CameraService.uploadFinishedList.remove(i);
                                    break;
                                }
                            }
                            UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
                            uploadPhotoInfoBeen.setHandle(handle + "");
                            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(handle));
                            uploadPhotoInfoBeen.setFileName(strs[2]);
                            uploadPhotoInfoBeen.setFilePath(file);
                            uploadPhotoInfoBeen.setActId(CameraService.actId);
                            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
                            uploadPhotoInfoBeen.setCaptureDate(strs[1]);
                            photoListStateMap.put(handle + "", UPLOADING);
                            CameraService.addCurrentUploadList(uploadPhotoInfoBeen);
                            CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                            CameraService.handleCaptureDateMap.put(handle, strs[1]);
                            photoListAdapter.notifyDataSetChanged();
                            if (CameraService.currentPhotoChoosed == 1) {
                                choosePhotoNumtext.setText("(" + CameraService.uploadFinishedList.size() + ")");
                                choosePhototext.setText("\u5df2\u4e0a\u4f20");
                            }
                        }
                        if (uploadPhoto.getText().toString().equals("\u4e0a\u4f20")) {
                            UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
                            uploadPhotoInfoBeen.setHandle(handle + "");
                            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(handle));
                            uploadPhotoInfoBeen.setFileName(strs[2]);
                            uploadPhotoInfoBeen.setFilePath(file);
                            uploadPhotoInfoBeen.setActId(CameraService.actId);
                            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
                            uploadPhotoInfoBeen.setCaptureDate(strs[1]);
                            photoListStateMap.put(handle + "", UPLOADING);
                            CameraService.addCurrentUploadList(uploadPhotoInfoBeen);
                            CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
                            CameraService.handleCaptureDateMap.put(handle, strs[1]);
                            for (int i = 0; i < CameraService.unUploadList.size(); i++) {
                                String itemFile = CameraService.unUploadList.get(i);
                                String[] itemStrs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                                if (itemStrs[0].equals(handle + "") && itemStrs[1].equals(strs[1])) {
                                    CameraService.unUploadList.remove(i);
                                    break;
                                }
                            }
                            photoListAdapter.notifyDataSetChanged();
                            if (CameraService.currentPhotoChoosed == 2) {
                                choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
                                choosePhototext.setText("\u672a\u4e0a\u4f20");
                            }
                        }
                        uploadPhoto.setText("\u4e0a\u4f20\u4e2d");
                        uploadPhoto.setBackgroundColor(Color.parseColor("#809ea7b3"));
                    }
                }
            }
        });
        // Initial label: the retry label when the map says SUCCESS or isExist finds a finished
        // record, the uploading label when the map says UPLOADING, otherwise the upload label.
        if (photoListStateMap != null && photoListStateMap.get(strs[0]) != null && photoListStateMap.get(strs[0]) == SUCCESS || isExist(strs[0], strs[1])) {
            uploadPhoto.setText("\u91cd\u4f20");
            uploadPhoto.setBackgroundColor(Color.parseColor("#802998ff"));
        } else if (photoListStateMap != null && photoListStateMap.get(strs[0]) != null && photoListStateMap.get(strs[0]) == UPLOADING) {
            uploadPhoto.setText("\u4e0a\u4f20\u4e2d");
            uploadPhoto.setBackgroundColor(Color.parseColor("#809ea7b3"));
        } else {
            uploadPhoto.setText("\u4e0a\u4f20");
            uploadPhoto.setBackgroundColor(Color.parseColor("#802998ff"));
        }
        ViewPager viewPager = (ViewPager) dialogView.findViewById(R.id.view_pager);
        // Only page 1 loads and adds an image; pages 0 and 2 exist so that a swipe can select
        // them.
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MatrixImageView flashBigImageView = new MatrixImageView(context);
                if (position == 1) {
                    // Every photo is loaded from the same fixed path, so both memory and disk
                    // caches are skipped to make Glide read the file afresh each time instead of
                    // showing the previous image. Both listener callbacks hide the progress bar
                    // and return false, leaving Glide to handle the result.
                    Glide.with(context).load(IxvebexFilePath.FLASH_DOWNLAOD_PAHT + "bigPhoto")
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            loadProgress.setVisibility(View.GONE);
                            ToastUtils.showShort("\u52a0\u8f7d\u5931\u8d25");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            loadProgress.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(flashBigImageView);
                    container.addView(flashBigImageView);
                }
                return flashBigImageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Starting on the middle page lets a swipe in either direction select page 0 or page 2.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page 0 steps back and page 2 steps forward, e.g. currentPosition 4 of 10 becomes 3
            // or 5. At either end only a toast appears and the dialog stays on the side page; when
            // the binder is null, currentPosition still moves but nothing loads.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (currentPosition > 0) {
                        currentPosition--;
                        if (flashUploadBinder != null) {
                            String itemFile = tempFileList.get(currentPosition);
                            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                            flashUploadBinder.loadBigPhoto(Integer.parseInt(strs[0]));
                            lookBigPhotoDialog.cancel();
                        }
                    } else {
                        ToastUtils.showShort("\u770b\u5b8c\u4e86");
                    }
                } else if (position == 2) {
                    if (currentPosition < tempFileList.size() - 1) {
                        currentPosition++;
                        if (flashUploadBinder != null) {
                            String itemFile = tempFileList.get(currentPosition);
                            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                            flashUploadBinder.loadBigPhoto(Integer.parseInt(strs[0]));
                            lookBigPhotoDialog.cancel();
                        }
                    } else {
                        ToastUtils.showShort("\u770b\u5b8c\u4e86");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        lookBigPhotoDialog.setContentView(dialogView);
        // Back (first press only) hides the dimmed background and cancels the dialog; other keys
        // are passed on.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    lookBigPhotoBackground.setVisibility(View.GONE);
                    dialog.cancel();
                    return true;
                } else {
                    return false;
                }
            }
        };
        lookBigPhotoDialog.setOnKeyListener(keyListener);
        // Not shown once the activity is finishing or destroyed, since the photo can arrive after
        // the user has left.
        if (!isFinishing() && !isDestroyed()) {
            lookBigPhotoDialog.show();
        }
    }

    /**
     * A handle of 0 or a null path means loading failed and only shows a toast; otherwise the
     * viewer opens for currentPosition, not for the handle in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadBigPhoto(ReadBigPhotoEvent event) {
        int handle = event.getHandle();
        String filePath = event.getFilePath();
        event.getOrientation();
        if (handle != 0 && filePath != null) {
            showBigPhoto();
        } else {
            ToastUtils.showShort("\u52a0\u8f7d\u5927\u56fe\u51fa\u9519\uff0c\u76f8\u673a\u53ef\u80fd\u5df2\u65ad\u5f00\u8fde\u63a5");
        }
    }

    /**
     * In rating mode, queues the photo for a rated handle if its path is known, it is not flagged
     * deleted, and it is neither uploaded nor uploading, then removes it from unUploadList. Any
     * other mode ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRatingUpload(RatingEvent event) {
        int handle = event.getHandle();
        IxvebexUtils.IxvebexLoggerD("CameraService", "onRatingUpload --> " + handle);
        if (CameraService.uploadMode == 2 && CameraService.handleFilePathMap.get(handle) != null && !CameraService.handleFilePathMap.get(handle).equals("")) {
            String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(CameraService.handleFilePathMap.get(handle)).split("~~");
            // A deleted file carries a fourth "~~" part, e.g. "12~~X~~a.jpg~~deleted", and is
            // refused with a toast.
            if (strs.length > 3 && strs[3].equals("deleted")) {
                ToastUtils.showShort("\u7167\u7247\u5df2\u5220\u9664");
                return;
            }
            // Handles already SUCCESS return silently; UPLOADING ones return with a toast.
            if (photoListStateMap.get("" + handle) != null && photoListStateMap.get("" + handle) == SUCCESS) {
                return;
            }
            if (photoListStateMap.get("" + handle) != null && photoListStateMap.get("" + handle) == UPLOADING) {
                ToastUtils.showShort("\u7167\u7247\u6b63\u5728\u4e0a\u4f20");
                return;
            }
            UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
            uploadPhotoInfoBeen.setHandle(handle + "");
            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(handle));
            uploadPhotoInfoBeen.setFileName(strs[2]);
            uploadPhotoInfoBeen.setFilePath(CameraService.handleFilePathMap.get(handle));
            uploadPhotoInfoBeen.setOriginalSize(CameraService.handleOriginalSizeMap.get(handle));
            uploadPhotoInfoBeen.setActId(CameraService.actId);
            uploadPhotoInfoBeen.setSepId(CameraService.sepId);
            uploadPhotoInfoBeen.setCaptureDate(strs[1]);
            photoListStateMap.put(handle + "", UPLOADING);
            CameraService.addCurrentUploadList(uploadPhotoInfoBeen);
            CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
            CameraService.handleCaptureDateMap.put(handle, strs[1]);

            // The first not-uploaded file with the same handle and capture date is removed, then
            // the loop stops.
            for (int i = 0; i < CameraService.unUploadList.size(); i++) {
                String itemFile = CameraService.unUploadList.get(i);
                String[] strsTwo = com.blankj.utilcode.util.FileUtils.getFileName(itemFile).split("~~");
                if (strsTwo[0].equals(handle + "") && strsTwo[1].equals(strs[1])) {
                    CameraService.unUploadList.remove(i);
                    break;
                }
            }

            photoListAdapter.notifyDataSetChanged();
            if (CameraService.currentPhotoChoosed == 2) {
                choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
                choosePhototext.setText("\u672a\u4e0a\u4f20");
            }
        }
    }

    /**
     * A new photo from the isSony path: the thumbnail goes to the front of photoFileList and the
     * photo is queued whatever uploadMode is. The entry's file path is the thumbnail and its
     * big-file path the full file; the capture date is left empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSonyPhotoAdd(SonyHasPhotoEvent event) {
        String filePath = event.getFilePath();
        IxvebexUtils.IxvebexLoggerD("SonyInfo", "onSonyPhotoAdd --> " + filePath);
        IxvebexUtils.IxvebexLoggerD(TAG, "\u6709\u65b0\u7167\u7247\u8fdb\u6765\u5566");
        // Only the full-file path is tested; the thumbnail path used below is taken from the event
        // as is.
        if (filePath == null) {
            ToastUtils.showShort("\u7167\u7247\u4e0b\u8f7d\u5931\u8d25: filePath\u4e3a\u7a7a");
            return;
        }
        photoFileList.add(0, event.getTumbPath());
        photoListAdapter.notifyDataSetChanged();
        CameraService.photoSum++;
        photoSumText.setText("/" + CameraService.photoSum);
        if (CameraService.currentPhotoChoosed == 0) {
            choosePhotoNumtext.setText("(" + CameraService.photoSum + ")");
            choosePhototext.setText("\u5168\u90e8");
        } else if (CameraService.currentPhotoChoosed == 2) {
            choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
            choosePhototext.setText("\u672a\u4e0a\u4f20");
        }
        tipLayout.setVisibility(View.GONE);
        UploadPhotoInfoBeen uploadPhotoInfoBeen = new UploadPhotoInfoBeen();
        uploadPhotoInfoBeen.setHandle(event.getHandle() + "");
        uploadPhotoInfoBeen.setOriginalSize((int) event.getOriginalSize());
        uploadPhotoInfoBeen.setFileName(event.getFileName());
        uploadPhotoInfoBeen.setFilePath(event.getTumbPath());
        uploadPhotoInfoBeen.setBigFilePath(event.getFilePath());
        uploadPhotoInfoBeen.setActId(CameraService.actId);
        uploadPhotoInfoBeen.setSepId(CameraService.sepId);
        uploadPhotoInfoBeen.setCaptureDate("");
        photoListStateMap.put(event.getHandle() + "", UPLOADING);
        if (CameraService.addCurrentUploadList(uploadPhotoInfoBeen)) {
            CameraService.addDownloadQueue(1, uploadPhotoInfoBeen);
            CameraService.notifyUploadChanged(0, 105, 0, false, 0);
        }
    }

    /**
     * Sends the hide (display 0) or show (display 1) request for one uploaded photo and, on
     * success, records the new state locally. The URL is signed over photoId, display, the current
     * time in milliseconds and the stored token; the same two parameters also go in the POST body.
     */
    private void hideImageSubmit(final int photoId, final int display, final PhotoListAdapter.MyHolder myHolder, final String captureDate, final int handle) {
        if (!loadingDialog.isShowing()) {
            dialogText.setVisibility(View.GONE);
            loadingDialog.show();
        }
        SignUtil signUtil = new SignUtil();
        String url = signUtil.getSignedUrl(API.HIDEIMAGE, new String[]{"photoId", "display"}, new Object[]{photoId, display}, TimeUtils.getNowMills() + "", mySharedPrefences.getString("token", "null"));
        Map<String, String> map = new HashMap<>();
        map.put("photoId", String.valueOf(photoId));
        map.put("display", String.valueOf(display));
        NetWorkUtils.getInstance().post(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (loadingDialog.isShowing()) {
                    dialogText.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                }
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");
                    // errorCode 0 or 8 counts as success; any other code shows the server message
                    // and the code, and nothing local changes.
                    if (errorCode == 0 || errorCode == 8) {
                        if (display == 0) {
                            FlashUploadBeen flashUploadBeen = new FlashUploadBeen();
                            flashUploadBeen.setHide(true);
                            flashUploadBeen.setPhotoId(photoId);
                            flashUploadBeen.setActId(CameraService.actId);
                            flashUploadBeen.setSepId(CameraService.sepId);
                            flashUploadBeen.setCaptureDate(captureDate);
                            flashUploadBeen.setHandle(handle);
                            // The record is replaced rather than updated: every row with this
                            // photoId is deleted, then a new one built from the arguments is
                            // saved. Views and handlePhotoHide change only when the save returns
                            // true.
                            DataSupport.deleteAll(FlashUploadBeen.class, "photoId = ?", photoId + "");
                            if (flashUploadBeen.save()) {
                                Log.d(TAG, "\u663e\u793a\u72b6\u6001\u66f4\u65b0\u6210\u529f-->" + flashUploadBeen.toString());
                                if (myHolder != null) {
                                    myHolder.itemHide.setVisibility(View.VISIBLE);
                                    if (CameraService.isRetouch == 0) {
                                        myHolder.itemHide.setText("\u5df2\u9690\u85cf");
                                    } else {
                                        myHolder.itemHide.setText("\u4fee\u56fe\u4e2d");
                                    }
                                    myHolder.itemButton.setText("\u663e\u793a");
                                }
                                handlePhotoHide.put(handle + "", 1);
                            }
                        } else if (display == 1) {
                            FlashUploadBeen flashUploadBeen = new FlashUploadBeen();
                            flashUploadBeen.setHide(false);
                            flashUploadBeen.setPhotoId(photoId);
                            flashUploadBeen.setActId(CameraService.actId);
                            flashUploadBeen.setSepId(CameraService.sepId);
                            flashUploadBeen.setCaptureDate(captureDate);
                            flashUploadBeen.setHandle(handle);
                            DataSupport.deleteAll(FlashUploadBeen.class, "photoId = ?", photoId + "");
                            if (flashUploadBeen.save()) {
                                Log.d(TAG, "\u663e\u793a\u72b6\u6001\u66f4\u65b0\u6210\u529f-->" + flashUploadBeen.toString());
                                if (myHolder != null) {
                                    myHolder.itemHide.setVisibility(View.GONE);
                                    myHolder.itemButton.setText("\u9690\u85cf");
                                }
                                handlePhotoHide.put(handle + "", 0);
                            }
                        }
                    } else {
                        ToastUtils.showShort(msg + ":" + errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("\u7f51\u7edc\u9519\u8bef:" + IxvebexErrorCode.JSON_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP response arrived; the catch
                // keeps statusCode empty in that case so the toast still shows.
                String statusCode = "";
                try {
                    statusCode = error.networkResponse.statusCode + "";
                } catch (Exception e) {

                }
                ToastUtils.showShort("\u7f51\u7edc\u4e0d\u4f73" + statusCode);
                if (loadingDialog.isShowing()) {
                    dialogText.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * True when uploadFinishedList holds a record with the same handle, compared as text, and the
     * same capture date; a record without a capture date never matches.
     */
    private boolean isExist(String handle, String captureDate) {
        boolean isExist = false;
        for (FlashUploadBeen flashUploadBeen : CameraService.uploadFinishedList) {
            if ((flashUploadBeen.getHandle() + "") != null && (flashUploadBeen.getHandle() + "").equals(handle) && flashUploadBeen.getCaptureDate() != null && flashUploadBeen.getCaptureDate().equals(captureDate)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Failed count pushed by the service, e.g. after notifyUploadFailedChanged in
     * uploadAllFailPhoto or a row retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadFailedChange(UploadFailedEvent event) {
        photoFailureSum.setText("" + event.getSum());
    }

    /**
     * Speed text comes preformatted from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadSpeedChange(UploadSpeedEvent event) {
        networkSpeedText.setText(event.getSpeed());
    }

    /**
     * Holds the photoId value carried by a state-106 progress event; compared with 10 at the end
     * of onFlashUploadProgress.
     */
    int failCount = 0;

    /**
     * Applies one upload progress event. Everything is ignored while CameraService.cleanning is
     * set. State 107 marks UPLOADING and returns before progress is stored; every other state
     * stores its progress in handleProgressMap. State 0 is a finished upload, -107 is also shown
     * as uploaded, and -105 drops the state so the row reverts to not uploaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadProgress(UploadProgressEvent event) {
        int handle = event.getHandle();
        int state = event.getState();
        int progress = event.getProgress();
        boolean isHide = event.isHide();
        int photoId = event.getPhotoId();
        IxvebexUtils.IxvebexLoggerD(TAG, "handle-->" + handle + "///state-->" + state + "///progress-->" + progress + "///photoId--->" + photoId);
        if(CameraService.cleanning){
            return;
        }
        if (state == 107) {
            photoListStateMap.put(handle + "", UPLOADING);
            photoListAdapter.notifyDataSetChanged();
            return;
        }
        CameraService.handleProgressMap.put(handle + "", progress);
        if (state == 106) {
            failCount = photoId;
        }
        // firstFlashUpload is stored as 1 the first time, so the first-upload overlay appears once
        // for this preferences file.
        if (mySharedPrefences.getInt("firstFlashUpload", 0) == 0) {
            firstUpload.setVisibility(View.VISIBLE);
            editor.putInt("firstFlashUpload", 1);
            editor.commit();
        }
        // Success records the state, the server photo id and the hide flag, which the hide/show
        // button needs, and refreshes the counts; the success total comes from uploadFinishedList
        // as kept by the service.
        if (state == 0 && !CameraService.cleanning) {
            photoListStateMap.put(handle + "", SUCCESS);
            handlePhotoId.put(handle + "", photoId);
            handlePhotoHide.put(handle + "", isHide ? 1 : 0);
            photoListAdapter.notifyDataSetChanged();
            if (CameraService.currentPhotoChoosed == 1) {
                choosePhotoNumtext.setText("(" + CameraService.uploadFinishedList.size() + ")");
                choosePhototext.setText("\u5df2\u4e0a\u4f20");
            }

            photoSuccessSum.setText("" + CameraService.uploadFinishedList.size());
            // When the viewer is open on this same handle, its button switches to the retry label
            // at once instead of waiting for the dialog to be reopened.
            if (lookBigPhotoDialog != null && lookBigPhotoDialog.isShowing() && tempFileList != null && tempFileList.size() > currentPosition) {
                String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(tempFileList.get(currentPosition)).split("~~");
                if ((handle + "").equals(strs[0])) {
                    uploadPhoto.setText("\u91cd\u4f20");
                    uploadPhoto.setBackgroundColor(Color.parseColor("#802998ff"));
                }
            }
        } else if (state == -107) {
            // Also shown as uploaded, and the open viewer is updated as for state 0; no photo id
            // is stored, so the hide/show button for this row reports failure.
            IxvebexUtils.IxvebexLoggerD(TAG, "OneActivity UPLOAD_REPEAT");
            photoListStateMap.put(handle + "", SUCCESS);
            photoListAdapter.notifyDataSetChanged();
            if (lookBigPhotoDialog != null && lookBigPhotoDialog.isShowing() && tempFileList != null && tempFileList.size() > currentPosition) {
                String[] strs = com.blankj.utilcode.util.FileUtils.getFileName(tempFileList.get(currentPosition)).split("~~");
                if ((handle + "").equals(strs[0])) {
                    uploadPhoto.setText("\u91cd\u4f20");
                    uploadPhoto.setBackgroundColor(Color.parseColor("#802998ff"));
                }
            }
        } else if (state == -105) {
            // The state entry is removed, so the row falls back to not uploaded on the next bind.
            IxvebexUtils.IxvebexLoggerD(TAG, "\u7528\u6237\u653e\u5f03\u4e0a\u4f20\u89c6\u9891");
            photoListStateMap.remove(handle + "");
            photoListAdapter.notifyDataSetChanged();
            if (CameraService.currentPhotoChoosed == 2) {
                choosePhotoNumtext.setText("(" + CameraService.unUploadList.size() + ")");
            }
        }
        // A photo is marked UPLOAD_FAILED only when failCount is above 10, for example 11.
        // failCount is set on state 106 (handle 0) and reset once a later event has marked its
        // photo, so the photos after it are not marked too.
        if (state != 103 && state != 0 && state != 2 && failCount > 10) {
            // The failed count is refreshed only when the filter label currently shows the
            // failed-view text, as set by choosePhotoShow position 3 or uploadAllFailPhoto.
            photoListStateMap.put(handle + "", UPLOAD_FAILED);
            if (choosePhototext.getText().toString().equals("\u5931\u8d25"))
                choosePhotoNumtext.setText("(" + CameraService.uploadFailedList.size() + ")");
            photoListAdapter.notifyDataSetChanged();
            if (state != 106) {
                failCount = 0;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChange(CameraStateEvent event) {
        setTopBarState(event.getState(), event.getUsbState());
    }

    /**
     * state 1 is connected and turns both status texts green; any other state shows one of two
     * texts chosen by usbState being 0 or not, in the danger colour.
     */
    private void setTopBarState(int state, int usbState) {
        if (state == 1) {
            cameraStateText.setText("\u5df2\u8fde\u63a5");
            cameraStateText.setTextColor(getResources().getColor(R.color.green));
            networkSpeedText.setTextColor(getResources().getColor(R.color.green));
        } else {
            if (usbState == 0) {
                cameraStateText.setText("\u7ebf\u672a\u63d2\u597d");
            } else {
                cameraStateText.setText("USB\u5df2\u8fde\u63a5\uff0c\u95ea\u4f20\u672a\u8fde\u63a5");
            }
            cameraStateText.setTextColor(getResources().getColor(R.color.dangerous_color));
            networkSpeedText.setTextColor(getResources().getColor(R.color.dangerous_color));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryChange(BatteryEvent event) {
        batteryText.setText(event.getCurrentBattery());
    }

    /**
     * Tears down in order: events and service binding first, so no handler runs while the shared
     * fields are reset. Quality and mode are saved for initData, then card lists, storage id 0,
     * photoSum 0, the "all" view, JPG format and the finished and unuploaded lists are reset.
     * uploadFailedList and currentUploadList are kept, so failures and running uploads appear
     * again on the next open.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        if(flashUploadBinder != null){
            flashUploadBinder.setInPhotoList(false);
        }
        photoListStateMap.clear();
        // editor is null when initData finished the activity early, so nothing is saved then.
        if (editor != null) {
            editor.putInt("flashQuality", CameraService.quality);
            editor.putInt("flashUploadMode", CameraService.uploadMode);
            editor.commit();
        }
        CameraService.isReadingThumbnail = false;
        CameraService.storageIdList.clear();
        CameraService.storageLabelList.clear();
        CameraService.currentStorageId = 0;
        CameraService.currentStorageLabel = "";
        CameraService.photoSum = 0;
        CameraService.currentPhotoChoosed = 0;
        CameraService.isAllowRaw = 0;
        CameraService.uploadFinishedList.clear();
        CameraService.unUploadList.clear();
        super.onDestroy();
    }

    /**
     * Public with a single View parameter, the signature an android:onClick attribute in a layout
     * requires.
     */
    public void callIxvebexService(View view) {
        callPhone();
    }

    /**
     * From API 23 on, a call without CALL_PHONE granted only requests the permission; the dial
     * intent starts on a later call once it is granted. Below 23 the permission is granted at
     * install, so the call starts at once.
     */
    private void callPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "0000-00000000");
                intent.setData(data);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "0000-00000000");
            intent.setData(data);
            startActivity(intent);
        }
    }
}
