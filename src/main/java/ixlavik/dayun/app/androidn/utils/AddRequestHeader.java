/*
 * Sets the client's Authorization header to the stored token id, read from PrefHelper; a null or
 * empty token adds no header.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.text.TextUtils;

import ixlavik.dayun.app.androidn.http.AsyncHttpClient;

public class AddRequestHeader {
	public static synchronized void addHeader(AsyncHttpClient client,
			Context context) {
		if (!TextUtils.isEmpty(PrefHelper.getTokenId(context))) {
			client.addHeader("Authorization", PrefHelper.getTokenId(context));
		}
	}
}
