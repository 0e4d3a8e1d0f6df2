/*
 * Serializable record of one posted content item: its resource, thumbnail and original URIs, its
 * text, location and counters, and the sender (from*) and receiver (to*) details. toUser turns the
 * sender fields into a User, and toString prints every field except pinned and hidden.
 */
package im.civo.client.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so owner and lastContent-style references must also be Serializable. User and
 * Date both are.
 */
public class Content implements Serializable {
  public long id;
  /**
   * toString prints this through User.toString, whose lastContent may in turn print another
   * Content.
   */
  public User owner;
  public String resUri;
  public String thumbUri;
  public String origUri;
  public String caption;
  public String text;
  public Date createdAt;
  public String location;
  public double latitude;
  public double longitude;
  public double distance;
  public int favoriteCount;
  public int viewCount;
  public int newCommentCount;
  public boolean read;
  public boolean isPrivate;
  public boolean isFavorite;
  public long fromUid;
  public String fromUserName;
  public String fromUserThumbAvatar;
  public String fromUserAvatar;
  public long toUid;
  public String toUserName;
  public String toUserThumbAvatar;
  public String toUserAvatar;
  /**
   * pinned and hidden start false explicitly and are the only fields left out of toString.
   */
  public boolean pinned = false;
  public boolean hidden = false;
  public int totalCommentUser;
  public String relation;
  public Date uploadTime;
  public int unreadMsg;
  
	/**
	 * Builds a User only from the from* fields; owner and the to* fields are not used. All other
	 * User fields keep their defaults.
	 */
	public User toUser() {
		User user = new User();
		// Only the four sender fields are copied; for example, fromUid 7 and fromUserName "a" give
		// a User with id 7, nickname "a" and rank 0.
		user.id = this.fromUid;
		user.nickname = this.fromUserName;
		user.avatar = this.fromUserAvatar;
		user.thumbAvatar = this.fromUserThumbAvatar;
		return user;
	}
	@Override
	public String toString() {
		return "Content [id=" + id + ", owner=" + owner + ", resuri="
				+ resUri + ", thumburi=" + thumbUri + ", origuri=" + origUri
				+ ", caption=" + caption + ", text=" + text + ", createdAt="
				+ createdAt + ", location=" + location + ", latitude="
				+ latitude + ", longitude=" + longitude + ", distance="
				+ distance + ", favoriteCount=" + favoriteCount + ", viewCount="
				+ viewCount + ", newCommentCount=" + newCommentCount
				+ ", read=" + read + ", isPrivate=" + isPrivate
				+ ", isFavorite=" + isFavorite + ", fromUid=" + fromUid
				+ ", fromUserName=" + fromUserName + ", fromUserThumbAvatar="
				+ fromUserThumbAvatar + ", fromUserAvatar=" + fromUserAvatar
				+ ", toUid=" + toUid + ", toUserName=" + toUserName
				+ ", toUserThumbAvatar=" + toUserThumbAvatar + ", toUserAvatar="
				+ toUserAvatar + ", totalCommentUser=" + totalCommentUser
				+ ", relation=" + relation + ", uploadTime=" + uploadTime
				+ ", unreadMsg=" + unreadMsg + "]";
	}
}
