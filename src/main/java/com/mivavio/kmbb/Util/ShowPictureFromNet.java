package com.mivavio.kmbb.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片: execute(url0, url1, ...) downloads each address and shows it in the view
 * with the same index given to setViews. An empty address, "null" or a failed download leaves
 * that view as it is.
 */
public class ShowPictureFromNet extends AsyncTask<String, Void, Bitmap[]> {

	private ImageView[] views = {};

	public void setViews(ImageView[] views) {
		this.views = views;
	}

	@Override
	protected Bitmap[] doInBackground(String... urls) {
		Bitmap[] bitmaps = new Bitmap[urls.length];
		for (int i = 0; i < urls.length; i++) {
			if (isCancelled()) {
				return null;
			}
			String url = urls[i];
			if (url == null || url.equals("") || url.equals("null")) {
				continue;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				bitmaps[i] = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.v("ShowPictureFromNet", url + " -> " + e.toString());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return bitmaps;
	}

	@Override
	protected void onPostExecute(Bitmap[] bitmaps) {
		if (isCancelled() || bitmaps == null) {
			return;
		}
		for (int i = 0; i < bitmaps.length && i < views.length; i++) {
			if (bitmaps[i] != null && views[i] != null) {
				views[i].setImageBitmap(bitmaps[i]);
			}
		}
	}
}
