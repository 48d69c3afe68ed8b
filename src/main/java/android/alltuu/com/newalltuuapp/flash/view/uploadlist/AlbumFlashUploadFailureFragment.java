/*
 * Lists the photos whose flash upload failed and lets the user queue any of them again. The
 * adapter reads CameraService.uploadFailedList and CameraService.handleProgressMap directly, so
 * each bind shows that shared state as it is at that moment. The fragment registers with EventBus
 * as its view is created and unregisters in onDestroy. Progress events arrive on the main thread
 * and trigger a full refresh unless their state is one the switch skips. Restarting a row moves
 * its entry from the failed list into the current upload list and the download queue, then
 * refreshes the list.
 */
package android.alltuu.com.newalltuuapp.flash.view.uploadlist;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.event.UploadProgressEvent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFlashUploadFailureFragment extends Fragment {

    LinearLayout tipLayout;
    RecyclerView failedList;
    UploadFailureListAdapter adapter;

    String TAG = "AlbumFlashUploadFailureFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View flashUploadLayout = inflater.inflate(R.layout.fragment_album_flashupload_upload_failure, container, false);

        // Pairs with the unregister in onDestroy; without it, the bus would keep this fragment and
        // call it after its view is gone.
        EventBus.getDefault().register(this);

        failedList = (RecyclerView) flashUploadLayout.findViewById(R.id.upload_failure_list);
        tipLayout = (LinearLayout) flashUploadLayout.findViewById(R.id.flash_upload_list_tip_layout);

        // The tip is made visible only here, when the failed list is empty as the view is built;
        // nothing in this class hides it again.
        if (CameraService.uploadFailedList.isEmpty()) {
            tipLayout.setVisibility(View.VISIBLE);
        }

        adapter = new UploadFailureListAdapter();
        failedList.setAdapter(adapter);

        LinearLayoutManagerWrapper linearLayoutManagerWrapper = new LinearLayoutManagerWrapper(getContext());
        failedList.setLayoutManager(linearLayoutManagerWrapper);
        ((DefaultItemAnimator) failedList.getItemAnimator()).setSupportsChangeAnimations(false);

        return flashUploadLayout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashUploadProgress(UploadProgressEvent uploadProgressEvent) {
        int state = uploadProgressEvent.getState();
        // these states leave the failed list unchanged
        switch (state) {
            case 107:
            case 103:
            case 0:
            case 2:
                break;
            default:
                // Any other state refreshes every row, since the failed list may have grown or
                // shrunk.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class UploadFailureListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_flashupload_list_failed_item, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;

            // Rows index the shared failed list directly, so position must be below its current
            // size.
            UploadPhotoInfoBeen uploadPhotoInfoBeen = CameraService.uploadFailedList.get(position);

            Glide.with(getContext()).load(uploadPhotoInfoBeen.getFilePath()).placeholder(R.mipmap.loading_default).into(myHolder.itemImage);
            myHolder.itemName.setText(uploadPhotoInfoBeen.getFileName());
            // Stores the position on the row so the restart button, whose listener is set once per
            // holder, can find its entry at click time.
            myHolder.itemView.setTag(position);

            // Shows 0 when the map is null or has no entry for this handle; otherwise it shows the
            // stored value, e.g. 45 gives "失败进度为:   45%".
            int faileProgrss = 0;
            if (CameraService.handleProgressMap != null && CameraService.handleProgressMap.get(uploadPhotoInfoBeen.getHandle()) != null) {
                faileProgrss = CameraService.handleProgressMap.get(uploadPhotoInfoBeen.getHandle());
            }
            myHolder.failedReason.setText("失败进度为:   " + faileProgrss + "%");
        }

        @Override
        public int getItemCount() {
            return CameraService.uploadFailedList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            ImageView itemImage;
            TextView itemName, failedReason;
            Button itemRestart;

            public MyHolder(View itemView) {
                super(itemView);
                itemImage = itemView.findViewById(R.id.photo_list_img);
                itemName = itemView.findViewById(R.id.item_name);
                itemRestart = itemView.findViewById(R.id.upload_restart);
                failedReason = itemView.findViewById(R.id.item_failed_reason);

                itemRestart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the position from the last bind; if the list has shrunk
                        // since then, it may point past the end, which the check catches with a
                        // toast.
                        int position = (int) itemView.getTag();
                        if (position >= CameraService.uploadFailedList.size()) {
                            Toast.makeText(getContext(), "重传失败，请您重试：position越界", Toast.LENGTH_SHORT).show();
                        } else {
                            // The old progress is dropped first, so the entry does not carry a
                            // stale percentage into the new attempt.
                            CameraService.handleProgressMap.remove(CameraService.uploadFailedList.get(position).getHandle());
                            // The handle string must parse as an int here; a non-numeric handle
                            // throws NumberFormatException.
                            CameraService.notifyUploadChanged(Integer.parseInt(CameraService.uploadFailedList.get((int) itemView.getTag()).getHandle())
                                    , 107, 0, false, 0);

                            CameraService.addCurrentUploadList(CameraService.uploadFailedList.get((int) itemView.getTag()));
                            CameraService.addDownloadQueue(1, CameraService.uploadFailedList.get((int) itemView.getTag()));
                            // Removal comes last because the calls above still read this entry by
                            // the same position; removing it earlier would shift the list and hand
                            // them the next photo.
                            CameraService.uploadFailedList.remove((int) itemView.getTag());
                            // Reports the new failed count, then refreshes all rows so the stored
                            // positions match the shorter list.
                            CameraService.notifyUploadFailedChanged(CameraService.uploadFailedList.size());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
