package com.ws.smarttravel.entity;

/**
 * A picture picked for a new note, with its caption.
 */
public class NoteImage {
	private String uri;
	private String description;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
