/*
 * Profile of a matched user: identity, images, locale, coordinates, timestamps, rank and a
 * registration flag. toString prints every field in declaration order inside "Matcher [...]".
 */
package im.civo.client.model;

import java.util.Date;

public class Matcher {
	public long id;
	public String nickname;
	public String avatar;
	public String thumbAvatar;
	public String profileBackground;
	public String gender;
	public String country;
	public String language;
	public String location;
	/**
	 * Coordinates stay 0.0 until set, which DistanceUtil.isValidCoordinate treats as no
	 * coordinate.
	 */
	public double latitude;
	public double longitude;
	public Date createdAt;
	public Date uploadTime;
	public int rank;
	public boolean registered;
	@Override
	public String toString() {
		return "Matcher [id=" + id + ", nickname=" + nickname + ", avatar="
				+ avatar + ", thumbAvatar=" + thumbAvatar
				+ ", profileBackground=" + profileBackground + ", gender="
				+ gender + ", country=" + country + ", language=" + language
				+ ", location=" + location + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", createdAt=" + createdAt
				+ ", uploadTime=" + uploadTime + ", rank=" + rank
				+ ", registered=" + registered + "]";
	}
}
