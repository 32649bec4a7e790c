package com.ws.smarttravel.entity;

/**
 * Reply to adding a favorite.
 */
public class AddCollectionResult extends ComResult<Void> {
}
