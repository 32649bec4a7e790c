package com.ws.smarttravel.entity;

/**
 * Reply to removing a note from the favorites.
 */
public class RemoveNoteCollectionResult extends ModelResult {
}
