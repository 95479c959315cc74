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

	/**
	 * The server's base URL. The system property server.url points the app at another server, such
	 * as the stand-in server on this machine; a device never sets it.
	 */
	public final static String URL_SERVER = System.getProperty("server.url", "https://www.news-site.example/");
	public final static String URL_CONNECTION_FILE = URL_SERVER + "mobileapp/connection.json";
	public final static String URL_APPINFO = URL_SERVER + "mobileapp/appinfo.json";

	public final static int RESPONSE_STATUS_CODE_SUCCESS = 0;

	public UIConstants() {
	}
}
