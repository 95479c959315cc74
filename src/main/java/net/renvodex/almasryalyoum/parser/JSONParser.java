/*
 * Fetches JSON over HTTP and reads the server's appinfo document to rewrite links and to build
 * icon image addresses. getResponseFromServer does the fetch. Both other methods call it for
 * appinfo.json on every call, bind the text to InAppNotification with Gson, and then read either
 * the urls list or the icons block. Nothing is cached here, so each call makes a new request.
 */
package net.renvodex.almasryalyoum.parser;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.datahelper.AppInfoDataHelper;
import net.renvodex.almasryalyoum.parser.entities.IconsInfo;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.URLInfo;
import net.renvodex.almasryalyoum.utils.UIUtilities;

public class JSONParser {

	/**
	 * Sends a plain GET using the connection's defaults and returns the body. It returns an empty
	 * string when the status is not 200 or an IOException occurs, so callers can't tell a failure
	 * from an empty body.
	 */
	public static String getResponseFromServer(Context context, String url) {

		StringBuilder result = new StringBuilder();
		try {

			URL _url = new URL(url);
			// send GET request
			HttpURLConnection con = (HttpURLConnection) _url.openConnection();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						con.getInputStream()), 8192);
				String line;
				while ((line = rd.readLine()) != null) {
					// readLine strips line breaks and none are added back, so a multi-line body
					// comes back as one line.
					result.append(line);
				}
				rd.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result.toString();
	}
	
	/**
	 * Fetches appinfo.json again on every call. The url comes back unchanged when the diagonal is
	 * over 9.5 inches and the list is non-empty. Otherwise the first pair whose durl occurs in the
	 * url is applied, and null is returned when none matches, the list is empty or appinfo.json can't
	 * be had.
	 */
	public static String getNotificationURL(Activity act, String url){

		Gson gson = new Gson();
    	String jsonResponse = JSONParser.getResponseFromServer(act, UIConstants.URL_APPINFO);
		// Gson returns null for an empty string, which is how a failed fetch reaches the null
		// check below.
		InAppNotification inApp = gson.fromJson(jsonResponse, InAppNotification.class);
		if (inApp == null)
			return null;

		ArrayList<URLInfo> arr = inApp.getUrls();
		for(int i=0;i<arr.size();i++){
			URLInfo obj = arr.get(i);
			System.out.println("dURL: "+obj.getDurl());
			System.out.println("mURL: "+obj.getMurl());
			
			double inch = UIUtilities.getScreenInch(act);
			if(inch>9.5){
				return url;
			}
			// replace swaps every occurrence: url a/x/b/x with durl x and murl y gives a/y/b/y.
			if(url.contains(obj.getDurl()))
				return url.replace(obj.getDurl(), obj.getMurl());
		}
		
		return null;
	}
	
	
	/**
	 * Picks the plain or active image name for one of four tab ids and joins it with the base
	 * address and the device density.
	 */
	public static String getIconUrl(Activity act, int index, boolean isActive){

		Gson gson = new Gson();
    	String jsonResponse = JSONParser.getResponseFromServer(act, UIConstants.URL_APPINFO);
		InAppNotification inApp = gson.fromJson(jsonResponse, InAppNotification.class);

		IconsInfo obj = inApp.getIcons();
		String imageUrl = "";
		switch (index) {
		case UIConstants.ID_NEWS:
			if(isActive)
				imageUrl = obj.getNews_active();
			else
				imageUrl = obj.getNews();
			break;
		case UIConstants.ID_ABOUT:
			if(isActive)
				imageUrl = obj.getAbout_active();
			else
				imageUrl = obj.getAbout();
			break;
		case UIConstants.ID_SETTINGS:
			if(isActive)
				imageUrl = obj.getSettings_active();
			else
				imageUrl = obj.getSettings();
			break;
		case UIConstants.ID_SEND:
			if(isActive)
				imageUrl = obj.getSend_image_active();
			else
				imageUrl = obj.getSend_image();
			break;

		// An unknown index leaves imageUrl empty, so the result ends in android/_<density>.png.
		default:
			break;
		}
		// Example: base B/, name news and density xhdpi give B/android/news_xhdpi.png. No
		// separator is added before android/.
		return obj.getImgs_base_url()+"android/"+imageUrl+"_"+AppInfoDataHelper.getDeviceDensity(act)+".png";
	}

}
