/*
 * Resolves a list of URLs to one local cached file on a background thread and reports the result
 * to a ResultHolder on the UI thread. doInBackground runs downloadFiles, which tries each URL in
 * order: it keeps a cached file whose name prefix matches its MD5 digest, or else downloads the
 * file through RemoteHelper. onPostExecute then passes the outcome to onFilesReady. The urls field
 * is filled in the background and read afterwards by onFilesReady.
 */
package im.civo.client.util;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

public class FileDownloadTask extends AsyncTask {
	private ResultHolder callback = null;
	private static final String TAG = FileDownloadTask.class.getName();
	private String[] urls = null;
	private ProgressListener listener = null;

	public FileDownloadTask(ResultHolder callback, ProgressListener listener) {
		this.callback = callback;
		this.listener = listener;
	}

	/**
	 * The expected digest is the file name up to its first dot, so "ab12.jpg" gives "ab12", and it
	 * is compared with Md5Utils.md5Hex of the file. A name with no dot throws inside the try and
	 * yields false.
	 */
	private Boolean verifyFile(String path, String file) {
		Boolean valid = false;
		try {
			String expectedDigest = file.substring(0, file.indexOf('.'));
			File f = new File(path + file);
			if (f.exists()) {
				String actualDigest = Md5Utils.md5Hex(f);
				if (expectedDigest.equals(actualDigest)) {
					valid = Boolean.TRUE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valid;
	}

	public void setCallbackValue(Object value) {
		callback.setValue(value);
	}

	protected void onFilesReady(String[] files) {
		if (files != null)
			callback.apply(urls, files);
		else
			callback.execute();
	}

	protected String[] downloadFiles(Object... fileArray) {
		File cacheFile = new File(ImageUtils.cachePath);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}

		// A List as the first argument supplies all the URLs; otherwise every argument must be a
		// String. At least one argument is required, since fileArray[0] is read.
		if (fileArray[0] instanceof List) {
			List list = (List) fileArray[0];
			this.urls = (String[]) list.toArray(new String[0]);
		} else {
			this.urls = new String[fileArray.length];

			for (int i = 0; i < fileArray.length; i++) {
				urls[i] = (String) fileArray[i];
			}
		}

		String[] filePaths = new String[urls.length];
		RemoteHelper rh = RemoteHelper.getInstance();

		// returns as soon as one url is found in the cache or downloaded
		for (int i = 0; i < urls.length; i++) {
			String fileName = ImageUtils.getFileName(urls[i]);
			filePaths[i] = ImageUtils.cachePath + fileName;
			if (verifyFile(ImageUtils.cachePath, fileName)) {
				return filePaths;
			}

			try {
				rh.downloadFile(urls[i], null, filePaths[i], listener, false);
				return filePaths;
			} catch (Exception e) {
				// A failed download leaves null in that slot, and the loop tries the next URL.
				filePaths[i] = null;
				e.printStackTrace();
			}
		}

		// Reached when no URL is cached or downloaded, including an empty list; onFilesReady then
		// calls execute instead of apply.
		return null;
	}

	@Override
	protected Object doInBackground(Object[] fileArray) {
		return downloadFiles(fileArray);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFilesReady((String[]) result);
	}
}
