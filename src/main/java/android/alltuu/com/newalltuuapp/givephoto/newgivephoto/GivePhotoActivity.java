/*
 * Runs a delivery screen that finds the photos an album still owes, pulls their originals off a
 * USB-connected camera and uploads them. A signed server request fetches the pending list, and the
 * bound CameraService reads the camera's thumbnails. Thumbnail file names are matched against the
 * list, and a polling thread downloads the matched handles one at a time; results arrive as
 * EventBus events on the main thread. A download is kept only when its EXIF capture time equals
 * the server timestamp, then a second polling thread uploads it and re-queues any failures. The
 * step field records the phase, so a camera reconnect resumes the right one.
 */
package android.alltuu.com.newalltuuapp.givephoto.newgivephoto;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.common.view.RoundProgressBar;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.event.CameraStateEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadBigPhotoEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumbnailEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumnailProgressEvent;
import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.givephoto.upload.AlbumGivePhotoUploadClient;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.alltuu.com.newalltuuapp.uploadutils.IAlbumPhotoUploadListener;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import android.alltuu.com.newalltuuapp.common.utils.FileUtils;
import android.alltuu.com.newalltuuapp.uploadutils.OSSKeyFactory;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phases run request, compare, download, upload. Downloads and uploads each run on their own
 * background loop thread. The three queues below are concurrent because those threads and the main
 * thread both read and change them.
 */
public class GivePhotoActivity extends Activity implements IAlbumPhotoUploadListener {

    private TextView mTitleLeft, mTitleCnter;
    String TAG="GivePhotoActivity";
    TextView topText;
    TextView stateText;
    TextView cameraTipText;
    TextView givePhotoInfo;
    TextView givePhotoSucceed;
    TextView givePhotoFailed;
    RoundProgressBar progressBar;
    String albumId;
    /**
     * Paths of thumbnail files listed from the service's thumbnail folder. Each name is expected
     * to hold at least three "~~"-separated parts, with the handle first and the photo name third.
     */
    List<String> fileList;
    /**
     * Pending photos from the server, in response order. comparePhotos queues the ones whose names
     * appear on the camera.
     */
    List<GivePhotoInfoBeen> givePhotoInfoBeenList;
    /**
     * 需要对比的操作句柄列表
     */
    Queue<GivePhotoInfoBeen> needCompareHandleList=new ConcurrentLinkedQueue<>();
    /**
     * 需要上传的项目list
     */
    Queue<UploadPhotoInfoBeen> needUploadList=new ConcurrentLinkedQueue<>();
    /**
     * 需要重传列表
     */
    Queue<UploadPhotoInfoBeen> needReUploadList=new ConcurrentLinkedQueue<>();
    /**
     * Counts taken from the server response. The header shows unGiveSum minus uploadSum as the
     * number still owed.
     */
    int giveSum,unGiveSum;
    /**
     * 当前已下载了几个文件
     */
    int downloadCount=0;
    /**
     * 当前已上传了几个文件
     */
    int uploadSum=0;
    /**
     * 需要对于匹配的总数
     */
    int needCompareSize=0;
    /**
     * 当前状态
     */
    int step=0;
    /**
     * Phase codes for step, which is 0 until the server answers. Only onReadThumbnailEvent relies
     * on their numeric order (step below STEP_COMPARE). Every other use compares for equality, and
     * DOWNLOAD is 3 with UPLOAD 4 despite the declaration order.
     */
    int STEP_REQUEST=1;
    int STEP_COMPARE=2;
    int STEP_UPLOAD=4;
    int STEP_DOWNLOAD=3;
    /**
     * 当前上传状态
     */
    volatile boolean isRunning=false;
    /**
     * True while a big-photo load is in flight or the camera is disconnected. The download loop
     * issues a new load only when this is false; onReadBigPhoto or a reconnect clears it.
     */
    volatile boolean isDownloading=false;
    /**
     * Keeps the upload loop thread alive. It is cleared in onDestroy or when that thread's sleep
     * is interrupted.
     */
    volatile boolean isThreadRunning=false;
    /**
     * Keeps the download loop thread alive. It starts true, so a reconnect during STEP_DOWNLOAD
     * just clears isDownloading to resume. Once the loop has ended (all downloaded, low storage or
     * interrupt), a reconnect starts a new thread instead.
     */
    volatile boolean isDownloadRunning=false;
    /**
     * Makes startUploadThreadPool run once per activity. The upload gate isRunning is separate:
     * the loop starts an upload only while it is true, and the result callback sets it again.
     */
    boolean isUploadThreadStarted=false;
    /**
     * 页面类型
     */
    int type;
    private SharedPreferences mySharedPrefences;
    /**
     * Set in onServiceConnected and null until then; requestCameraData and onDestroy check it
     * before use.
     */
    CameraService.FlashUploadBinder flashUploadBinder;
    MaterialDialog baseDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_givephoto);
        // CameraService keeps static fields that the service shares. isGivingPhoto is set here and
        // cleared in onDestroy.
        CameraService.isGivingPhoto=true;
        // Both loop flags start true, so each loop runs as soon as its thread is started.
        isThreadRunning=true;
        isDownloadRunning=true;
        mTitleCnter=findViewById(R.id.title_textView);
        mTitleLeft=findViewById(R.id.title_image);
        topText=findViewById(R.id.give_photo_tip);
        stateText=findViewById(R.id.camera_info);
        cameraTipText=findViewById(R.id.camera_tip);
        givePhotoInfo=findViewById(R.id.give_photo_info);
        givePhotoSucceed=findViewById(R.id.give_photo_succeed);
        givePhotoFailed=findViewById(R.id.give_photo_failed);
        progressBar=findViewById(R.id.give_photo_progress);
