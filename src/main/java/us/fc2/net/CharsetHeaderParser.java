/*
 * Extracts the charset parameter from a Content-Type header map and falls back to UTF-8.
 */
package us.fc2.net;

import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.protocol.HTTP;

import java.util.Map;

public final class CharsetHeaderParser extends HttpHeaderParser {

	public static String getCharset(Map<String, String> headers) {
		String contentType = headers.get(HTTP.CONTENT_TYPE);
	    if (contentType != null) {
	        String[] params = contentType.split(";");
	        // Starts at 1 to skip the media type, so "text/html; charset=Shift_JIS" yields
	        // "Shift_JIS"; the name match is case-sensitive and the value is returned as written.
	        for (int i = 1; i < params.length; i++) {
	            String[] pair = params[i].trim().split("=");
	            if (pair.length == 2) {
	                if (pair[0].equals("charset")) {
	                    return pair[1];
	                }
	            }
	        }
	    }
	    
	    // パースできなかったら UTF-8 と見なす
	    return HTTP.UTF_8; 
	}
	
}
