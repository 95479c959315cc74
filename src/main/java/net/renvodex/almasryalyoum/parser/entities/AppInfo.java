package net.renvodex.almasryalyoum.parser.entities;

/**
 * The "app" object of appinfo.json. is_active and is_core count as true only when exactly 1.
 * version is compared with the installed versionName.
 */
public class AppInfo {

	private int is_active;
	private String version;
	private String msg;
	private String store_url;
	private int is_core;

	public int getIs_active() {
		return is_active;
	}

	public String getVersion() {
		return version;
	}

	public String getMsg() {
		return msg;
	}

	public String getStore_url() {
		return store_url;
	}

	public int getIs_core() {
		return is_core;
	}
}
