/*
 * Stand-in for OpenIAB's purchase: the store's purchase data, a JSON object, read field by field.
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final JSONObject data;

	public Purchase(String purchaseData) throws JSONException {
		data = new JSONObject(purchaseData);
	}

	public String getSku() {
		return data.optString("productId");
	}

	public String getOrderId() {
		return data.optString("orderId");
	}

	public String getToken() {
		return data.optString("purchaseToken");
	}

	public String getPackageName() {
		return data.optString("packageName");
	}

	public String getDeveloperPayload() {
		return data.optString("developerPayload");
	}

	public long getPurchaseTime() {
		return data.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return data.optInt("purchaseState");
	}

	public String getAppstoreName() {
		// Always "com.google.play" in this stub; in OpenIAB it names the store the purchase came
		// from.
		return "com.google.play";
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
