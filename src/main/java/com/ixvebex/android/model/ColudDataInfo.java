/*
 * Plain holder for one cloud album entry, with four string fields that start null and are set and
 * read through matching accessors without any checks.
 */
package com.ixvebex.android.model;

/**
 * 相册云列表信息
 */
public class ColudDataInfo {

	/**
	 * 相册类
	 */
	public static class Could {

		private String id;	// 相册ID
		private String title;	// 相册名称
		private String coverUrl;	// 封面
		private String cipher;	// 相册密码

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public void setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
		}

		public String getCipher() {
			return cipher;
		}

		public void setCipher(String cipher) {
			this.cipher = cipher;
		}

	}
}
