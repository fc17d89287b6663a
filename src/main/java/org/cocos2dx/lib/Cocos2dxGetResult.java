/*
 * Declares a single callback, resultBack, which takes no arguments and returns nothing.
 */
package org.cocos2dx.lib;

public interface Cocos2dxGetResult {
	public void resultBack(); 
}
