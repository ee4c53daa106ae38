/*
 * Holds one ad read from a JSON object of the ad list. Each field takes the string under its key;
 * optString gives an empty string for a missing key, so the getters do not return null.
 */
package wjs.adfiong.pedfg;

import org.json.JSONObject;

/** One ad of the server's list. */
public class AdInfo {

	private final String text;
	private final String adPackage;
	private final String external;
	private final String url;
	private final String modal;

	AdInfo(JSONObject json) {
		text = json.optString("text");
		adPackage = json.optString("package");
		external = json.optString("external");
		url = json.optString("url");
		modal = json.optString("modal");
	}

	public String getText() {
		return text;
	}

	public String getAdPackage() {
		return adPackage;
	}

	public String getExternal() {
		return external;
	}

	public String getUrl() {
		return url;
	}

	public String getModal() {
		return modal;
	}
}
