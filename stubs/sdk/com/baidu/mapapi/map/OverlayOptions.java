package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay draws.
 */
public abstract class OverlayOptions {
}
