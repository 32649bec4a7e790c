package com.ws.smarttravel.entity;

/**
 * Reply to removing a favorite.
 */
public class RemoveCollectionResult extends ComResult<Void> {
}
