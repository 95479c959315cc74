package net.renvodex.almasryalyoum.constants;

public class UIConstants {

	public final static String INTENT_KEY_NEWS_FIRST_CREATION = "firstCreation";
	public final static String INTENT_KEY_URL = "myUrl";
	public final static String KEY_LAST_URL = "lastURL";

	/**
	 * Tab ids. JSONParser.getIconUrl switches on these values to pick the icon name.
	 */
	public final static int ID_NEWS = 1;
	public final static int ID_SETTINGS = 2;
	public final static int ID_ABOUT = 3;
	public final static int ID_SEND = 4;

	public final static String URL_CONNECTION_FILE = "https://www.news-site.example/mobileapp/connection.json";
	public final static String URL_APPINFO = "https://www.news-site.example/mobileapp/appinfo.json";

	public final static int RESPONSE_STATUS_CODE_SUCCESS = 0;

	public UIConstants() {
	}
}
