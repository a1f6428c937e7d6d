package com.mirivan.gamesdk.api.callback;

/**
 * 初始化结果回调
 */
public interface OnInitFinishedListener {
}
