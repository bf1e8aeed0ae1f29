/*
 * A status code and message filled from JSON; setCode lets callers override the parsed code.
 */
package cn.zalnotix.yxon.bean;

public class Response extends BaseBean {
	public int Code;
	public String Msg;

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMsg() {
		return Msg;
	}
}
