package android.alltuu.com.newalltuuapp.uploadutils;

import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;

/**
 * 图片上传监听
 */
public interface IAlbumPhotoUploadListener {

    /**
     * 上传进度回调监听
     *
     * @param uploadProgress 上传进度
     */
    public void onAlbumPhotoUploadProgrssListener(int uploadProgress);

    /**
     * 上传完成、失败、成功回调监听
     *
     * @param stateCode        流程状态标示码
     * @param uploadPhotoInfos 照片详情
     */
    public void onAlbumPhotoUploadListener(int stateCode, UploadPhotoInfoBeen uploadPhotoInfos);

    /**
     * 上传状态回调
     *
     * @param objectHandle    照片handle
     * @param stateCode       照片状态码
     * @param progress        上传进度
     * @param isHide          是否隐藏
     * @param rocketMode      优传模式
     * @param albumId         albumId
     * @param albumSepId      albumSepId
     * @param photoImageWidth photoImageWidth
     */
    public void onAlbumPhotoUploadListenerWithHandle(int objectHandle, int stateCode, int progress, boolean isHide, int rocketMode, String albumId, String albumSepId, String photoImageWidth);
}
