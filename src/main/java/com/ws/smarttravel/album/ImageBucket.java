/*
 * Holds one album folder's name, its image count and its images.
 */
package com.ws.smarttravel.album;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
