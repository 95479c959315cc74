package net.renvodex.almasryalyoum.parser.entities;

/**
 * Root of the connection.json response. A statusCode of 0 means the service is available;
 * any other code comes with the statusMessage to show.
 */
public class ResponseItem {

	private int statusCode;
	private String statusMessage;

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