//        init title
        mTitleCnter.setText("交片");
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        mTitleLeft.setTypeface(iconfont);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A type of 1 selects the wifi-photographer endpoint and takes handles from the camera.
        // Any other value uses the album endpoint, and only type 0 reads handles from the server.
        albumId=getIntent().getStringExtra("albumId");
        type=getIntent().getIntExtra("type",0);
        mySharedPrefences = getSharedPreferences(API.SP_NORMAL,
                Activity.MODE_PRIVATE);
        // Stores the album id and a sepId of "-1" in CameraService's static fields.
        CameraService.actId=albumId;
        CameraService.sepId="-1";

        // Registered before the bind so events raised once the service is bound reach the
        // @Subscribe methods. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
//        Start Flash Service
        Intent intent=new Intent(this, CameraService.class);
        // The binder arrives asynchronously in serviceConnection, so flashUploadBinder may still
        // be null during the calls below.
        bindService(intent,serviceConnection,this.BIND_AUTO_CREATE);
//        检查当前USB链接状态
        setConnectState(CameraService.usbState);

//        获取当前页面所需要交片的照片
        getGivePhotoHandles(albumId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Passes 0 when the screen starts and 1 when it stops, pairing with the ball-visibility
        // calls on the binder in onServiceConnected and onDestroy.
        IxvebexReactModule.setFlashUploadBallVisible(0,null);
        super.onStart();
    }

    @Override
    protected void onStop() {
        IxvebexReactModule.setFlashUploadBallVisible(1,null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flags ends both loop threads at their next check, within one sleep period
        // (1 s for download, 2 s for upload).
        isRunning=false;
        isThreadRunning=false;
        isDownloadRunning=false;
        // Hands the service back its normal mode: photo-list reading off and the ball shown again.
        if (flashUploadBinder!=null){
            flashUploadBinder.setInPhotoList(false);
            flashUploadBinder.setBallVisibility(View.VISIBLE);
        }
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
//        删除文件夹
        FileUtils.deleteDir(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
        CameraService.isGivingPhoto=false;
        super.onDestroy();
    }

    /**
     * Connect and disconnect events from the service come in on the main thread and take the same
     * path as the check in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChange(CameraStateEvent cameraStateEvent){
        setConnectState(cameraStateEvent.getState());
    }

    /**
     * A state of 0 means disconnected; every other value is treated as connected. On connect, the
     * phase decides what resumes: STEP_REQUEST asks for thumbnails again, STEP_COMPARE re-runs
     * matching and STEP_DOWNLOAD resumes or restarts the loop. Step 0 and STEP_UPLOAD only update
     * the labels.
     */
    private void setConnectState(int state){
        if (state==0){
//            与相机断开连接
                stateText.setText("未连接");
                stateText.setTextColor(getResources().getColor(R.color.dangerous_color));
                setCameraTipText("请连接相机");
                if (flashUploadBinder!=null){
                    flashUploadBinder.setInPhotoList(false);
                }
                // Pauses the download loop without ending it, because the loop starts a load only
                // while this flag is false.
                isDownloading=true;
        }else{
            stateText.setText("已连接");
            stateText.setTextColor(getResources().getColor(R.color.green));
            setCameraTipText("相机已连接");
//            相机已连接
            IxvebexUtils.IxvebexLoggerD(TAG,"当前-->"+step);
            if (step==STEP_REQUEST){
//                请求列表数据
                if (unGiveSum>0){
                    requestCameraData();
                }else{
                    setCameraTipText("请求完毕，当前相册无需交片");
                }
            }else if (step==STEP_COMPARE){
//                对比照片
                comparePhotos();
            }else if (step==STEP_DOWNLOAD){
                // The loop thread is still alive, so clearing isDownloading lets it retry the head
                // of the queue. Otherwise a fresh thread is needed.
                if (isDownloadRunning){
                    isDownloading=false;
                }else{
                    isDownloadRunning=true;
                    startDownload();
                }
            }
        }
    }

    public void setCameraTipText(String msg){
        cameraTipText.setText(msg);
    }

    /**
     * The parameters shadow the fields of the same names. For example, 20 owed with 5 uploaded
     * this session shows 15 still needed.
     */
    public void updateTopText(int giveSum,int unGiveSum){
        topText.setText("此相册已交片: "+giveSum+" 张，还需交片: "+(unGiveSum-uploadSum)+" 张\n读取过程中请勿离开此页面，否则可能会出现异常状况，此时请断开相机重新连接");
    }

    /**
     * 从服务器上获取所有的需要交片的操作句柄
     * @param id 相册id
     */
    public void getGivePhotoHandles(String id){
        setCameraTipText("正在向服务器请求交片数据");
        // Both URLs are signed with the current time and the stored token, or "null" when no token
        // is saved. Type 1 keys the wifi endpoint by albumIdN; anything else keys the album
        // endpoint by actId with type 1.
        String url=null;
        SignUtil signUtil=new SignUtil();
        if (type!=1){
//            相册专用
            url=signUtil.getSignedUrl(API.GET_ALL_GIVEPHOTO_HANDLE+"act"+id +"/type1/",new String[]{"actId","type"},new Object[]{id,1},""+ TimeUtils.getNowMills(),mySharedPrefences.getString("token","null"));
        }else {
//            wifi传摄影师用
            url=signUtil.getSignedUrl(API.GET_ALL_GIVEPHOTO_HANDLE_FOR_WIFI+"albumIdN"+id +"/",new String[]{"albumIdN"},new Object[]{id},""+TimeUtils.getNowMills(),mySharedPrefences.getString("token","null"));
        }
        NetWorkUtils.getInstance().get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    Log.d(TAG, "onResponse: "+response);
                try {
                    JSONObject responseJSONObject=new JSONObject(response);
                    int erroCode=responseJSONObject.getInt("errorCode");
                    String msg=responseJSONObject.getString("msg");
                    if (erroCode==0){
                        setCameraTipText("服务器数据请求成功");
                        // Every successful response replaces the list outright.
                        givePhotoInfoBeenList=new ArrayList<>();
                        JSONObject data=responseJSONObject.getJSONObject("data");
                        giveSum=data.getInt("giveSum");
                        unGiveSum=data.getInt("unGiveSum");
                        JSONArray list=data.getJSONArray("list");
                        GivePhotoInfoBeen givePhotoInfoBeen;
                        for (int i=0;i<list.length();i++){
                            givePhotoInfoBeen=new GivePhotoInfoBeen();
                            JSONObject jsonObject=list.getJSONObject(i);
                            //此模式只有相册才有handle
                            if (type==0){
                                givePhotoInfoBeen.setHandle(jsonObject.getInt("handleId"));
                            }
                            givePhotoInfoBeen.setTimestamp(jsonObject.getLong("timestamp"));
                            givePhotoInfoBeen.setFileName(jsonObject.getString("name"));
                            givePhotoInfoBeenList.add(givePhotoInfoBeen);
                        }
                        // Entering STEP_REQUEST before asking the camera lets a later connect
                        // event retry the read if the binder was not bound yet or no camera was
                        // present.
                        step=STEP_REQUEST;
                        updateTopText(giveSum,unGiveSum);
                        if (unGiveSum<=0){
                            setCameraTipText("请求完毕，当前相册无需交片");
                        }else {
//                            请求数据
                            requestCameraData();
                        }
                    }else if (erroCode==9001){
                        ToastUtils.showShort("当前登录可能已过期，请重新登录");
                    } else {
                        ToastUtils.showShort(msg+":"+erroCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String result = "";
                // networkResponse is null when no HTTP response arrived, as on a timeout. The
                // exception is then swallowed and the toast shows no status code.
                try {
                    result = "" + error.networkResponse.statusCode;
                    IxvebexUtils.IxvebexLoggerD(TAG, result);
                } catch (Exception e) {
                }
                ToastUtils.showShort("网络不佳" + result);
            }
        });
    }

    /**
     * 请求相机数据
     */
    public void requestCameraData(){
        // With no bound service nothing is requested here. Because step stays STEP_REQUEST,
        // setConnectState calls this again on the next connect.
        if (flashUploadBinder!=null){
            setCameraTipText("准备读取相机数据");
            flashUploadBinder.setInPhotoList(true);
        }
    }

    /**
     * 监听相机请求结果
     * @param event 读取缩略图事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadThumbnailEvent(ReadThumbnailEvent event){
        // The negative states leave step unchanged, so a reconnect in STEP_REQUEST can retry.
        // State 100 is the one that moves the flow forward.
        int state=event.getState();
        IxvebexUtils.IxvebexLoggerD(TAG,"onReadThumbnailEvent:"+event.toString());
        switch (state){
            case -106:
                IxvebexUtils.IxvebexLoggerD(TAG,"On Error");
                setCameraTipText("相机数据读取失败，READ_CAMERA_ERROR");
                break;
            case 100:
                // Once matching has begun, the step check ignores repeat 100 events, so a later
                // read cannot re-run comparison in the middle of a download.
                if (step<STEP_COMPARE) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "保存缩略图完毕！");
                    // The folder depends on the service's current storage id and raw setting. A
                    // null listing is treated as a failed read and leaves step where it was.
                    fileList = android.alltuu.com.newalltuuapp.common.utils.FileUtils.listFilesInDir(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH + CameraService.currentStorageId + "/" + CameraService.isAllowRaw + "/");
                    if (fileList==null){
                        ToastUtils.showShort("读取照片出错，请确认存储卡中的照片是否为JPG格式，另外不支持上传处理后的照片，请勿将处理后的照片放入相机存储卡进行闪传。否则可能会导致读取失败");
                        setCameraTipText("相机数据读取失败，fileList为空");
                        return;
                    }
//                    改变当前流程状态
                    setCameraTipText("读取相机数据完成");
                    step = STEP_COMPARE;
                    comparePhotos();
                }
                break;
            case -103:
                IxvebexUtils.IxvebexLoggerD(TAG,"没有数据");
                setCameraTipText("相机数据读取失败，READ_CAMERA_NODATA");
                break;
            case -102:
                IxvebexUtils.IxvebexLoggerD(TAG,"没有存储卡");
                setCameraTipText("相机数据读取失败，READ_CAMERA_NOSTORAGE");
                break;
            case -101:
//                断开连接
                IxvebexUtils.IxvebexLoggerD(TAG,"没有相机");
                ToastUtils.showShort("未找到相机,请连接相机: NO CAMERA");
                setCameraTipText("相机断开连接，READ_CAMERA_NOCAMERA");
                break;
        }

    }

    /**
     * 对比照片名称
     */
    public void comparePhotos(){
        setCameraTipText("开始查找需要交片的照片");
//        遍历对比文件名称 得到需要交片的照片列表
        Map<String,String> map=new HashMap<>();
        // Each name splits on "~~": "37~~x~~DSC01" maps photo name "DSC01" to handle "37", and the
        // middle part is unused. If two files share a photo name, the later file's handle wins.
        for (String filePath:fileList) {
            String[] strs=FileUtils.getFileName(filePath).split("~~");
//            取得文件名、操作句柄以及后缀名
            String handle=strs[0];
            String s=strs[1];
            String photoName=strs[2];
            map.put(photoName,handle);
        }
        // Server entries match by exact name. Nulling the map value afterwards makes a second
        // server entry with the same name find null and be skipped, so each camera photo is queued
        // at most once.
        for (GivePhotoInfoBeen been:givePhotoInfoBeenList) {
            if (map.get(been.getFileName())!=null) {
                needCompareHandleList.add(been);
//                wifi模式下服务器没有handle，需要用相机中的handle替换
                if (type==1){
                    been.setHandle(Integer.parseInt(map.get(been.getFileName())));
                }
//                赋值为空 避免多张重复
                map.put(been.getFileName(),null);
            }
        }
        map.clear();
//        已找到匹配列表 开始下载
        needCompareSize=needCompareHandleList.size();
        if (needCompareHandleList.size()<=0){
            setCameraTipText("查找完毕，当前相机中没有需要交片的照片，请确认所插入存储卡是否正确");
        }else{
            setCameraTipText("查找完毕，准备下载原图，请勿断开相机");
//            改变当前的状态
            step=STEP_DOWNLOAD;
            startDownload();
        }
    }

    /**
     * 开始下载原图
     */
    public void startDownload(){
        // Only one load is in flight at a time. The loop peeks rather than polls, so the bean
        // stays at the head until onReadBigPhoto retries or drops it. isDownloading blocks the
        // next load until that event clears it.
        setCameraTipText("正在下载需交片照片的原图");
        isDownloading=false;
//        开启一个子线程来做读取操作
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                while (isDownloadRunning){
                    if (!isDownloading&&needCompareHandleList.peek()!=null){
//                        开始下载原图
//                        如果检测到空余空间小于500M 则提醒用户上传照片
                        if (IxvebexUtils.getAvailableExternalSize()<=500*1024*1024){
                            showBaseDialog("您的手机存储空间不足500M，现在已下载"+needUploadList.size()+"张照片,系统会先上传这部分照片以释放存储空间，您可以暂时断开相机链接，当上传完成后，请您重新插入相机，进行剩余照片的交片");
//                            上传已下载的照片
                            step=STEP_UPLOAD;
                            // startUpload changes views, so it is posted to the UI thread from
                            // this background thread.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startUpload();
                                }
                            });
                            isDownloadRunning=false;
                            return;
                        }
                        isDownloading=true;
                        GivePhotoInfoBeen givePhotoInfoBeen=needCompareHandleList.peek();
                        flashUploadBinder.loadBigPhotoForGivePhoto(givePhotoInfoBeen);
                    }
                    try {
                        // The 1 s sleep sets the polling rate. An interrupt ends the loop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isDownloadRunning=false;
                        ToastUtils.showShort("定时器出错，请退出重试");
                    }
                }
            }
        };
        Thread thread=new Thread(runnable);
        thread.start();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadBigPhoto(ReadBigPhotoEvent event){
        // Cleared first so the loop can issue the next load whatever the outcome below.
        isDownloading=false;
        int handle=event.getHandle();
        String filePath=event.getFilePath();
        GivePhotoInfoBeen givePhotoInfoBeen=event.getGivePhotoInfoBeen();
        // A handle of 0 or a missing path counts as a failed load. The bean stays at the head: a
        // fail count of 10 is bumped to 11 and retried, and a count of 11 or more is dropped on
        // the next failure. An event without a bean drops the head at once.
        if (handle==0||filePath==null){
            setCameraTipText("第"+downloadCount+"张照片下载出错，handle:"+handle+", count:"+(givePhotoInfoBeen==null?-1:givePhotoInfoBeen.getFailCount()));
            if (givePhotoInfoBeen!=null&&givePhotoInfoBeen.getFailCount()<=10){
                givePhotoInfoBeen.setFailCount(givePhotoInfoBeen.getFailCount()+1);
            }else{
                needCompareHandleList.poll();
                downloadCount++;
            }
        }else{
//            在exifinterface中获取文件拍摄时间
            try {
                ExifInterface exifInterface=new ExifInterface(filePath);
                // EXIF DateTime carries no time zone, so the default-zone SimpleDateFormat yields
                // device-local millis. The server timestamp must equal that value exactly. A
                // missing DateTime is routed to the ParseException handler.
                String time=exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                String width=exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String height=exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
//                格式化数据
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                if (time==null){
                    throw new ParseException("no datetime",0);
                }
                Date timeDate=sdf.parse(time);
                long photoTimeStamp=timeDate.getTime();
                IxvebexUtils.IxvebexLoggerD(TAG,"photoTimeStamp-->"+photoTimeStamp);
//                对比是否一致
                if (givePhotoInfoBeen.getTimestamp()==photoTimeStamp){
                    IxvebexUtils.IxvebexLoggerD(TAG,"匹配成功-->"+handle);
//                    构建上传信息
                    givePhotoInfoBeen.setWidth(width);
                    givePhotoInfoBeen.setHeight(height);
                    // The rotate, stateCode, isAllowRaw and sepId-free album values are fixed for
                    // every delivered photo. The bean carries the downloaded original's path for
                    // the upload client.
                    UploadPhotoInfoBeen uploadPhotoInfoBeen=new UploadPhotoInfoBeen();
                    uploadPhotoInfoBeen.setTimestamp(""+photoTimeStamp);
                    uploadPhotoInfoBeen.setRotate("0");
                    uploadPhotoInfoBeen.setHandle(""+handle);
                    uploadPhotoInfoBeen.setImageHeight(height);
                    uploadPhotoInfoBeen.setImageWidth(width);
                    uploadPhotoInfoBeen.setFileName(givePhotoInfoBeen.getFileName());
                    uploadPhotoInfoBeen.setBigFilePath(filePath);
                    uploadPhotoInfoBeen.setStateCode(-1017);
                    uploadPhotoInfoBeen.setIsAllowRaw(0);
                    uploadPhotoInfoBeen.setActId(albumId);
                    IxvebexUtils.IxvebexLoggerD(TAG,"uploadPhotoInfoBeen已经装配完毕");
                    needUploadList.add(uploadPhotoInfoBeen);
                    updateUploadView();
                }else{
                    IxvebexUtils.IxvebexLoggerD(TAG,"匹配失败-->"+handle);
//                    不一致,证明拍摄中有其他照片 此时删除本地照片
                    FileUtils.delete(filePath);
                }
                needCompareHandleList.poll();
                downloadCount++;
            } catch (IOException e) {
                e.printStackTrace();
                IxvebexUtils.IxvebexLoggerD(TAG,"匹配失败IOException-->"+handle);
                FileUtils.delete(filePath);
                if (givePhotoInfoBeen.getFailCount()>10){
                    needCompareHandleList.poll();
                    downloadCount++;
                }else{
                    givePhotoInfoBeen.setFailCount(givePhotoInfoBeen.getFailCount()+1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                IxvebexUtils.IxvebexLoggerD(TAG,"匹配失败ParseException-->"+handle);
                FileUtils.delete(filePath);
                if (givePhotoInfoBeen.getFailCount()>10){
                    needCompareHandleList.poll();
                    downloadCount++;
                }else{
                    givePhotoInfoBeen.setFailCount(givePhotoInfoBeen.getFailCount()+1);
                }
            }
        }
        // downloadCount counts beans consumed, matched or not. For example, 7/12 means seven of
        // twelve handles are finished.
        setCameraTipText("正在下载需交片照片的原图"+downloadCount+"/"+needCompareSize);
        // An empty queue ends downloading and starts uploading. After a low-storage pause the
        // upload thread is already running, so startUpload only updates the tip, and the thread
        // picks up the new entries.
        if (needCompareHandleList.size()<=0){
//            列表走完了
            IxvebexUtils.IxvebexLoggerD(TAG,"全部读取完毕");
            isDownloadRunning=false;
            showBaseDialog("照片已全部下载到了本地，现在您可以断开相机链接，接下来会自动完成剩余的交片过程，请您不要退出此页面\n耗时可能较长，请您耐心等待");
            step=STEP_UPLOAD;
            startUpload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCameraProgressEvent(ReadThumnailProgressEvent event){
        int current=event.getCurrent();
        int total=event.getTotal();
        setCameraTipText( "正在读取相机数据"+current + "/" + total);
    }

    /**
     * Called on the main thread only. The large number is how many photos are still queued;
     * uploadSum and the size of needReUploadList fill the success and failure labels.
     */
    public void updateUploadView(){
        givePhotoInfo.setTextSize(30);
        givePhotoInfo.setText(needUploadList.size()+"");
        givePhotoInfo.setTextColor(getResources().getColor(R.color.green));
        IxvebexUtils.IxvebexLoggerD(TAG,"updateUploadView--->"+uploadSum+"//needReUploadList-->"+needReUploadList.size());
        givePhotoSucceed.setText(uploadSum+"张");
        givePhotoFailed.setText(needReUploadList.size()+"张");
        updateTopText(giveSum,unGiveSum);
    }

    /**
     * Posted to the UI thread so the download loop can call it. The dialog attaches to whichever
     * activity is on top at that moment.
     */
    private void showBaseDialog(String msg) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseDialog=new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                        .title("温馨提示").content(msg)
                        .positiveText("我知道了")
                        .canceledOnTouchOutside(true)
                        .cancelable(true)
                        .show();
            }
        });
    }

    /**
     * Uploads one photo at a time. isRunning is cleared before a client starts and is set again
     * only in onAlbumPhotoUploadListener, so the 2 s poll skips while a transfer is in flight. The
     * head is peeked, leaving the callback to remove it.
     */
    private void startUploadThreadPool(){
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                while (isThreadRunning){
                    IxvebexUtils.IxvebexLoggerD(TAG,"Upload线程正在运行...");
                    IxvebexUtils.IxvebexLoggerD(TAG,"isRunning-->"+isRunning);
                    IxvebexUtils.IxvebexLoggerD(TAG,"needUploadList.size()-->"+needUploadList.size());
                    if (isRunning&&needUploadList.size()>0){
                        isRunning=false;
                        UploadPhotoInfoBeen uploadPhotoInfoBeen=needUploadList.peek();
                        IxvebexUtils.IxvebexLoggerD(TAG,"捕获上传数据--->"+uploadPhotoInfoBeen.toString());
                        String actId=uploadPhotoInfoBeen.getActId();
                        // Uses 3 by default and 4 for type 1. It is passed to the client with the
                        // fixed "-1" and "13" arguments.
                        int shurtType=3;
                        if (type==1){
                            shurtType=4;
                        }
                        // This activity is both the client's context and its result listener.
                        AlbumGivePhotoUploadClient albumGivePhotoUploadClient=new AlbumGivePhotoUploadClient(GivePhotoActivity.this,actId,"-1","13",shurtType,OSSKeyFactory.GIVE_PHOTO_OSS_KEY,uploadPhotoInfoBeen,GivePhotoActivity.this);
                        albumGivePhotoUploadClient.startPhotoUpload();
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isThreadRunning=false;
                        ToastUtils.showShort("定时器出错，请退出重试");
                    }
                }
            }
        };
        Thread thread=new Thread(runnable);
        thread.start();
    }

    /**
     * 开始上传
     */
    public void startUpload(){
        // After the first call, later calls only change the tip text and never touch isRunning,
        // which the result callback manages.
        setCameraTipText("准备上传照片，现在您可以断开相机连接");
//        开始交片
        if (!isUploadThreadStarted){
            isUploadThreadStarted=true;
            isRunning=true;
            startUploadThreadPool();
        }
    }


    /**
     * On binding, the service's ball is hidden and photo-list mode is turned off.
     * requestCameraData turns that mode on later.
     */
    ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            flashUploadBinder= (CameraService.FlashUploadBinder) iBinder;
            flashUploadBinder.setBallVisibility(View.GONE);
            flashUploadBinder.setInPhotoList(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            IxvebexUtils.IxvebexLoggerD(TAG,"onServiceDisconnected");
        }
    };


    @Override
    public void onAlbumPhotoUploadListener(int StateCode,UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        IxvebexUtils.IxvebexLoggerD(TAG,"stateCode-->"+StateCode);
        // Results are moved onto the UI thread, so the queue changes and view updates happen
        // there.
        UiThreadUtil.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if (StateCode==0) {
                   needUploadList.poll();
                   FileUtils.delete(uploadPhotoInfoBeen.getFilePath());
                   uploadSum++;
               }else{
                   // A failed head moves to needReUploadList, and uploading continues with the
                   // next entry.
                   needReUploadList.add(needUploadList.poll());
                   setCameraTipText("上传失败："+StateCode);
               }
//                重回上传状态
               isRunning=true;
               updateUploadView();
//                检查是否上传完毕
               if (needUploadList.size()<=0){
                   if (needReUploadList.size()<=0){
                       if (needCompareHandleList.size()>0){
                           if (step==STEP_UPLOAD){
                               step=STEP_DOWNLOAD;
                               // If connected, a new loop thread starts, because isDownloadRunning
                               // was cleared by the low-space stop. If disconnected, only the
                               // labels change, and the next connect event resumes the downloads.
                               setConnectState(CameraService.usbState);
                           }
                       }else{
                           showBaseDialog("交片已完成");
                           setCameraTipText("交片已完成");
                       }
                   }else {
//                       将上传失败的照片重新压入上传队列
                        setCameraTipText("开始重传失败照片，请耐心等待");
                       // Holding the gate closed while entries move keeps the upload thread from
                       // starting a transfer on a half-filled queue.
                       isRunning=false;
                       while (needReUploadList.size()>0){
                           needUploadList.add(needReUploadList.poll());
                       }
                       isRunning=true;
                       updateUploadView();
                   }
               }
           }
       });
    }

    @Override
    public void onAlbumPhotoUploadProgrssListener(int progress) {
        IxvebexUtils.IxvebexLoggerD(TAG,"progress-->"+progress);
        progressBar.setProgress(progress);
//        上传过程中
    }

    @Override
    public void onAlbumPhotoUploadListenerWithHandle(int handle, int state, int progress, boolean isHide, int photoId, String actId, String sepId, String fileName) {

    }
}
