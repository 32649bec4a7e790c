/*
 * Static helpers used across screens: app version lookup, an external storage check, dp to pixel
 * conversion, resolving an image Uri to a file path, JPEG encoding to Base64 or to a file, EXIF
 * rotation reading, a share intent, and expand and collapse height animations. expand and collapse
 * both go through animateHeight, which sets the view's layout height on each animation frame and
 * requests a new layout.
 */
package com.ws.smarttravel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Small device, bitmap and view helpers shared by the screens.
 */
public class OperTool {

	/** The app's versionCode, or 0 when the package cannot be read. */
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, float dp) {
		// Adds 0.5 before truncating, to round to the nearest pixel: 10dp at density 1.5 gives
		// 15.5, truncated to 15; at density 2.75 it gives 27.5 + 0.5 = 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The file path of a content or file Uri. */
	public static String getPathByUri(Context context, Uri uri) {
		// A file Uri already holds the path; any other Uri is passed to the content resolver to
		// read the MediaStore DATA column.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		// With no cursor, the Uri's own path is used instead; a cursor with no rows gives null.
		if (cursor == null)
			return uri.getPath();
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The bitmap as JPEG in Base64, the form the server takes as imgStr. */
	public static String bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 keeps the Base64 string smaller than the quality 90 used by saveBitmap2file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static boolean saveBitmap2file(Bitmap bitmap, String dirPath, String fileName) {
		try {
			File dir = new File(dirPath);
			// Creates any missing folders; the result is not checked, so a folder that cannot be
			// made shows up as the FileOutputStream exception and a false return.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static Bitmap getBitmapFromFile(String path, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The rotation in degrees that the picture's EXIF data asks for. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any other orientation value, or a file whose EXIF data cannot be read, counts as no
		// rotation.
		return 0;
	}

	/** Shares the text and the image file through the system's share chooser. */
	public static void showShare(Activity activity, String text, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		activity.startActivity(Intent.createChooser(intent, text));
	}

	public static void expand(final View v, long duration) {
		// Measures the view's natural height with its width at most the parent's and its height
		// unbounded, so the target height is the content height; the parent must already be laid
		// out, or its width is 0.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The height is set to 0 before the view turns visible, so it grows from nothing instead
		// of first appearing at full size.
		animateHeight(v, 0, v.getMeasuredHeight(), duration);
		v.setVisibility(View.VISIBLE);
	}

	public static void collapse(final View v, long duration) {
		// Starts from the current on-screen height and shrinks to 0.
		animateHeight(v, v.getHeight(), 0, duration);
	}

	private static void animateHeight(final View v, final int from, final int to, long duration) {
		v.getLayoutParams().height = from;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float t, Transformation trans) {
				// Between the ends the height is linear: from 0 to 200 at t = 0.25 gives 50. At
				// the end an expanded view goes back to WRAP_CONTENT, so later content changes
				// still resize it, and a collapsed view stays at 0.
				v.getLayoutParams().height = t == 1 ? (to == 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT)
						: (int) (from + (to - from) * t);
				// A collapsed view is set to GONE so it takes no space once the animation ends.
				if (t == 1 && to == 0)
					v.setVisibility(View.GONE);
				v.requestLayout();
			}
		};
		a.setDuration(duration);
		v.startAnimation(a);
	}
}
