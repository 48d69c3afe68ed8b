/*
 * Maps the inherited ImageDetailInfo fields to string-id and url accessors, so a sub-album image
 * can be read like the other photo models.
 */
package com.ixvebex.android.model;

import com.ixvebex.android.netreq.ImageDetailInfo;

/**
 * 子相册图片信息
 */
public class ActIdDataInfo {

    /**
     * 子相册的一张图片：与活动相册照片详情共用 ImageDetailInfo（图片网格和照片详情页都按它显示）
     */
    public static class ActId extends ImageDetailInfo {

        public String getId() {
            return String.valueOf(id);
        }

        /**
         * The inherited id is an int: "37" is stored as 37, and a non-numeric string throws
         * NumberFormatException.
         */
        public void setId(String id) {
            this.id = Integer.parseInt(id);
        }

        public String getUrl() {
            return imageurl;
        }

        public void setUrl(String url) {
            this.imageurl = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
