/*
 * Holds one service photo's url with its width and height as ints, which default to 0 until set.
 */
package com.ixvebex.android.model;

/**
 * 服务详情照片信息
 */
public class ServiceDetailInfo {

	/**
	 * 服务照片类
	 */
	public static class ServiceDetail {

		private String url;	// 照片地址
		private int width;	// 照片宽
		private int height;	// 照片高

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
