/*
 * Reports the string response of an xUtils HTTP request, or its exception and message.
 */
package com.dorvavel.Interface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface HttpRequestResult {

    void onSuccess(ResponseInfo<String> responseInfo);

    void onFailed(HttpException e, String s);
}
