package com.ws.smarttravel.entity;

/**
 * Scenes found by key or place.
 */
public class SearchGoodsResult extends TagGoodsResult {
}
