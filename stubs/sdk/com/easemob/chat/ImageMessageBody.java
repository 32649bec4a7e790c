package com.easemob.chat;

import java.io.File;

/**
 * Stand-in for the Easemob chat SDK's ImageMessageBody: the image file of a message.
 */
public class ImageMessageBody extends MessageBody {
	private final File file;

	public ImageMessageBody(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
