/*
 * Implementers get a single call, with no arguments, when the player is logged out.
 */
package com.mirivan.gamesdk.api.callback;

/**
 * 注销回调
 */
public interface OnSDKLoginOutListener {
	public void onSDKLoginOutListener();
}
