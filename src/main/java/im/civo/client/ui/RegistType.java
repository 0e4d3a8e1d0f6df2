/*
 * Four registration kinds; RegistProfileFragment stores one, defaulting to RegistCommon.
 */
package im.civo.client.ui;

public enum RegistType{
	RegistCommon,
	RegistFacebook,
	RegistTwitter,
	RegistWeibo;
}
