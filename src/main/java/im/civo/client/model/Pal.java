package im.civo.client.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A user found by a pal search, with the relation to the signed-in user. Serializable, so it can
 * be passed as an Intent extra.
 */
public class Pal implements Serializable {
	public long id;
	public String account;
	public String nickname;
	public String avatar;
	public String thumbAvatar;
	public String gender;
	public String country;
	public String language;
	public Date createdAt;
	public int isRegister;
	public int rank;
	public String relation;
	public Date relationTime;
}
