/*
 * Shows how many photos have been uploaded to each category of the current flash album, and leads
 * back to the upload list. On creation it builds the list, then getInfo sends a signed GET for the
 * album named by CameraService.actId. A successful reply sets the album title, appends one
 * UploadInfo per category to arrayList and refreshes ListAdapter, which reads that same list. The
 * back label and the system back key both finish this screen and open an upload list, passing the
 * album, category and upload options from CameraService as extras. Other error codes and network
 * failures end in a toast.
 */
package android.alltuu.com.newalltuuapp.flash.view;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.ixvebex.com.newalltuuapp.common.IxvebexErrorCode;
import android.alltuu.com.newalltuuapp.common.network.NetWorkUtils;
import android.ixvebex.com.newalltuuapp.common.network.SignUtil;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneForCameraWifiActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfoActivity extends AppCompatActivity {

    /**
     * Preferences read from API.SP_NORMAL; only the "token" entry is used, to sign the request.
     */
    SharedPreferences mySharedPrefences;
    TextView back, albumName;
    RecyclerView recyclerView;
    ListAdapter adapter;
    /**
     * Backing list for ListAdapter; it is filled only by getInfo's success branch, which appends
     * without clearing.
     */
    ArrayList<UploadInfo> arrayList = new ArrayList<>();
    String TAG = "UploadInfoActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload_info_layout);
        mySharedPrefences = this.getSharedPreferences(API.SP_NORMAL, Activity.MODE_PRIVATE);

        // The back label is drawn as a glyph from this bundled font, so the TextView needs this
        // typeface to show it.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        back = ((TextView) findViewById(R.id.back));
        back.setTypeface(font);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before the new screen starts, so this one is not left in the stack;
                // the steps match onBackPressed.
                finish();
                Intent intent;
                // Wi-Fi camera sessions return to their own upload list; all others go to the
                // standard one.
                if (!CameraService.isCameraWifi) {
                    intent = new Intent(UploadInfoActivity.this, AlbumFlashUploadOneActivity.class);
                }else {
                    intent = new Intent(UploadInfoActivity.this, AlbumFlashUploadOneForCameraWifiActivity.class);
                }
                intent.putExtra("actid", CameraService.actId);
                intent.putExtra("sepid", CameraService.sepId);
                intent.putExtra("isNewOssPath", CameraService.isNewOssPath);
                intent.putExtra("isOrigin", CameraService.isAllowOriginal);
                intent.putExtra("isOldCompress", CameraService.isOldCompress);
                intent.putExtra("isRaw", CameraService.isAllowUploadRaw);
                intent.putExtra("isVideo", CameraService.isAllowVideo);
                startActivity(intent);
            }
        });

        albumName = ((TextView) findViewById(R.id.album_name));
        recyclerView = (RecyclerView) findViewById(R.id.sep_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        // The request is sent once per creation; the list stays empty until the reply arrives.
        getInfo();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so the user lands on an upload list, built the same
        // way as from the back label.
        finish();
        Intent intent;
        if (!CameraService.isCameraWifi) {
            intent = new Intent(UploadInfoActivity.this, AlbumFlashUploadOneActivity.class);
        }else {
            intent = new Intent(UploadInfoActivity.this, AlbumFlashUploadOneForCameraWifiActivity.class);
        }
        intent.putExtra("actid", CameraService.actId);
        intent.putExtra("sepid", CameraService.sepId);
        intent.putExtra("isNewOssPath", CameraService.isNewOssPath);
        intent.putExtra("isOrigin", CameraService.isAllowOriginal);
        intent.putExtra("isOldCompress", CameraService.isOldCompress);
        intent.putExtra("isRaw", CameraService.isAllowUploadRaw);
        intent.putExtra("isVideo", CameraService.isAllowVideo);
        startActivity(intent);
    }

    private void getInfo() {
        SignUtil signUtil = new SignUtil();
        // The album id appears in the path after "albumIdN" and as the signed parameter, together
        // with the current time in milliseconds and the saved token; a missing token is sent as
        // the string "null".
        String url = signUtil.getSignedUrl("/rest/v3/app/flash/sep/count/albumIdN" + CameraService.actId + "/",
                new String[]{"albumIdN"}, new Object[]{CameraService.actId}, ""+ TimeUtils.getNowMills(), mySharedPrefences.getString("token", "null"));

        // Volley delivers both callbacks on the main thread, so the views and the adapter can be
        // updated directly.
        NetWorkUtils.getInstance().get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);


                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    // getInt and getString throw JSONException if either key is missing, which
                    // lands in the catch below.
                    int errorCode = responseJSONObject.getInt("errorCode");
                    String msg = responseJSONObject.getString("msg");

                    if (errorCode == 0) {

                        ArrayList<UploadInfo> uploadInfos = new ArrayList<>();

                        JSONObject dataJSONObject = responseJSONObject.getJSONObject("data");
                        JSONObject albumJSONObject = dataJSONObject.getJSONObject("album");
                        albumName.setText(albumJSONObject.optString("title"));
                        // optJSONArray gives null when "seps" is absent or is not an array; the
                        // loop condition then skips straight to the refresh.
                        JSONArray sepJSONArray = albumJSONObject.optJSONArray("seps");

                        for (int i = 0; sepJSONArray != null && i < sepJSONArray.length(); i++) {
                            JSONObject sepJSONObject = sepJSONArray.getJSONObject(i);
                            // Missing fields fall back to 0 for count and id, and to an empty
                            // string for name.
                            UploadInfo info = new UploadInfo(sepJSONObject.optInt("count"), sepJSONObject.optInt("id"), sepJSONObject.optString("name"));
                            arrayList.add(info);
                        }

                        adapter.notifyDataSetChanged();

                    } else if (errorCode == 2 ||
                            errorCode == 5) {
                        // 2 and 5 mean the login is no longer valid
                        ToastUtils.showShort("当前登录可能已过期，请重新登录");
                    } else {
                        // Any other code is shown after the server message, e.g. "msg:7".
                        ToastUtils.showShort(msg + ":" + errorCode);
                    }


                } catch (JSONException e) {
                    ToastUtils.showShort("网络错误:" + IxvebexErrorCode.JSON_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String status_code = "";
                try {
                    // networkResponse is null when no HTTP reply arrived, as on a timeout; the
                    // exception is caught and the toast shows no code.
                    status_code = error.networkResponse.statusCode + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showShort("网络不佳" + status_code);
            }
        });
    }

    /**
     * Binds each UploadInfo to a row showing the category name, its upload count and a marker for
     * the current category.
     */
    class ListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_info, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            MyHolder myHolder = (MyHolder) holder;
            myHolder.sepNameView.setText(arrayList.get(position).getName());
            myHolder.count.setText("已上传" + arrayList.get(position).getCount() + "张");

            // The int id is turned into a string to match CameraService.sepId; id 12 becomes "12",
            // so the marker shows only if sepId is exactly "12".
            String idStr = arrayList.get(position).getId()+"";
            if (idStr.equals(CameraService.sepId)) {
            // Visibility is set in both branches because recycled rows may still hold the other
            // state.
            myHolder.tag.setVisibility(View.VISIBLE);
            } else {
            myHolder.tag.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            TextView sepNameView, count, tag;

            public MyHolder(View itemView) {
                super(itemView);
                sepNameView = itemView.findViewById(R.id.textView2);
                count =  itemView.findViewById(R.id.textView3);
                tag   = itemView.findViewById(R.id.textView4);
            }
        }
    }
}
