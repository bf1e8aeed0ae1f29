/*
 * A topic with its images, comments and short comments, parsed in one pass by BaseBean. Images
 * becomes a list of strings, while the elements of Comments and Sc are created and filled
 * recursively from nested JSON objects. Ts is built from milliseconds, and Id is read as a long.
 */
package cn.zalnotix.yxon.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicInfo extends BaseBean {
	public long Id;
	public String Title;
	public String Content;
	public String CreatorName;
	public String CreatorAvatar;
	public String ReceiversDesc;
	public int Unread;
	public Date Ts;
	public List<String> Images = new ArrayList<String>();
	public List<Comment> Comments = new ArrayList<Comment>();
	public List<ShortComment> Sc = new ArrayList<ShortComment>();

	public long getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getCreatorName() {
		return CreatorName;
	}

	public String getCreatorAvatar() {
		return CreatorAvatar;
	}

	public String getReceiversDesc() {
		return ReceiversDesc;
	}

	public int getUnread() {
		return Unread;
	}

	public Date getTs() {
		return Ts;
	}

	public List<String> getImages() {
		return Images;
	}

	public List<Comment> getComments() {
		return Comments;
	}

	public List<ShortComment> getSc() {
		return Sc;
	}

	/** 评论，单独返回时名为TopicInfo$Comment */
	public static class Comment extends BaseBean {
		public int Uid;
		public int StuId;
		public String Name;
		/** 被回复人，空为评论 */
		public String ToName;
		public int Unread;
		public String Content;

		public int getUid() {
			return Uid;
		}

		public int getStuId() {
			return StuId;
		}

		public String getName() {
			return Name;
		}

		public String getToName() {
			return ToName;
		}

		public int getUnread() {
			return Unread;
		}

		public String getContent() {
			return Content;
		}
	}

	/** 回执 */
	public static class ShortComment {
		public String Name;
		public int Unread;
		public String AvatarUrl;

		public String getName() {
			return Name;
		}

		public int getUnread() {
			return Unread;
		}

		public String getAvatarUrl() {
			return AvatarUrl;
		}
	}
}
