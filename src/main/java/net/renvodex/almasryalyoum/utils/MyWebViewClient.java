package net.renvodex.almasryalyoum.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.renvodex.almasryalyoum.R;

/**
 * Keeps the activity's loading_progress indicator shown while a page loads and hides it when the
 * page has finished.
 */
public class MyWebViewClient extends WebViewClient {

	private final Activity activity;

	public MyWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.findViewById(R.id.loading_progress).setVisibility(View.GONE);
	}
}
