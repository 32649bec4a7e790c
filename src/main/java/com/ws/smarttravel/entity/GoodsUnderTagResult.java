package com.ws.smarttravel.entity;

/**
 * A page of the goods under a tag.
 */
public class GoodsUnderTagResult extends GoodsUnderMenuResult {
}
