package im.civo.client.ui;

/**
 * Lets the user take a photo or pick one from the gallery for the avatar, as ActivityUserProfile
 * does for the profile image, and returns its path to the caller in the "filePath" extra.
 */
public class ActivityUserAvatar extends ActivityUserProfile {
}
