/*
 * Volley string request that decodes the response body with the charset named in its Content-Type
 * header and builds the cache entry from the response's cache headers.
 */
package us.fc2.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public final class CharsetStringRequest extends StringRequest {

	public CharsetStringRequest(String url, Listener<String> listener,
			ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected final Response<String> parseNetworkResponse(
			NetworkResponse response) {
		String parsed = null;
		try {
			parsed = new String(response.data,
					CharsetHeaderParser.getCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default charset instead of
			// failing the request.
			parsed = new String(response.data);
		}

		return Response.success(parsed,
				CharsetHeaderParser.parseCacheHeaders(response));
		
	}
	
}
