/*
 * Implementers get one call, OnLoginFinishedListener, carrying the LoginResult of a login.
 */
package com.mirivan.gamesdk.api.callback;

/**
 * 登录结果回调
 */
public interface OnLoginFinishedListener {
	public void OnLoginFinishedListener(LoginResult result);
}
