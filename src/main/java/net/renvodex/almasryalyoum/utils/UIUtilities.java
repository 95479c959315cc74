/*
 * Static helpers for screens: WebView setup, address and screen-size calculations, fonts, version
 * lookups, and the in-app update and message dialogs driven by appinfo.json. Most methods are
 * stateless calculations. checkInAppNotification reads the cached notification from MApplication,
 * falls back to a fetch through JSONParser, and records shown message ids through
 * DataStorageManager. getScreenInch also decides the icon density label and whether addresses are
 * rewritten.
 */
package net.renvodex.almasryalyoum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.URL;

import net.renvodex.almasryalyoum.MApplication;
import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.JSONParser;
import net.renvodex.almasryalyoum.parser.entities.AppInfo;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.MessageInfo;
import net.renvodex.almasryalyoum.sharedpreference.DataStorageManager;

public class UIUtilities {
	/**
	 * Set once, from the running platform level, when the class loads.
	 */
	public final static boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Configures webView, loads url, tints the progress indicator and installs a MyWebViewClient.
	 * context must be an Activity whose layout contains loading_progress, or the cast or the tint
	 * call fails.
	 */
	public static void setWebViewSettings(final Context context, WebView webView, final String url) {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setSupportZoom(true);

		webView.loadUrl(url);
		Activity activity = (Activity) context;
		ProgressBar indicator = activity.findViewById(R.id.loading_progress);
		// MULTIPLY blends red into the spinner's existing drawable instead of replacing it.
		indicator.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		MyWebViewClient webViewClient = new MyWebViewClient(activity);
		webView.setWebViewClient(webViewClient);
	}

	public static String getBaseUrl(String url) {
		if (url == null)
			return null;

		URL parsedUrl;
		try {
			parsedUrl = new URL(url);
		} catch (Exception e) {
			return null;
		}

		return parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority() + "/";
	}

	public static boolean isTablet(Context con) {
		boolean isTablet = false;
		// The size bits are compared with >=, so large and xlarge layouts both count as tablets.
		if ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			isTablet = true;
		return isTablet;
	}

	public static void setTextFont(TextView textView, Context context) {

		// The font file is read from assets on every call, with no caching.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/AlmaraiRegular.ttf");

		// A null textView is ignored.
		if (tf != null && textView != null) {
			textView.setTypeface(tf);
		}
	}

	public static boolean isAboveHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Returns the current width in pixels, which changes with orientation, and 0 for a null
	 * context.
	 */
	public static int getScreenWidth(Context con) {
		int width = 0;
		if (con != null) {
			DisplayMetrics displaymetrics = con.getResources().getDisplayMetrics();
			width = displaymetrics.widthPixels;
		}
		return width;
	}
	
	/**
	 * Finds the diagonal from pixel counts divided by each axis's dpi. Example: 1080 by 1920
	 * pixels at 480 dpi gives 2.25 by 4.0 inches and a diagonal of about 4.59. Returns 0 for a
	 * null context.
	 */
	public static double getScreenInch(Context con) {
		double inches = 0;
		if (con != null) {
			// get absolute screen dimensions in pixels
			DisplayMetrics displaymetrics = con.getResources().getDisplayMetrics();
			int scrWidth = displaymetrics.widthPixels;
			int scrHeight = displaymetrics.heightPixels;
			// get the dpi of the screen for horizontal and vertical axis
			float dpiX = displaymetrics.xdpi;
			float dpiY = displaymetrics.ydpi;
			// calculate the actual width and height in inches
			float widthInches = scrWidth / dpiX;
			float heightInches = scrHeight / dpiY;
			// compute the screen size
			inches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
		}
		return inches;
	}

	
	/**
	 * Can show two dialogs in one call: an update prompt when the app block is active and its
	 * version differs from the installed one, and a message dialog. Uses the notification cached
	 * in MApplication when there is one. A fetched notification is not stored back, so while the
	 * cache is empty each call fetches again.
	 */
	public static void checkInAppNotification(Activity act) {

		InAppNotification inApp = MApplication.getInAppNotification();

		if (inApp == null) {
			Gson gson = new Gson();
			String jsonResponse = JSONParser.getResponseFromServer(act, UIConstants.URL_APPINFO);
			inApp = gson.fromJson(jsonResponse, InAppNotification.class);
		}
		// Nothing to show when the server did not answer.
		if (inApp == null)
			return;

		AppInfo appObj = inApp.getApp();
		MessageInfo msgObj = inApp.getMessage();

		// If getAppVersion returns null, equals is false and the update prompt still shows.
		// is_core equal to 1 is passed as the dialog's last flag.
		if (appObj.getIs_active() == 1 && !appObj.getVersion().equals(getAppVersion(act))) {
			UIManager.showInAppNotificationDialog(act, act.getString(R.string.update_button), act.getString(R.string.not_now), appObj.getMsg(), appObj.getStore_url(), appObj.getIs_core() == 1);
		}

		if (msgObj.getIs_active() == 1) {

			// A new msg_id is shown once and then stored. The same id shows again only when
			// is_repeated is 1. Because the stored default is 0, a message with id 0 counts as
			// already seen.
			if (msgObj.getMsg_id() != DataStorageManager.getInstance().getIntValue(act.getString(R.string.message_id_pref), 0)) {
				UIManager.showInAppNotificationDialog(act, act.getString(R.string.ok), act.getString(R.string.cancel), msgObj.getMsg(), msgObj.getMsg_url(), false);
				DataStorageManager.getInstance().addInt(act.getString(R.string.message_id_pref), msgObj.getMsg_id());
			} else if (msgObj.getIs_repeated() == 1) {
				UIManager.showInAppNotificationDialog(act, act.getString(R.string.ok), act.getString(R.string.cancel), msgObj.getMsg(), msgObj.getMsg_url(), false);
			}
		}
	}

	/**
	 * Reads this package's versionName, and returns null if the lookup fails.
	 */
	public static String getAppVersion(Context con) {
		String versionName = null;
		PackageInfo packageInfo;
		try {
			packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Returns the user-visible release string, not the numeric API level.
	 */
	public static String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}

}
