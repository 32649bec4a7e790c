package com.ws.smarttravel.entity;

/**
 * A page of the member's favorite scenes.
 */
public class CollectionResult extends TagGoodsResult {
}
