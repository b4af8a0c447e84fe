/*
 * Payment request holder with an order id, a product name, an integer price and a string map of
 * extra fields. SdkCommonObject.onPaidRequest sends the order id and the map back as JSON.
 */
package com.beldaza.models;

import java.util.HashMap;
import java.util.Map;

public class PayData {
	private String myOrderId;
	private String productName;
	/** 价格，单位：分 */
	private int productRealPrice;
	/**
	 * Starts as an empty map, so getEx never returns null.
	 */
	private Map<String, String> ex = new HashMap<String, String>();

	public String getMyOrderId() {
		return myOrderId;
	}

	public void setMyOrderId(String myOrderId) {
		this.myOrderId = myOrderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductRealPrice() {
		return productRealPrice;
	}

	public void setProductRealPrice(int productRealPrice) {
		this.productRealPrice = productRealPrice;
	}

	public Map<String, String> getEx() {
		return ex;
	}

	public void setEx(Map<String, String> ex) {
		// A null argument is replaced with a fresh empty map, keeping getEx non-null; a non-null
		// map is stored as given, so the caller's later changes show through.
		this.ex = ex == null ? new HashMap<String, String>() : ex;
	}
}
