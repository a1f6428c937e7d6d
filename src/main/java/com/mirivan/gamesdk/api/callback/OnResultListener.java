package com.mirivan.gamesdk.api.callback;

/**
 * 游戏请求回调
 */
public interface OnResultListener {
}
