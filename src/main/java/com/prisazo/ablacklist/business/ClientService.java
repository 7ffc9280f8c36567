/*
 * Fetches a URL with an HTTP GET and parses the response body as a JSON object. It returns null
 * for any status other than 200, for a network error, or for a body that is not a JSON object. A
 * new DefaultHttpClient is created on every call.
 */
package com.prisazo.ablacklist.business;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ClientService {
	public static JSONObject GetObject(String URL) {
		JSONObject obj = null;
		try {
			HttpGet method = new HttpGet(URL);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;

			response = client.execute(method);
			int httpCode = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; redirects that the client does not follow and other 2xx
			// codes also give null.
			if (httpCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String strResult = EntityUtils.toString(entity);
				obj = new JSONObject(strResult);
			} else {
				obj = null;
			}
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}
}
