package im.civo.client.model;

/**
 * Pairs one user with a selection flag that starts false.
 */
public class UserSelection {
	public User2 user;
	public boolean selected;
}
