/*
 * Holds a popular photo's url with the title of its work and that work's photo count, all kept as
 * strings.
 */
package com.ixvebex.android.model;

/**
 * 热门照片详情信息
 */
public class hotPhotodetail {

	/**
	 * 照片详情类
	 */
	public static class Hotdetail {

		private String url;	// 照片地址
		private String workNum;	// 作品照片数
		private String workTitle;	// 作品名称

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getWorkNum() {
			return workNum;
		}

		public void setWorkNum(String workNum) {
			this.workNum = workNum;
		}

		public String getWorkTitle() {
			return workTitle;
		}

		public void setWorkTitle(String workTitle) {
			this.workTitle = workTitle;
		}

	}
}
