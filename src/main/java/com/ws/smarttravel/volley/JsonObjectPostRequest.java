/*
 * Sends a string map as form parameters in a Volley POST request and parses the response body into
 * a JSONObject. The constructor logs the parameters under the URL. Volley then asks getParams for
 * the body, calls parseNetworkResponse on its worker thread and hands a successful result to
 * deliverResponse. Decoding or parsing failures go to the error listener given to the constructor.
 */
package com.ws.smarttravel.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ws.smarttravel.tools.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	网络请求类
 */
public class JsonObjectPostRequest extends Request<JSONObject> {
	
	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;
	private String tag;
	
	public JsonObjectPostRequest(String url, Map<String, String> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
		// The URL doubles as the log tag, so the parameter log and the response log for one call
		// share a tag.
		this.tag=url;
		if(mMap!=null&&tag!=null)
		Log.d(tag, JSON.toJSONString(mMap));
	}
	@Override
	protected Map<String,String> getParams()
	throws AuthFailureError {
	return mMap;
	}
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> res;
		try {
			// Decodes the raw bytes with the charset that HttpHeaderParser picks from the response
			// headers before any JSON parsing.
			String jsonStr=new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			if(jsonStr!=null&&tag!=null)
				Log.d(tag, jsonStr);
			// The cache entry comes from the response's HTTP cache headers, so Volley can reuse
			// this parsed object within those rules.
			res = Response.success(
					new JSONObject(jsonStr), 
					HttpHeaderParser.parseCacheHeaders(response)
					);
		} catch (UnsupportedEncodingException e) {
			// Wrapping the failure as a ParseError makes Volley route it to the error listener,
			// not to mListener.
			res=Response.error(new ParseError(e));
		} catch (JSONException e) {
			// A body that is not a JSON object, such as a top-level array or plain text, ends up
			// here.
			res=Response.error(new ParseError(e));
		}
		return res;
	}
	@Override
	protected void deliverResponse(JSONObject response) {
		// Receives the object built in parseNetworkResponse; only successful parses reach this
		// method.
		mListener.onResponse(response);
	}
}
