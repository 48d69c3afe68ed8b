/*
 * Holds one photography service entry: string id, cover url, name and price, plus the cover's
 * pixel width and height as ints.
 */
package com.ixvebex.android.model;

/**
 * 摄影服务列表信息
 */
public class ServiceDataInfo {

	/**
	 * 服务类
	 */
	public static class Service {

		private String id;	// 服务ID
		private String url;	// 封面
		private String name;	// 服务名称
		private String price;	// 价格
		private int faceW;	// 封面宽
		private int faceH;	// 封面高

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

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The price stays the string it was given, with no number parsing or formatting here.
		 */
		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public int getFaceW() {
			return faceW;
		}

		public void setFaceW(int faceW) {
			this.faceW = faceW;
		}

		public int getFaceH() {
			return faceH;
		}

		public void setFaceH(int faceH) {
			this.faceH = faceH;
		}

	}
}
