/*
 * Small bitmap helpers: decoding a bundled resource, fetching and decoding an image over HTTP, and
 * wrapping a bitmap in a drawable scaled with the context's resources.
 */
package net.renvodex.almasryalyoum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	public static Bitmap convertResourcesToBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Downloads and decodes the image at url. Any failure gives null.
	 */
	public static Bitmap loadBitmap(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = con.getInputStream();
			// decodeStream returns null for bytes it can't decode, so a null result doesn't tell a
			// failed download from an unreadable image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// MalformedURLException is a subclass of IOException, so a bad url string also lands
			// here and gives null.
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable getDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
