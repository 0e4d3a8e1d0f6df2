/*
 * Receives an item's Content once UploadImageTask finishes on the UI thread.
 */
package im.civo.client.task;

import im.civo.client.model.Content;

public interface UploadCallback {
	public void onUploaded(Content content);
}
