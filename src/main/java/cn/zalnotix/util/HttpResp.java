/*
 * Holds a response's status code and body bytes; getStr decodes the body as UTF-8 and returns null
 * when no body was set.
 */
package cn.zalnotix.util;

import java.nio.charset.Charset;

public class HttpResp {
	public int code;
	public byte[] data;

	public HttpResp(int code) {
		this.code = code;
	}

	public String getStr() {
		return data == null ? null : new String(data, Charset.forName("UTF-8"));
	}
}
