/*
 * Holds the icons block of appinfo.json: a base address plus a plain and an active image name for
 * each of four tabs. Gson fills it by matching these field names to JSON keys, so renaming a field
 * leaves it null. getIconUrl joins the base, one name and a density into an image address.
 */
package net.renvodex.almasryalyoum.parser.entities;

public class IconsInfo {

	/**
	 * Prefix for every icon address. getIconUrl appends android/ directly to it, so it must end
	 * with a separator.
	 */
	private String imgs_base_url;
	private String about;
	private String about_active;
	
	private String news;
	private String news_active;
	
	private String send_image;
	private String send_image_active;

	private String settings;
	private String settings_active;
	
	public String getImgs_base_url() {
		return imgs_base_url;
	}
	public void setImgs_base_url(String imgs_base_url) {
		this.imgs_base_url = imgs_base_url;
	}
	

	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	
	public String getAbout_active() {
		return about_active;
	}
	public void setAbout_active(String about_active) {
		this.about_active = about_active;
	}
	
	
	public String getNews() {
		return news;
	}
	public void setNews(String news) {
		this.news = news;
	}
	
	public String getNews_active() {
		return news_active;
	}
	public void setNews_active(String news_active) {
		this.news_active = news_active;
	}
	
	public String getSend_image() {
		return send_image;
	}
	public void setSend_image(String send_image) {
		this.send_image = send_image;
	}
	
	public String getSend_image_active() {
		return send_image_active;
	}
	public void setSend_image_active(String send_image_active) {
		this.send_image_active = send_image_active;
	}
	
	public String getSettings() {
		return settings;
	}
	public void setSettings(String settings) {
		this.settings = settings;
	}
	
	public String getSettings_active() {
		return settings_active;
	}
	public void setSettings_active(String settings_active) {
		this.settings_active = settings_active;
	}
}
