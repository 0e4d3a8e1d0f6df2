/*
 * Serializable user profile: identity, images, locale, rank and quota counters, match and block
 * flags, and the last posted Content. Content.toUser builds one from a content's sender fields,
 * and RecommendUsersAdapter reads id, nickname, imageUrl, thumbAvatar and contentCount to draw a
 * row.
 */
package im.civo.client.model;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {
  public long id;
  public String nickname;
  public String account;
  public String avatar;
  public String thumbAvatar;
  public String profileImage;
  public String gender;
  public String country;
  public String language;
  public String location;
  public String signature;
  public Date createdAt;
  public int rank;
  public int totalQuota;
  public int contentCount;
  public int quota;
  public int matchCount;
  public int dismatchCount;
  public boolean matched;
  public boolean blocked;
  public boolean registered;
  /**
   * Content also holds a User as owner, so both classes must stay Serializable for either one to
   * serialize.
   */
  public Content lastContent;


  public String avatarUrl;
  /**
   * RecommendUsersAdapter skips loading the picture when this is null or the string "(null)".
   */
  public String imageUrl;
  public String relation;

  /**
   * Prints as "User [...]" and leaves out location, signature, contentCount, avatarUrl and imageUrl.
   */
  @Override
  public String toString() {
    return "User [id=" + id + ", nickname=" + nickname + ", account=" + account
        + ", avatar=" + avatar + ", thumbAvatar=" + thumbAvatar
        + ", profileImage=" + profileImage + ", gender=" + gender
        + ", country=" + country + ", language=" + language + ", createdAt="
        + createdAt + ", rank=" + rank + ", totalQuota=" + totalQuota
        + ", quota=" + quota + ", matchCount=" + matchCount + ", dismatchCount="
        + dismatchCount + ", matched=" + matched + ", blocked=" + blocked
        + ", registered=" + registered + ", lastContent=" + lastContent + "]";
  }
}
