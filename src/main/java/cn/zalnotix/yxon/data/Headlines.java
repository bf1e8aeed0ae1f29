/*
 * Keeps the home list in insertion order and answers questions about it: lookup by Type and Id,
 * unread totals, and whether a newer list differs or brings more unread. The list is a public
 * mutable field shared with callers, and clearCount changes the stored Headline objects in place.
 */
package cn.zalnotix.yxon.data;

import cn.zalnotix.yxon.bean.Headline;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页通知列表。
 */
public class Headlines {
	public List<Headline> headlines = new ArrayList<Headline>();

	public void clear() {
		headlines.clear();
	}

	public void addHeadline(Headline headline) {
		headlines.add(headline);
	}

	public Headline getHeadline(int index) {
		return headlines.get(index);
	}

	/**
	 * Returns the first match or null, so entries that repeat a Type and Id after the first are
	 * never found.
	 */
	public Headline getHeadline(int type, int id) {
		for (Headline h : headlines) {
			if (h.Type == type && h.Id == id) {
				return h;
			}
		}
		return null;
	}

	public int size() {
		return headlines.size();
	}

	/** 本地清除未读数 */
	public void clearCount(int type, int id) {
		Headline h = getHeadline(type, id);
		if (h != null) {
			h.MsgUnread = 0;
			h.OtherUnread = 0;
		}
	}

	public int getTotalUnreadCount() {
		int n = 0;
		for (Headline h : headlines) {
			n += h.MsgUnread;
		}
		return n;
	}

	public boolean hasOtherUnread() {
		for (Headline h : headlines) {
			if (h.getOtherUnread() > 0) {
				return true;
			}
		}
		return false;
	}

	/** 新列表中是否有比当前更多的未读 */
	public boolean hasNewUnread(Headlines hNew) {
		for (Headline h : hNew.headlines) {
			Headline old = getHeadline(h.Type, h.Id);
			// An entry counts when it has unread messages and is either new or has a higher count:
			// old 2 and new 3 gives true, old 3 and new 1 gives false.
			if (h.MsgUnread > 0 && (old == null || h.MsgUnread > old.MsgUnread)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Headlines)) {
			return false;
		}
		List<Headline> other = ((Headlines) o).headlines;
		if (other.size() != headlines.size()) {
			return false;
		}
		for (int i = 0; i < headlines.size(); i++) {
			Headline a = headlines.get(i), b = other.get(i);
			// Order matters here, and String.valueOf turns a null LastMsg into the text null, so
			// two nulls compare equal.
			if (a.Type != b.Type || a.Id != b.Id || a.MsgUnread != b.MsgUnread || a.getOtherUnread() != b.getOtherUnread()
					|| a.LastTime != b.LastTime || !String.valueOf(a.LastMsg).equals(String.valueOf(b.LastMsg))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Equal lists always have the same size, so this keeps hashCode consistent with equals.
		return headlines.size();
	}
}
