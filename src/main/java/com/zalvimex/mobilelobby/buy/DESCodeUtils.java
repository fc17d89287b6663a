package com.zalvimex.mobilelobby.buy;

import java.util.UUID;

public class DESCodeUtils {
	/**
	 * A fresh transaction id for each purchase, sent as its developer payload.
	 */
	public static String getBuyTransId() {
		return UUID.randomUUID().toString();
	}
}
