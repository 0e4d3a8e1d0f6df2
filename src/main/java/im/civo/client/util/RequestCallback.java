package im.civo.client.util;

/**
 * Hears how binding a social network ends (SocialConnectHelper.bindFacebook, bindTwitter,
 * bindWeibo). onSuccess or onError comes first, then onFinish, which ends every outcome, a
 * cancelled sign-in included.
 */
public interface RequestCallback {

    void onSuccess();

    void onError(Exception error);

    void onError(Throwable error);

    void onFinish();
}
