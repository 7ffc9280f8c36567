/*
 * Checks a web service for the store's latest version name, at most once every fifth call, and
 * compares it with the installed version name. getLastGoogleVersion returns the fetched name only
 * when compareVersion reports the store as newer, and null otherwise.
 */
package com.prisazo.ablacklist.business;

import com.prisazo.ablacklist.ui.ABlackListApplication;

import org.json.JSONObject;

public class AppInfo {

	public static String getLastGoogleVersion() {
		String result = null;
		// call web service
		
		ABlackListApplication app = ABlackListApplication.getInstance();
		Preference p = app.GetPreference();
		int nTimes = p.getCheckVersionTimes();
		// Counter trace: at 0 it fetches and sets 4, and the next four calls count 4→3→2→1→0. A
		// fetch therefore happens on every fifth call.
		if (nTimes <= 0) {
			try {		
				// The counter is reset before the request, so a failed or null response still
				// waits four more calls.
				p.setCheckVersionTimes(4);
				
				String url = "http://service.example/ABL/ABLServInfo.svc/appinfoJSON/1";

				JSONObject jo = ClientService.GetObject(url);
				if (jo == null)
					return null;
				
				result = jo.getString("VersionName");
				if (compareVersion(result) != 3)
					result = null;
				
				return result;
			} catch (Exception ex) {
				return null;
			}
		}
		
		nTimes--;
		p.setCheckVersionTimes(nTimes);
		return null;
	}
	
	/**
	 * Returns -1 for null or unparsable input, 0 when equal, 2 when the installed version is
	 * higher, and 3 when the store's is higher. For example, installed 1.2.3 against store 1.3
	 * gives 3.
	 */
	public static int compareVersion(String googleVer) {
		int res = -1;
		String s1 = null;
		String s2 = null;
		
		if (googleVer == null)
		{
			return res; // error
		}
		
		try {
			ABlackListApplication abl = ABlackListApplication.getInstance(); 
			s1 = abl.getAppVersionName();
			s2 = googleVer;
			
			String[] arrS1 = s1.split("\\.");
			String[] arrS2 = s2.split("\\.");
			
			for(int i = 0; i < arrS1.length; i++)
			{
				int v1 = Integer.parseInt(arrS1[i]);
				int v2 = 0;
				
				// Missing store parts count as 0, so installed 1.2.1 against store 1.2 gives 2.
				if (i < arrS2.length)
				{
					v2 = Integer.parseInt(arrS2[i]);
				}
					
				if (v1 == v2)
				{
					res = 0; 
					continue;
				}
				else
				{
					res = 3; // google is higher than current
					
					if (v2 < v1)
					{
						res = 2; // current is higher than google
					}
					
					return res;
				}
			}
			
			// Extra parts of the store version count only when not zero: 1.0 and 1.0.0 are equal.
			for(int i = arrS1.length; i < arrS2.length; i++)
			{
				if (Integer.parseInt(arrS2[i]) != 0)
					res = 3; // google is higher than current
			}
		} catch (Exception ex) {
			// Covers a non-numeric part, or a null installed version name, which throws on split.
			res = -1;
		}
		
		return res;
	}
}
