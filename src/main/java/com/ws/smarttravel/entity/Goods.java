/*
 * Holds a scene as plain Serializable fields: text details, times, prices, coordinates and its
 * images. Every field has a setter, but only the id, name, default image, introduction and
 * coordinates can be read back, plus each image's url. Nothing here checks or converts values;
 * each is stored as given.
 */
package com.ws.smarttravel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A scene (goods) with every detail the server keeps.
 */
public class Goods implements Serializable {
	private String address;
	/**
	 * Times are kept as strings, so their format is not checked here.
	 */
	private String beginTime;
	private String busLine;
	private String consumerDesc;
	private String createTime;
	private String drivingLine;
	private String endTime;
	private String imageDefault;
	private String introduce;
	private String modifyTime;
	private String name;
	private String recommendInfo;
	private String refundDesc;
	private String reservactionNotive;
	private String specs;
	private String useDesc;
	/**
	 * An unset id reads 0.
	 */
	private int id;
	/**
	 * Unset coordinates read 0.0, which cannot be told apart from a real zero.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Prices are doubles, so sums or comparisons can show floating-point rounding.
	 */
	private double marketPrice;
	private double price;
	/**
	 * Null until setGoodsImgs is called.
	 */
	private List<GoodsImg> goodsImgs;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setBusLine(String busLine) {
		this.busLine = busLine;
	}

	public void setConsumerDesc(String consumerDesc) {
		this.consumerDesc = consumerDesc;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDrivingLine(String drivingLine) {
		this.drivingLine = drivingLine;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImageDefault() {
		return imageDefault;
	}

	public void setImageDefault(String imageDefault) {
		this.imageDefault = imageDefault;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecommendInfo(String recommendInfo) {
		this.recommendInfo = recommendInfo;
	}

	public void setRefundDesc(String refundDesc) {
		this.refundDesc = refundDesc;
	}

	public void setReservactionNotive(String reservactionNotive) {
		this.reservactionNotive = reservactionNotive;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public void setUseDesc(String useDesc) {
		this.useDesc = useDesc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setGoodsImgs(List<GoodsImg> goodsImgs) {
		this.goodsImgs = goodsImgs;
	}

	/**
	 * An image of a goods.
	 */
	public static class GoodsImg implements Serializable {
		private int id;
		private String imageName;
		/**
		 * Kept as an int flag rather than a boolean.
		 */
		private int isDefault;
		private String url;

		public void setId(int id) {
			this.id = id;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}

		public void setIsDefault(int isDefault) {
			this.isDefault = isDefault;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
