/*
 * A plain holder for version data: the local number and name, the latest number, a download URL
 * that UpdateManager reads, a date, and the time of the last check. The setters store values
 * without checks, and nothing here compares verLocal with verLatest.
 */
package cn.zalnotix.yxon.data;

public class VerInfo {
	private int verLocal;
	private String verLocalName;
	private int verLatest;
	private String url;
	private String date;
	private long lastCheckTime;

	public int getVerLocal() {
		return verLocal;
	}

	public void setVerLocal(int verLocal) {
		this.verLocal = verLocal;
	}

	public String getVerLocalName() {
		return verLocalName;
	}

	public void setVerLocalName(String verLocalName) {
		this.verLocalName = verLocalName;
	}

	public int getVerLatest() {
		return verLatest;
	}

	public void setVerLatest(int verLatest) {
		this.verLatest = verLatest;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}
}
