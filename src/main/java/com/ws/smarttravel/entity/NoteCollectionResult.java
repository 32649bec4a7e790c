package com.ws.smarttravel.entity;

/**
 * A page of the member's favorite notes.
 */
public class NoteCollectionResult extends TravelNoteListResult {
}
