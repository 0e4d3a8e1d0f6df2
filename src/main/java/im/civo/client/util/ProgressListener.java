/*
 * Receives progress updates and a total length, both passed as untyped objects.
 */
package im.civo.client.util;

public interface ProgressListener {

	void onProgress(Object progress);

	void onLength(Object length);
}
