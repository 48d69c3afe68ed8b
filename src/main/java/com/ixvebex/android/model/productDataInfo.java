/*
 * Holds one work in a list: integer id, cover url, title, photo count, and the cover's width and
 * height.
 */
package com.ixvebex.android.model;

/**
 * 作品列表信息
 */
public class productDataInfo {

	/**
	 * 作品类
	 */
	public static class Product {

		private int id;	// 作品ID
		private String url;	// 封面
		private String title;	// 作品名称
		private String num;	// 照片数
		private int width;	// 封面宽
		private int height;	// 封面高

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * The photo count is a string while id, width and height are ints, so it must be parsed
		 * before use as a number.
		 */
		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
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
