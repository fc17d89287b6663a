package com.zalvimex.mobilelobby;

/**
 * Callback that JavaJs runs when the game's scripts ask Mobilelobby to hide or show the bars.
 */
public interface DataBackConstant {
	public void resultDataBack();
}
