package com.fenreria.sdk.video;

/**
 * 加载广告的接口
 */
public interface LoadAdapter {
}
