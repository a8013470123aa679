// Part of the xUtils stand-in (outside code): the request method HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET
	}
}
