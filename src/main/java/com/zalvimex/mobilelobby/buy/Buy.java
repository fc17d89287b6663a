/*
 * Runs in-app purchases for a Cocos2d-x activity through OpenIabHelper and reports each outcome to
 * the JavaScript layer by evaluating javaCallJs(...) with a JSON object. setupMainActivity stores
 * the activity and starts setup, and on success the inventory listener consumes any leftover
 * purchase of the current product. startBuy parses a JSON request and calls pay, which records the
 * product in the static SKU_CHIPS and launches the purchase flow unless setup has not succeeded.
 * The purchase and consume listeners copy their arguments into static fields and post the
 * reporting work to the GL thread. All state is static, so setupMainActivity must run before pay,
 * and the shared fields hold one purchase at a time.
 */
package com.zalvimex.mobilelobby.buy;

import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class Buy
{
	
	static final String TAG = "YandexBuy";
	// Google商店IAP SDK调用OnActivityResult的请求Code
	static final int RC_REQUEST = 10001;

	// The helper object
	static OpenIabHelper mHelper;

	IInAppBillingService mService;
	
	/**
	 * Error message sent to JS when the purchase flow fails or no owned purchase can be found for
	 * the current product.
	 */
	static String purChaseFail = "purChaseFail";
	/**
	 * Error message sent when pay runs before setup has succeeded.
	 */
	private static String storeFail = "storeFail";

	// 全局的Activity变量
	static Cocos2dxActivity _mainAct;
	// 全局的Bundle变量
	private static Bundle _mainBundle;
	// Google商店是否初始化成功
	protected static boolean setupDone;
	// 当前购买的商品ID
	protected static String SKU_CHIPS;
	// 虚拟货币
	static final String SKU_DOLLARS = "dollars";

	/**
	 * Listeners copy their arguments here so the Runnables posted to the GL thread can read them;
	 * a second callback arriving before that Runnable runs overwrites them.
	 */
	static Purchase _onConsumeFinishedPurchase;
	static IabResult _onIabPurchaseFinishedIabResult;
	static Purchase _onIabPurchaseFinishedPurchase;
	private static int luacallback;

	/**
	 * 设置主Activity并初始化支付
	 */
	public static OpenIabHelper setupMainActivity(Cocos2dxActivity act, Bundle mainBundle)
	{
		// Stored before init because init hands _mainAct to the new OpenIabHelper.
		_mainAct = act;
		_mainBundle = mainBundle;
		init();
		return mHelper;
	}

	public static void init()
	{
		OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder().setVerifyMode(0).addStoreKeys(Config.STORE_KEYS_MAP);
		mHelper = new OpenIabHelper(_mainAct, builder.build());
		// 初始化并映射渠道商
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// Setup finishes asynchronously; until it does, setupDone keeps its default false
				// and pay answers with storeFail.
				if (!result.isSuccess())
				{
					setupDone = false;
				}
				else
				{
					setupDone = true;
					// 获取游戏内用户已经购买的商品
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{

			// A failed query or a missing helper is ignored, and nothing is reported to JS.
			if (mHelper == null || result.isFailure())
			{

			}
			else
			{
				
				// These checks do not change control flow; whether anything is consumed depends
				// only on getPurchase below.
				if (!inventory.hasPurchase(SKU_DOLLARS))
				{
					inventory.hasPurchase(SKU_CHIPS);
				}

				// Uses the product last passed to pay, and the consume outcome goes to
				// mConsumeFinishedListener.
				Purchase chipsPurchase = inventory.getPurchase(SKU_CHIPS);

				// 用户是否信任Google商店的购买信息奖励
				if (chipsPurchase != null && verifyDeveloperPayload(chipsPurchase))
				{
					// 先消耗掉用户已经购买的这个商品
					mHelper.consumeAsync(inventory.getPurchase(SKU_CHIPS), mConsumeFinishedListener);
				}

			}
		}
	};

	/**
	 * 签名投递
	 */
	static boolean verifyDeveloperPayload(Purchase p)
	{
		// Always returns true, so every payload check in the listeners passes.
		boolean flag = true;

		return flag;
	}

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
		    Log.v(TAG, "--buy--onIabPurchaseFinished");
			
            _onIabPurchaseFinishedPurchase = purchase;
            _onIabPurchaseFinishedIabResult = result;
		
            // The JS bridge is called from the GL thread, so the result handling is posted there
            // with runOnGLThread.
            Runnable runnable = new Runnable()
            {
                
                @Override
                public void run()
                {
                    try {
                        Log.v(TAG, "--buy--onIabPurchaseFinished--run");
                        
                        Purchase purchase = _onIabPurchaseFinishedPurchase;
                        IabResult result = _onIabPurchaseFinishedIabResult;
                        
                        if (result.isFailure())
                        {
                            // Any failure other than response 7 is reported as purChaseFail.
                            // Response 7 is handled as "already owned", so the owned purchase is
                            // looked up and delivered instead.
                            if (result.getResponse() != 7)
                            {
                                purchaseFail(purChaseFail);
                                return;
                            }
                            Log.i(TAG, "Item Already Owned (7) : queryInventoryAsync");

                            Inventory inventory = null;
                            try
                            {
                                // This is a synchronous query on the GL thread. If it throws,
                                // inventory stays null and purchase keeps the listener's value;
                                // when that value is null, no message reaches JS at all.
                                inventory = mHelper.queryInventory(true, null);
                            }
                            catch (IabException e)
                            {
                                Log.e(TAG, "queryInventory error: " + e.getMessage());
                            }

                            if (inventory != null)
                            {
                                purchase = inventory.getPurchase(SKU_CHIPS);

                                if (purchase == null)
                                {
                                    purchaseFail(purChaseFail);
                                    return;
                                }
                            }
                        }

                        // Because verifyDeveloperPayload returns true, the failure branch never
                        // runs, and the second branch depends only on purchase being non-null.
                        boolean isVerifyDeveloperPayload = verifyDeveloperPayload(purchase);

                        if (!isVerifyDeveloperPayload)
                        {
                            purchaseFail(purChaseFail);

                        }
                        else if (purchase != null && verifyDeveloperPayload(purchase))
                        {
                            // 这是基本安全合理的未使用掉的商品购买记录。
                            mHelper.consume(purchase);

                            try
                            {
                                JSONObject data = new JSONObject();
                                data.put("isError", false);
                       
                                JSONObject mPurchaseInfo = new JSONObject();
                                mPurchaseInfo.put("orderId", purchase.getOrderId());
                                mPurchaseInfo.put("purchaseToken", purchase.getToken());
                                mPurchaseInfo.put("packageName", purchase.getPackageName());
                                // Both null and empty payloads become "", so the field is always a
                                // string.
                                if (purchase.getDeveloperPayload() == null || purchase.getDeveloperPayload().equals(""))
                                {
                                    mPurchaseInfo.put("developerPayload", "");
                                }
                                else
                                {
                                    mPurchaseInfo.put("developerPayload", purchase.getDeveloperPayload());
                                }
                                mPurchaseInfo.put("purchaseTime", purchase.getPurchaseTime());
                                mPurchaseInfo.put("purchaseState", purchase.getPurchaseState());
                                // Taken from SKU_CHIPS rather than from the purchase, so it
                                // reflects the latest pay call.
                                mPurchaseInfo.put("productId", SKU_CHIPS);
                                purchase.getAppstoreName();
                                // The purchase JSON is stored as text with a "PurchaseInfo:"
                                // prefix, so "ret" is a string rather than a nested object.
                                data.put("ret", "PurchaseInfo:" + mPurchaseInfo.toString());
    
                                // Produces an expression such as
                                // javaCallJs({"isError":false,"ret":"PurchaseInfo:{...}"}).
                                String ret = "javaCallJs(" + data.toString() + ")";
                                Cocos2dxJavascriptJavaBridge.evalString(ret);
                            }
                            catch (JSONException e)
                            {
    
                            }

                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            _mainAct.runOnGLThread(runnable);

		}
	};

	static void purchaseFail(final String errMsg)
	{
	    
	    // errMsg is final so the posted Runnable can capture it.
	    Log.v(TAG, "--buy--purchaseFail " + errMsg);

	    _mainAct.runOnGLThread(new Runnable()
	    {
	        
	        @Override
	        public void run()
	        {
	            try {
	                Log.v(TAG, "--buy--purchaseFail--run");
                    JSONObject data = new JSONObject();
                    data.put("isError", true);
                    // The key is spelled "erroMsg"; renaming it changes the message format JS
                    // receives.
                    data.put("erroMsg", errMsg);
                    String ret = "javaCallJs(" + data.toString() + ")";
                    Cocos2dxJavascriptJavaBridge.evalString(ret);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
	        }
	        
	    });
	}

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// Results that arrive after the helper is gone are dropped, and failed consumes send
			// nothing to JS.
			if (mHelper != null)
			{
				_onConsumeFinishedPurchase = purchase;
				if (result.isSuccess())
				{
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Sends Purchase.toString(), unlike the purchase-flow path, which
								// sends "PurchaseInfo:" JSON.
								String ret = _onConsumeFinishedPurchase.toString();
								JSONObject data = new JSONObject();
								
								data.put("isError", false);
								data.put("ret", ret);

								String ret1 = "javaCallJs(" + data.toString() + ")";
								Cocos2dxJavascriptJavaBridge.evalString(ret1);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					};
					_mainAct.runOnGLThread(runnable);
				}
			}

		}
	};
	/**
	 * 解析购买参数并发起支付
	 */
	public static void startBuy(String strContent)
	{
		// Reads the keys playerType, playerId and productId; optInt and optString yield 0 and ""
		// when a key is missing.
		Log.d("startBuy", "" + strContent);

		try
		{
			Log.d("startBuy", " startBuy");
			JSONObject myResult = new JSONObject(strContent);
			Log.d("myResult", " " + myResult);
			int loginType = myResult.optInt("playerType"); // 渠道类型
			Log.d("loginType", " " + loginType);
			int playerID = myResult.optInt("playerId"); // 玩家ID
			Log.d("playerID", " " + playerID);
			String productId = myResult.optString("productId");
			Log.d("productId", " " + productId);

			// Both branches make the same call, so playerType does not change the outcome.
			if (loginType == 0)
			{
				try
				{
					pay(String.valueOf(playerID), productId);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					pay(String.valueOf(playerID), productId);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 类库支付
	 */
	public static void pay(String playerId, String productId) throws IOException
	{
	    Log.v(TAG, "--buy--pay--");
		System.out.println(productId);

		// A fresh transaction ID from DESCodeUtils becomes the developer payload handed to
		// launchPurchaseFlow.
		String payload = DESCodeUtils.getBuyTransId();

		// Set before the setup check, so even a request rejected with storeFail replaces the
		// shared product ID.
		SKU_CHIPS = productId;

		Log.v(TAG, "--buy--setupDone = " + setupDone);
		
		// Setup is not retried here; if it failed or has not finished, the request is rejected.
		if (!setupDone)
		{
			purchaseFail(storeFail);
		}
		else
		{
			// Returns once the flow has started; the outcome arrives later in
			// mPurchaseFinishedListener under request code RC_REQUEST.
			mHelper.launchPurchaseFlow(_mainAct, productId, RC_REQUEST, mPurchaseFinishedListener, payload);
			Log.v(TAG, "--buy--mHelper.launchPurchaseFlow -- end");
		}
	}
	
    /**
     * Only "updateUserInfo" is recognised; any other name is ignored.
     */
    public static void setBuyCallFunction(String functionName, int callback) {
        if (functionName.equals("updateUserInfo")) {
            updateUserInfoCallBack = callback;
        }
    }

    public static int updateUserInfoCallBack = 0;

    public static void releaseBuyCallFunction() {
        // Releases the stored Lua function and then resets the handle to 0, the value it starts
        // with.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(updateUserInfoCallBack);
        updateUserInfoCallBack = 0;
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

}
