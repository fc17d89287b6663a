package com.zalvimex.mobilelobby.buy;

import java.util.HashMap;
import java.util.Map;

public class Config {
	/**
	 * Store name to the store's public key for OpenIabHelper. The publisher's key is not in the
	 * sources: this is a placeholder.
	 */
	public static final Map<String, String> STORE_KEYS_MAP = new HashMap<String, String>();
	static {
		STORE_KEYS_MAP.put("com.google.play", "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
	}
}
