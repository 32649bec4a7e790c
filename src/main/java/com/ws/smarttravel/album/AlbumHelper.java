/*
 * Lists device pictures grouped by folder. getHelper returns one shared instance, and init must be
 * called with a Context before getImagesBucketList, because the query uses the ContentResolver
 * that init stores. The scan walks MediaStore rows newest first and puts each into a bucket keyed
 * by folder name, in the order the folders are first met.
 */
package com.ws.smarttravel.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore, grouped by folder (bucket), newest first.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	/**
	 * Null until init is called.
	 */
	private ContentResolver cr;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * Every call scans MediaStore again, so the list is always fresh (refresh changes nothing) and
	 * callers may add to it.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// LinkedHashMap keeps insertion order, so the bucket holding the newest picture comes
		// first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = c.getString(0);
				item.imagePath = c.getString(2);
				// Example: rows from folders A, B, A give bucket A with count 2, then B with count
				// 1. Folders that share a display name merge into one bucket.
				ImageBucket bucket = buckets.get(c.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = c.getString(1);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucket.bucketName, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			// The cursor is closed after the scan; a null cursor leaves the map empty, so an empty
			// list is returned.
			c.close();
		}
		// Each call returns a new list, so a caller changing it does not affect later calls.
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
