/*
 * Stand-in for OpenIAB's helper: a store that is reachable but takes no money. Setup succeeds,
 * every purchase flow ends at once as cancelled by the user, and the inventory holds only what is
 * put into it (nothing by default). Results arrive through the listeners before the call returns.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabHelper {
	/** The user's owned purchases, kept by the store for the whole process as an account keeps them. */
	private static final Inventory owned = new Inventory();

	public OpenIabHelper(Context context, Options options) {
	}

	public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		return owned;
	}

	public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0), owned);
	}

	/** Answers response 1, user cancelled, with no purchase: this store takes no money. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {
		listener.onIabPurchaseFinished(new IabResult(1), null);
	}

	public void consume(Purchase purchase) {
		owned.erasePurchase(purchase.getSku());
	}

	public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
		consume(purchase);
		listener.onConsumeFinished(purchase, new IabResult(0));
	}

	/** No purchase screen is ever opened, so no result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Options {
		public static class Builder {
			public Builder setVerifyMode(int verifyMode) {
				return this;
			}

			public Builder addStoreKeys(Map<String, String> storeKeys) {
				return this;
			}

			public Options build() {
				return new Options();
			}
		}
	}
}
