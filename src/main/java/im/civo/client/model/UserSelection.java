/*
 * Pairs a User with whether it is selected, false until set.
 */
package im.civo.client.model;

public class UserSelection {
	public User user;
	public boolean selected;
}
