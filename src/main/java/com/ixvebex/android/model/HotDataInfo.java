/*
 * Holds one popular photo: string id and url, plus integer width and height that stay 0 until set.
 */
package com.ixvebex.android.model;

import java.io.Serializable;

/**
 * 热门图片信息
 */
public class HotDataInfo {

    /**
     * Serializable so an instance can be put in an Intent extra or Bundle; all its field types are
     * serializable as well.
     */
    public static class HotPhoto implements Serializable {

        private String id;      // 图片ID
        private String url;     // 图片地址
        private int width;
        private int height;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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
