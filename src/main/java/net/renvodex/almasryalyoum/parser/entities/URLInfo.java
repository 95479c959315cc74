/*
 * One rewrite pair: getNotificationURL replaces durl with murl inside a matching address.
 */
package net.renvodex.almasryalyoum.parser.entities;

public class URLInfo {

	private String durl;
	private String murl;
	
	public String getDurl() {
		return durl;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	
	public String getMurl() {
		return murl;
	}
	public void setMurl(String murl) {
		this.murl = murl;
	}
}
