/*
 * Turns a picked image's Uri into either a file path or a Bitmap no larger than a requested size.
 * getImageAbsolutePath sorts the Uri by document authority or scheme, and hands content lookups to
 * getDataColumn, which reads the _data column of the first matching row. compressFromUri opens the
 * Uri twice through decode. The first pass reads only the bounds. The second decodes with a sample
 * size chosen from them, and the result is then scaled to fit. Query and read errors are logged
 * and come back as null.
 */
package com.mivavio.kmbb.Util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩: resolves a picked picture's Uri to a file path and decodes a picture scaled down to
 * fit the given size.
 */
public class ImageCompress {

	private static final String LogTAG = "ImageCompress";

	/** 压缩参数: the largest width and height wanted, and the picture to decode. */
	public static class CompressOptions {
		/**
		 * Zero or less means no limit on that side: compressFromUri then uses the picture's own
		 * width or height instead.
		 */
		public int maxWidth = 800;
		public int maxHeight = 800;
		public Uri uri;
	}

	/**
	 * 根据Uri获取图片的绝对路径. Handles the document Uris that 4.4 and later give
	 * (external storage, downloads, media), plain content Uris and file Uris. Null when none
	 * matches.
	 */
	@SuppressLint("NewApi")
	public String getImageAbsolutePath(Context context, Uri imageUri) {
		if (context == null || imageUri == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, imageUri)) {
			String docId = DocumentsContract.getDocumentId(imageUri);
			// The code reads split[0] as the volume or media type and split[1] as a relative path
			// or row id.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
				// Only the primary volume is mapped to a path; any other volume falls through to
				// the final return null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
				// The downloads document id is parsed as a number and appended as the row id of
				// the public downloads table.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
				// If the type is not image, video or audio, contentUri stays null and
				// getDataColumn returns null for it.
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The row is picked by _ID equal to split[1], bound as a selection argument rather
				// than pasted into the text.
				String selection = MediaStore.Images.Media._ID + "=?";
				String[] selectionArgs = new String[] { split[1] };
				return getDataColumn(context, contentUri, selection, selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		return null;
	}

	/**
	 * Queries uri for the single _data column and returns the first row's value. A null uri, a
	 * null or empty cursor, or any exception gives null, and the cursor is closed in finally on
	 * every path, including the return inside try.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 按最大宽高压缩图片. The picture is decoded with the largest power-of-two sample size that
	 * keeps it at least as large as maxWidth x maxHeight, then scaled down to fit inside them.
	 * Null when the picture cannot be read.
	 */
	public Bitmap compressFromUri(Context context, CompressOptions compressOptions) {
		if (compressOptions == null || compressOptions.uri == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass decodes no pixels; it only fills outWidth and outHeight, which are not
		// positive when nothing could be read.
		options.inJustDecodeBounds = true;
		decode(context, compressOptions.uri, options);
		int actualWidth = options.outWidth;
		int actualHeight = options.outHeight;
		if (actualWidth <= 0 || actualHeight <= 0) {
			return null;
		}
		int maxWidth = compressOptions.maxWidth > 0 ? compressOptions.maxWidth : actualWidth;
		int maxHeight = compressOptions.maxHeight > 0 ? compressOptions.maxHeight : actualHeight;

		// Doubles the sample size while both halved sides still reach the limit. For 3200x2400
		// with 800x800, 2 is taken because 1600>=800 and 1200>=800. The next step of 4 is refused
		// because 600<800, so sampleSize is 2 and the decode is about 1600x1200.
		int sampleSize = 1;
		while (actualWidth / (sampleSize * 2) >= maxWidth
				&& actualHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		// The same options object is reused, so inJustDecodeBounds must be switched off before the
		// second decode or no bitmap would come back.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(context, compressOptions.uri, options);
		if (bitmap == null) {
			return null;
		}
		// 缩放到最大宽高以内
		float scale = Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight());
		// Continuing the example, scale is min(800/1600, 800/1200) = 0.5, giving 800x600; a scale
		// of 1 or more leaves the bitmap as decoded, so nothing is enlarged.
		if (scale < 1) {
			// Math.max keeps each side at least 1 pixel, since createScaledBitmap rejects a zero
			// size.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			// createScaledBitmap may return the same object when the size is unchanged; recycling
			// it then would free the bitmap being returned.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * Opens a fresh stream on each call because a decoded stream is consumed. Errors are logged
	 * and give null, and the stream is closed either way.
	 */
	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			Log.v(LogTAG, e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
