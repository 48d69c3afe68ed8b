/*
 * Shows the live list of photos being uploaded from the camera and keeps each row's progress,
 * status label and byte count in step with upload events. The adapter reads the shared
 * CameraService.currentUploadList and CameraService.handleProgressMap directly, so the fragment
 * holds no copy of upload state. Each bind records the row's position under the photo handle in
 * handlePositionMap. onFlashUploadProgress uses that map to refresh only the affected row, drop a
 * row, or rebind everything. A per-row button moves a photo to the head of the download or upload
 * queue so it goes next.
 */
package android.alltuu.com.newalltuuapp.flash.view.uploadlist;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.event.UploadProgressEvent;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFlashUploadSuccessFragment extends Fragment {
    UploadSuccessListAdapter adapter;
    String TAG = "AlbumFlashUploadSuccessFragment";
    RecyclerView uploadList;
    TextView tipText;
    LinearLayout tipLayout;
    /**
     * Maps a photo handle, as a string, to the adapter position it was last bound at. Only
     * onBindViewHolder writes it, so progress events for rows that have never been bound find no
     * entry and are skipped.
     */
    Map<String, Integer> handlePositionMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_flashupload_upload_success, container, false);
        // Paired with the unregister in onDestroy; subscribed events are delivered on the main
        // thread, so the handler may touch views directly.
        EventBus.getDefault().register(this);
        uploadList = view.findViewById(R.id.upload_success_list);
        tipLayout = view.findViewById(R.id.flash_upload_list_tip_layout);
        tipText = view.findViewById(R.id.tip_text);
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip text shows a toast with the raw shared service state: queue
                // size, idle, cleaning and freeze flags and the current list size.
                ToastUtils.showLong("uploadQueue.size():" + UploadService.uploadQueue.size() + "//idle:" + UploadService.idle + "//CameraService" +
                        ".cleanning:" + CameraService.cleanning + "//CameraService.freeze:" + CameraService.freeze + "//CameraService.currentUploadList:" + CameraService.currentUploadList.size());
            }
        });
        if (CameraService.currentUploadList.size() <= 0) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        // The adapter holds the same list object that CameraService owns rather than a copy, so
        // changes show up on the next notify call.
        adapter = new UploadSuccessListAdapter(CameraService.currentUploadList);
        uploadList.setAdapter(adapter);
        uploadList.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
        ((DefaultItemAnimator) uploadList.getItemAnimator()).setSupportsChangeAnimations(false);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadProgress(UploadProgressEvent event) {
        int handle = event.getHandle();
        int state = event.getState();
        int progress = event.getProgress();
        int photoId = event.getPhotoId();
        IxvebexUtils.IxvebexLoggerD(TAG, "handle:-->" + handle + "///state-->" + state + "///progress-->" + progress);
        // State 107 stops here, after logging, and changes nothing on screen.
        if (state == 107) {
            return;
        }
        // State 105 skips the handle lookup and rebinds the whole list, so it also covers photos
        // whose rows have not been bound yet.
        if (state == 105) {
            adapter.setCurrentUploadList(CameraService.currentUploadList);
            adapter.notifyDataSetChanged();
            return;
        }
        if (handlePositionMap.get(handle + "") != null) {
            // The empty-list tip is re-checked on every event for a known handle, so it reappears
            // once the last row is gone.
            if (CameraService.currentUploadList.size() <= 0) {
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
            }
            // For state 104 the event's photo id is used as the removed position. The range change
            // then rebinds every row from there to the end, so the shifted rows write their new
            // positions into handlePositionMap. Example: 5 rows left and photoId 2 rebinds
            // positions 2 to 4, a count of 3.
            if (state == 104) {
                adapter.setCurrentUploadList(CameraService.currentUploadList);
                adapter.notifyItemRemoved(photoId);
                adapter.notifyItemRangeChanged(photoId, adapter.getCurrentUploadList().size() - photoId);
            } else{
                // Rebinding this one row picks up the new progress from
                // CameraService.handleProgressMap; the event's own progress value is only logged.
                adapter.notifyItemChanged(handlePositionMap.get(handle + ""));
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class UploadSuccessListAdapter extends RecyclerView.Adapter {
        List<UploadPhotoInfoBeen> currentUploadList;

        public UploadSuccessListAdapter(List<UploadPhotoInfoBeen> currentUploadList) {
            this.currentUploadList = currentUploadList;
        }

        /**
         * Only swaps the reference; the caller must send a notify call afterwards for the list to
         * redraw.
         */
        public void setCurrentUploadList(List<UploadPhotoInfoBeen> currentUploadList) {
            this.currentUploadList = currentUploadList;
        }

        public List<UploadPhotoInfoBeen> getCurrentUploadList() {
            return currentUploadList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_flashupload_list_item, parent, false);
            MyHolder holder = new MyHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MyHolder myHolder = (MyHolder) holder;
            // Uses the position argument, which is always valid while binding. That position is
            // also what handlePositionMap records for this handle.
            int p = position;
            final UploadPhotoInfoBeen uploadPhotoInfoBeen = currentUploadList.get(p);
            Glide.with(getContext()).load(uploadPhotoInfoBeen.getFilePath()).placeholder(R.mipmap.loading_default).into(myHolder.itemImage);
            myHolder.itemName.setText(uploadPhotoInfoBeen.getFileName());
            int progress = 0;
            // A handle with no entry in the shared progress map is shown as 0%, which is the
            // waiting state.
            if (CameraService.handleProgressMap.get(uploadPhotoInfoBeen.getHandle()) != null) {
                progress = CameraService.handleProgressMap.get(uploadPhotoInfoBeen.getHandle());
            }
            // The priority flag is checked first, so it wins even at 100%. Otherwise 0 is waiting,
            // 1 to 7 is reading the photo, 100 is success, and anything else is uploading.
            // Example: progress 5 shows the reading label and 50 shows the uploading label.
            if (uploadPhotoInfoBeen.isFirst()) {
                myHolder.uploadState.setTextColor(getResources().getColor(R.color.theme_color_normal));
                myHolder.uploadState.setText("优先上传中");
            } else if (progress == 0) {
                myHolder.uploadState.setTextColor(getResources().getColor(R.color.second_text_color));
                myHolder.uploadState.setText("等待上传");
            } else if (progress > 0 && progress <= 7) {
                myHolder.uploadState.setTextColor(getResources().getColor(R.color.normal_text_color));
                myHolder.uploadState.setText("读取照片");
            } else if (progress == 100) {
                myHolder.uploadState.setTextColor(getResources().getColor(R.color.green));
                myHolder.uploadState.setText("上传成功");
            } else {
                myHolder.uploadState.setTextColor(getResources().getColor(R.color.theme_color_normal));
                myHolder.uploadState.setText("正在上传");
            }

            myHolder.itemProgressBar.setProgress(progress);
            myHolder.itemProgress.setText(progress + "%");
            // Records where this handle now sits, so later progress events can refresh exactly
            // this row.
            handlePositionMap.put(uploadPhotoInfoBeen.getHandle(), p);
            try {
                long fileSize = uploadPhotoInfoBeen.getSecondFileSize();
                if (fileSize > 0) {
                    myHolder.itemSize.setVisibility(View.VISIBLE);
                    // progress is promoted to long before the multiply. Example: progress 40 with
                    // fileSize 2,000,000 gives 800,000 bytes uploaded.
                    long currentSize = progress * fileSize / 100;
                    IxvebexUtils.IxvebexLoggerD(TAG, currentSize + "/" + fileSize);
                    myHolder.itemSize.setText(ConvertUtils.byte2FitMemorySize(currentSize) + "/" + ConvertUtils.byte2FitMemorySize(fileSize));
                } else {
                    myHolder.itemSize.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            myHolder.uploadFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // freeze is raised while the queues are edited and is cleared again on each of
                    // the three exit paths. Queue entries are matched by toString rather than
                    // identity. The download queue is searched before the upload queue, and a
                    // photo found in neither only resets freeze.
                    if (!CameraService.isSonyA7M3) {
                        CameraService.freeze = true;
                        for (UploadPhotoInfoBeen been : CameraService.downloadQueue) {
                            if (been.toString().equals(uploadPhotoInfoBeen.toString())) {
                                IxvebexUtils.IxvebexLoggerD(TAG, "照片在downloadQueue里");
                                CameraService.downloadQueue.remove(uploadPhotoInfoBeen);
                                uploadPhotoInfoBeen.setFirst(true);
                                myHolder.uploadState.setTextColor(getResources().getColor(R.color.theme_color_normal));
                                myHolder.uploadState.setText("优先上传中");
                                // Re-inserting at index 0 places the photo at the head of the
                                // queue, so it is taken next.
                                CameraService.addDownloadQueue(0, uploadPhotoInfoBeen);
                                IxvebexUtils.IxvebexLoggerD(TAG, "downloadQueue优先上传完毕");
                                CameraService.freeze = false;
                                return;
                            }
                        }
                        for (UploadPhotoInfoBeen been : UploadService.uploadQueue) {
                            if (been.toString().equals(uploadPhotoInfoBeen.toString())) {
                                IxvebexUtils.IxvebexLoggerD(TAG, "照片在uploadQueue里");
                                UploadService.uploadQueue.remove(uploadPhotoInfoBeen);
                                uploadPhotoInfoBeen.setFirst(true);
                                myHolder.uploadState.setTextColor(getResources().getColor(R.color.theme_color_normal));
                                myHolder.uploadState.setText("优先上传中");
                                UploadService.addUploadQueue(0, uploadPhotoInfoBeen);
                                IxvebexUtils.IxvebexLoggerD(TAG, "uploadQueue优先上传完毕");
                                CameraService.freeze = false;
                                return;
                            }
                        }
                        CameraService.freeze = false;
                    } else {
                        ToastUtils.showShort("索尼暂不支持优先上传");
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return currentUploadList.size();
        }

        /**
         * Caches the row's child views once per inflated item so binding does not repeat
         * findViewById.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            ImageView itemImage;
            TextView itemName;
            TextView itemProgress;
            ProgressBar itemProgressBar;
            TextView uploadState;
            TextView itemSize;
            Button uploadFirst;

            public MyHolder(View itemView) {
                super(itemView);
                itemImage = itemView.findViewById(R.id.photo_list_img);
                itemName = itemView.findViewById(R.id.item_name);
                itemProgress = itemView.findViewById(R.id.item_progress);
                itemProgressBar = itemView.findViewById(R.id.upload_progress);
                uploadState = itemView.findViewById(R.id.upload_state);
                itemSize = itemView.findViewById(R.id.item_size);
                uploadFirst = itemView.findViewById(R.id.button);
            }
        }
    }
}
