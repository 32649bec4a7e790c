/*
 * Plain record of one viewed item: a number, a description, a picture and a price, each kept as a
 * string with a getter and a setter.
 */
package com.ws.smarttravel.entity;

/**
 * A viewed item kept in the history.
 */
public class MyCollection {
	private String no;
	private String description;
	private String pic;
	/**
	 * Price is a String, so no numeric check or arithmetic happens in this class.
	 */
	private String price;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
