/*
 * Loads the URL with a 20-second timeout and logs network and error-status failures instead of
 * throwing them, so callers must check for null.
 */
package net.zalrivex.android.qateef;

import java.io.IOException;

/**
 * GETs a service URL and returns its body, or null when the request fails.
 */
public class FetchApiResponse
{
	public String getJsonValue(String url)
	{
		try
		{
			return HttpUtils.load(url, 20000, "GET");
		}
		catch (IOException e)
		{
			FileLog.writeE("FetchApiResponse.getJsonValue: " + e.getMessage());
			return null;
		}
	}
}
