/*
 * Top-level model of appinfo.json. Gson binds it by field name, and any key missing from the
 * response leaves its field null. The app and message blocks drive the dialogs in
 * checkInAppNotification, icons feeds getIconUrl, and urls feeds getNotificationURL.
 */
package net.renvodex.almasryalyoum.parser.entities;

import java.util.ArrayList;

public class InAppNotification {

	private String news_mobile_url;
	private String news_web_url;
	
	private String send_image_url;
	private String send_image_mailto_url;
	
	private String about_url;
	private AppInfo app;
	private MessageInfo message;
	private IconsInfo icons;
	/**
	 * Ordered list of rewrite pairs. getNotificationURL uses the first pair whose durl matches, so
	 * order matters. It is null when the key is absent.
	 */
	private ArrayList<URLInfo> urls;
	
	public String getNews_mobile_url() {
		return news_mobile_url;
	}
	public void setNews_mobile_url(String news_mobile_url) {
		this.news_mobile_url = news_mobile_url;
	}
	
	public String getNews_web_url() {
		return news_web_url;
	}
	public void setNews_web_url(String news_web_url) {
		this.news_web_url = news_web_url;
	}
	
	public String getSend_image_url() {
		return send_image_url;
	}
	public void setSend_image_url(String send_image_url) {
		this.send_image_url = send_image_url;
	}
	
	public String getSend_image_mailto_url() {
		return send_image_mailto_url;
	}
	public void setSend_image_mailto_url(String send_image_mailto_url) {
		this.send_image_mailto_url = send_image_mailto_url;
	}
	

	public String getAbout_url() {
		return about_url;
	}
	public void setAbout_url(String about_url) {
		this.about_url = about_url;
	}
	

	public AppInfo getApp() {
		return app;
	}
	public void setApp(AppInfo app) {
		this.app = app;
	}
	

	public MessageInfo getMessage() {
		return message;
	}
	public void setMessage(MessageInfo message) {
		this.message = message;
	}
	
	
	public IconsInfo getIcons() {
		return icons;
	}
	public void setIcons(IconsInfo icons) {
		this.icons = icons;
	}
	
	public ArrayList<URLInfo> getUrls() {
		return urls;
	}
	public void setUrls(ArrayList<URLInfo> urls) {
		this.urls = urls;
	}
}
