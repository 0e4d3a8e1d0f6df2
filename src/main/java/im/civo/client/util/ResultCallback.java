package im.civo.client.util;

public interface ResultCallback {

    void onResult(String content);
}
