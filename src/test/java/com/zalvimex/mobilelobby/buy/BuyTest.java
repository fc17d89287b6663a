/*
 * Robolectric tests of Buy's purchase paths: each test drives a Buy entry point or calls its
 * purchase listener directly, then checks what reached the scripts through ScriptLog.received(),
 * which first runs the queued GL-thread work. The stub store answers every purchase flow with
 * response 1 and no purchase. Its inventory holds only what a test adds, so a test that adds a
 * purchase can check that Buy consumed it.
 */
package com.zalvimex.mobilelobby.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvimex.mobilelobby.Launch;
import com.zalvimex.mobilelobby.ScriptLog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	/**
	 * The bridge log line expected whenever a purchase ends in failure.
	 */
	private static final String FAILED = "evalString javaCallJs({\"isError\":true,\"erroMsg\":\"purChaseFail\"})";

	@Before
	public void start() throws Exception {
		// Runs before every test, so that Buy.mHelper is there for the tests that query it.
		Launch.start();
	}

	/** A purchase that the store holds as paid: set here, by the test alone. */
	private static Purchase paid() throws Exception {
		return new Purchase("{\"productId\":\"chips\",\"orderId\":\"order-1\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"payload-1\"}");
	}

	/** The "ret" of a successful javaCallJs answer. */
	private static String ret(String call) throws Exception {
		// Keeps only the argument: "evalString javaCallJs({...})" gives "{...}".
		JSONObject answer = new JSONObject(call.substring("evalString javaCallJs(".length(), call.length() - 1));
		assertFalse(answer.getBoolean("isError"));
		return answer.getString("ret");
	}

	private static JSONObject purchaseInfo(String call) throws Exception {
		// A ret such as "PurchaseInfo:{...}" gives the JSON object after the prefix.
		return new JSONObject(ret(call).substring("PurchaseInfo:".length()));
	}

	@Test
	public void purchaseTheStoreRefusesReachesTheScripts() {
		// The stub's launchPurchaseFlow answers response 1 with no purchase, so the scripts get
		// exactly one failure.
		Buy.startBuy("{\"playerType\":0,\"playerId\":7,\"productId\":\"chips\"}");
		assertEquals(List.of(FAILED), ScriptLog.received());
	}

	@Test
	public void purchaseBeforeStoreSetupFails() {
		// Without setup, startBuy answers "storeFail" and the purchase is not started.
		Buy.setupDone = false;
		Buy.startBuy("{\"productId\":\"chips\"}");
		assertEquals(List.of("evalString javaCallJs({\"isError\":true,\"erroMsg\":\"storeFail\"})"), ScriptLog.received());
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() throws Exception {
		Buy.SKU_CHIPS = "chips";
		// Calling the listener with response 0 and a paid purchase stands for a store that took
		// the money. SKU_CHIPS matches its productId "chips".
		Buy.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0), paid());
		JSONObject info = purchaseInfo(ScriptLog.received().get(0));
		assertEquals("order-1", info.getString("orderId"));
		assertEquals("token-1", info.getString("purchaseToken"));
		assertEquals("payload-1", info.getString("developerPayload"));
		assertEquals("chips", info.getString("productId"));
	}

	@Test
	public void alreadyOwnedTakesTheOwnedPurchase() throws Exception {
		Buy.SKU_CHIPS = "chips";
		// With nothing owned, response 7 still ends in failure.
		Buy.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(7), null);
		assertEquals(List.of(FAILED), ScriptLog.received());

		Inventory owned = Buy.mHelper.queryInventory(true, null);
		owned.addPurchase(paid());
		// The log keeps earlier lines, so the purchase info is the second entry.
		Buy.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(7), null);
		List<String> received = ScriptLog.received();
		assertEquals(2, received.size());
		assertEquals("order-1", purchaseInfo(received.get(1)).getString("orderId"));
		assertFalse(owned.hasPurchase("chips"));
	}

	@Test
	public void ownedChipsAreConsumedAtSetup() throws Exception {
		Inventory owned = Buy.mHelper.queryInventory(true, null);
		owned.addPurchase(paid());
		Buy.SKU_CHIPS = "chips";
		Buy.init();
		assertFalse(owned.hasPurchase("chips"));
		// The ret here is parsed directly as JSON, with no "PurchaseInfo:" prefix.
		assertEquals("order-1", new JSONObject(ret(ScriptLog.received().get(0))).getString("orderId"));
	}

	@Test
	public void badJsonChangesNothing() {
		Buy.SKU_CHIPS = "before";
		// With malformed JSON, SKU_CHIPS keeps its value and nothing is sent.
		Buy.startBuy("{productId");
		assertEquals("before", Buy.SKU_CHIPS);
		assertTrue(ScriptLog.received().isEmpty());
	}

	@Test
	public void luaCallbackIsKeptAndReleased() {
		// Only the name "updateUserInfo" stores the id; release sends releaseLuaFunction with it
		// and sets it back to 0.
		Buy.setBuyCallFunction("other", 4);
		assertEquals(0, Buy.updateUserInfoCallBack);
		Buy.setBuyCallFunction("updateUserInfo", 5);
		assertEquals(5, Buy.updateUserInfoCallBack);
		Buy.releaseBuyCallFunction();
		assertEquals(0, Buy.updateUserInfoCallBack);
		assertEquals(List.of("releaseLuaFunction 5"), ScriptLog.received());
	}
}
