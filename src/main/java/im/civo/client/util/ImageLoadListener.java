/*
 * Single-method callback through which a caller receives one file path string.
 */
package im.civo.client.util;

public interface ImageLoadListener {

    void onResult(String filePath);
}
