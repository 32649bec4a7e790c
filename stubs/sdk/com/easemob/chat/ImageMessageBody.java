package com.easemob.chat;

import java.io.File;

/**
 * Stand-in for the Easemob chat SDK's ImageMessageBody: an image message (the file is not sent).
 */
public class ImageMessageBody extends MessageBody {
	public ImageMessageBody(File file) {
	}
}
