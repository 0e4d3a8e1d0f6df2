package im.civo.client;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.model.UploadItem;
import im.civo.client.model.User;
import im.civo.client.session.SessionState;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

/**
 * The Application, and the app-wide state that screens and tasks share.
 */
public class ApplicationCivo extends Application {
	private static final String TAG = "ApplicationCivo";
	private static ApplicationCivo instance;

	/** The signed-in user; null until loaded and after sign-out. */
	public static User currentUser;
	/** The newest fix from the location service; null until one arrives. */
	public static Location lastLocation;
	/** Photos waiting to be posted, in order; tasks add and remove them from several threads. */
	public static Queue<UploadItem> pendingQueue = new ConcurrentLinkedQueue<UploadItem>();
	/** Decoded thumbnails by cache key. */
	public static LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(100);
	/** The list a screen hands on to the next one it opens. */
	public static List<Content> cachedList;
	/** The item a screen hands on to be shown first by the next one. */
	public static Content selectedContent;
	/** The friend counts last fetched. */
	public static JSONObject friendCounts;
	/** The number of moments with the shown user. */
	public static int momentCount;
	public static int unreadCount;
	public static int unreadMessages;
	public static boolean hasLoadedUser;
	/** Set when the current user's avatar was just changed, so the profile shows the cached one. */
	public static boolean avatarChanged;
	/** The avatar URL chosen during sign-up. */
	public static String signUpAvatarUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		AppConfig.imageDir = dir.getAbsolutePath() + "/";
		// ImageUtils copies SessionState.imageDir as its cache folder when it is first loaded.
		SessionState.imageDir = AppConfig.imageDir;
		if (!ImageLoader.getInstance().isInited()) {
			// The loader keeps each image where ImageUtils looks for it: in its cache folder, under
			// the file name of the address.
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
					.discCache(new UnlimitedDiscCache(new File(ImageUtils.cachePath), new FileNameGenerator() {
						public String generate(String imageUri) {
							return ImageUtils.getFileName(imageUri);
						}
					})).build());
		}
		watchLocation();
	}

	public static ApplicationCivo getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public String getVersionName() throws PackageManager.NameNotFoundException {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	/**
	 * Keeps lastLocation from the enabled providers, when the app may read the location.
	 */
	private void watchLocation() {
		if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
				&& checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				lastLocation = location;
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : manager.getProviders(true)) {
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
				lastLocation = known;
			}
			manager.requestLocationUpdates(provider, 60000, 50, listener);
		}
	}

	/**
	 * Takes the stored sign-in token as the session's; callers load the user where they need it.
	 */
	public void refreshUserToken() {
		SessionState.token = UserPrefs.getInstance().getToken();
	}

	/**
	 * Loads the signed-in user from the server into currentUser, in the background.
	 */
	public void scheduleUserLoad() {
		loadUser(null, 0);
	}

	/**
	 * Hands the current user to the callback on the UI thread, loading it first when none is held.
	 * A null callback only loads. The flag does not change the load.
	 */
	public static void loadUser(final LoadCallback callback, int flag) {
		if (callback != null && currentUser != null) {
			callback.onLoaded(currentUser);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				User user = null;
				try {
					user = RemoteHelper.getInstance().getMe(UserPrefs.getInstance().getToken());
				} catch (Exception e) {
					Log.w(TAG, "loading the user failed", e);
				}
				final User loaded = user;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (loaded != null) {
							currentUser = loaded;
							hasLoadedUser = true;
						}
						if (callback != null) {
							if (loaded != null) {
								callback.onLoaded(loaded);
							} else {
								callback.onFailed();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The camera button's image for a user level; levels outside 1..8 get level 0's.
	 */
	public static int takingPhotoDrawable(int rank) {
		switch (rank) {
		case 1:
			return R.drawable.honor1green;
		case 2:
			return R.drawable.honor2yellow;
		case 3:
			return R.drawable.honor3orange;
		case 4:
			return R.drawable.honor4red;
		case 5:
			return R.drawable.honor5pink;
		case 6:
			return R.drawable.honor6purple;
		case 7:
			return R.drawable.honor7blue;
		case 8:
			return R.drawable.honor8blackgrey;
		}
		return R.drawable.honor0grey;
	}

	/**
	 * The album button's image for a user level; levels outside 1..8 get level 0's.
	 */
	public static int uploadDrawable(int rank) {
		switch (rank) {
		case 1:
			return R.drawable.timeline_level_1;
		case 2:
			return R.drawable.timeline_level_2;
		case 3:
			return R.drawable.timeline_level_3;
		case 4:
			return R.drawable.timeline_level_4;
		case 5:
			return R.drawable.timeline_level_5;
		case 6:
			return R.drawable.timeline_level_6;
		case 7:
			return R.drawable.timeline_level_7;
		case 8:
			return R.drawable.timeline_level_8;
		}
		return R.drawable.timeline_level_0;
	}
}
