/*
 * Holds one photo of a work, with id, url and size as strings, and islike, cc and lc as ints that
 * default to 0.
 */
package com.ixvebex.android.model;

/**
 * 作品照片列表信息
 */
public class ProDetailDataInfo {

	/**
	 * 作品照片类
	 */
	public static class ProDetail {

		private String id;	// 照片ID
		private String url;	// 照片地址
		private String heigth;	// 照片高
		private String width;	// 照片宽
		private int islike;	// 是否喜欢
		private int cc;	// 评论数
		private int lc;	// 喜欢数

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

		/**
		 * Height and width are strings, so callers must parse them before any size arithmetic; the
		 * field is spelled heigth.
		 */
		public String getHeigth() {
			return heigth;
		}

		public void setHeigth(String heigth) {
			this.heigth = heigth;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public int getIslike() {
			return islike;
		}

		public void setIslike(int islike) {
			this.islike = islike;
		}

		public int getCc() {
			return cc;
		}

		public void setCc(int cc) {
			this.cc = cc;
		}

		public int getLc() {
			return lc;
		}

		public void setLc(int lc) {
			this.lc = lc;
		}

	}
}
