/*
 * Shows a set of located users on a map inside a scrolling screen, using Google Maps when Google
 * Play services is usable and the Baidu map otherwise. onCreateView picks the provider. Each
 * create method fills the shared users list and the centre fields, either from the list given to
 * the constructor through setupUsers or from the activity's intent through loadUsersFromIntent,
 * and then adds markers. A mask view's touches are passed straight to the map so the surrounding
 * ScrollView does not take them. Users with a resolved location get a fixed red or green pin, and
 * the rest get an avatar pin from createMarkerIcon.
 */
package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.model.Coordinate;
import im.civo.client.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The ValidFragment lint is silenced because of the list constructor; a fragment rebuilt by the
 * system goes through the no-argument one, which leaves initialUsers null so the data is read from
 * the intent instead.
 */
@SuppressLint("ValidFragment")
public class HonorMapFragment extends Fragment {

	/**
	 * Created in createBaiduMapView, started and stopped by the lifecycle methods, then destroyed
	 * and set to null in onDestroyView so those methods skip it afterwards.
	 */
	private BMapManager baiduManager = null;
	MapView baiduMapView = null;
	GoogleMap googleMap = null;
	/**
	 * Baidu points are integer microdegrees (degrees times 1E6), while googleCenter holds plain
	 * degrees; both are set together from the same user.
	 */
	GeoPoint baiduCenter = null;
	LatLng googleCenter = null;
	/**
	 * LocatedUser entries, rebuilt from scratch by setupUsers or loadUsersFromIntent and read by
	 * both marker builders and the camera fitting.
	 */
	List users = null;
	/**
	 * Static, so the inflated Google layout is shared across instances and must be detached from
	 * its old parent before it is handed out again.
	 */
	private static View cachedView;
	/**
	 * Coordinate entries from the constructor; when null, the map shows the intent's user plus the
	 * current user instead, and the Baidu start zoom is 5 rather than 3.
	 */
	List initialUsers = null;
	/**
	 * Baidu zoom tracked here rather than read back from the map; it starts at 3 or 5 and only
	 * moves by one step at a time.
	 */
	int zoomLevel;
	/**
	 * Static, so once the delayed zoom step has run, later showBaiduOverlay calls in any instance
	 * skip it.
	 */
	static boolean hasZoomed = false;
	/**
	 * Bound to the looper of the thread that builds the fragment; used only to delay the Baidu
	 * zoom step.
	 */
	private Handler handler = new Handler();

	public HonorMapFragment(){
		super();
	}
	public HonorMapFragment(List initialUsers){
		super();
		this.initialUsers = initialUsers;
	}

	/**
	 * Draws the user's avatar as a circle on top of the map pin image. It tries thumbAvatar, then
	 * avatar, skipping values that are null, empty or the text "(null)", and falls back to the
	 * default head drawable when neither loads.
	 */
	public Drawable createMarkerIcon(LocatedUser user){
		Bitmap avatar = null;
		float scale = this.getResources().getDisplayMetrics().density;
		Log.e("scale", ""+scale);
		// The avatar side is 40 dp in pixels: density 3.0 gives 60 * 3.0 / 1.5 = 120 px, and
		// density 1.5 gives 60 px.
		scale = 60 * scale / 1.5f;
		int thumbSize = (int) scale;
		Log.e("generateMarker", user.thumbAvatar + " " + user.avatar);
		if(user.thumbAvatar != null && user.thumbAvatar.length() > 0 && !user.thumbAvatar.equalsIgnoreCase("(null)")){
			avatar = ImageUtils.loadBitmap(user.thumbAvatar, thumbSize, thumbSize);
		}
		if(avatar == null && user.avatar != null && user.avatar.length() > 0 && !user.avatar.equalsIgnoreCase("(null)")){
			avatar = ImageUtils.loadBitmap(user.avatar, thumbSize, thumbSize);
		}
		if(avatar == null){
			avatar = Bitmap.createScaledBitmap(
					((BitmapDrawable)this.getResources().getDrawable(R.drawable.not_login_head_s)).getBitmap()
					, thumbSize, thumbSize, true);
		}
		// The circle crop is applied to every source, including the default head, so all pins look
		// alike.
		avatar = ImageUtils.toCircleBitmap(avatar);
		//draw on pin
		Drawable pin = getResources().getDrawable(R.drawable.activity_map_pin);
		// The result has the pin's own size, so the avatar must fit inside it and anything past
		// the edges is clipped.
		Bitmap result = Bitmap.createBitmap(pin.getIntrinsicWidth(), pin.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		canvas.drawBitmap(((BitmapDrawable)pin).getBitmap(), 0, 0,paint);
		// Centres the avatar horizontally and uses the same margin, less 1 px, from the top: a 100
		// px wide pin with an 80 px avatar gives ox 10 and draws at (10, 9).
		float ox = (pin.getIntrinsicWidth() - thumbSize) * 1.0f / 2;
		canvas.drawBitmap(avatar, ox, ox - 1, paint);
		Drawable drawable = new BitmapDrawable(getResources(), result);
		Log.e("drawable size", pin.getIntrinsicWidth() + "," + pin.getIntrinsicHeight() + ","
				+ drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight()
				);
		return drawable;
	}

	/**
	 * Inflates the Google layout, sets up the users and markers, wires up the touch forwarding,
	 * and fits the camera once the map view has been laid out.
	 */
	public View createGoogleMapView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		Log.e("google", "assembleGoogleMap " + (container == null ? "null" : container.toString()));
		// A view can have only one parent, so the cached view is removed from its old one before
		// it can be returned into a new container.
		if(cachedView != null){
			ViewGroup parent = (ViewGroup)cachedView.getParent();
			if(parent != null)parent.removeView(cachedView);
		}
		try {
			cachedView = inflater.inflate(R.layout.fragment_map_google, container, false);
		} catch (InflateException e) {
			/* the previously inflated view is kept */
		}

		FragmentManager fm = getFragmentManager();
		Log.e("fragmentManager", "" + fm);
		// The map is fetched once from the SupportMapFragment with id google_map, which the layout
		// inflated above is expected to hold; later calls reuse it.
		if(googleMap == null ){
			googleMap = ((SupportMapFragment)getFragmentManager().findFragmentById(R.id.google_map)).getMap();
		}
		Log.e("googleMap", googleMap == null ? "null" : googleMap.toString());
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		// Users and centres must be set before addGoogleMarkers, which iterates users.
		if(initialUsers == null) loadUsersFromIntent();
		else setupUsers(initialUsers);
		addGoogleMarkers();
		final View googleMapView = fm.findFragmentById(R.id.google_map).getView();
		final ScrollView scrollView=(ScrollView)getActivity().findViewById(R.id.sv_honor);//里层scrollview的id

		View mapContainer = getActivity().findViewById(R.id.iv_map_container_mask);
		// Each touch on the mask stops the ScrollView from intercepting the gesture, sends the
		// event on to the map's view, and is consumed so the mask itself does nothing with it.
		if(mapContainer != null) mapContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                Log.e("mapView setOnTouchListener", ev.toString());
                scrollView.requestDisallowInterceptTouchEvent(true);
                googleMapView.dispatchTouchEvent(ev); //dispatch to map
                return true;
            }
        });

		// Camera fitting waits for a layout pass because bounds-based camera updates need the map
		// view to have a size.
		if (googleMapView.getViewTreeObserver().isAlive()) {
			googleMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// With two or more users the camera fits all of them with 50 px padding and
					// then zooms out by three levels (fitted zoom 12 becomes 9, while 2.5 stays
					// 2.5), and the listener is removed. With one user it centres at zoom 15.5 and
					// the listener stays registered, so later layout passes centre it again.
					if(users != null && users.size() > 1){
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (Iterator iterator = users.iterator(); iterator.hasNext();) {
							LocatedUser user = (LocatedUser) iterator.next();
							builder.include(new LatLng(user.latitude, user.longitude));
						}
						LatLngBounds bounds = builder.build();
						// removeGlobalOnLayoutListener is the name of this call before API 16
						// (Jelly Bean).
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) googleMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						else googleMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						Log.e("assembleGoogleMap bounds", bounds.toString());
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
						CameraPosition pos = googleMap.getCameraPosition();
						Log.e("camera position", pos.toString());
						float zoom = pos.zoom;
						if(zoom > 3){
							zoom -= 3;
						}
						// Keeps the fitted target and only changes zoom, with tilt and bearing
						// reset to flat and north-up.
						googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(googleMap.getCameraPosition().target)
								.zoom(zoom).tilt(0).bearing(0).build()));
						Log.e("camera position", googleMap.getCameraPosition().toString());
					}
					else if(googleCenter != null){
						googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(googleCenter)
								.zoom(15.5f).tilt(0).bearing(0).build()));
					}
				}
			});
		}

		return cachedView;
	}

	/**
	 * Needs users and googleMap to be set first. Resolved users get the red pin when selected and
	 * the green pin otherwise; the rest get their avatar pin.
	 */
	public void addGoogleMarkers(){
		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			LocatedUser user = (LocatedUser) iterator.next();
			if(user.locationResolved){
				Bitmap image = ((BitmapDrawable)getResources().
						getDrawable(user.selected ? R.drawable.honor_pin_red : R.drawable.honor_pin_green)).getBitmap();
				googleMap.addMarker(new MarkerOptions().position(user.toLatLng()).icon(BitmapDescriptorFactory.fromBitmap(image)));
			}
			else{
				Bitmap image = ((BitmapDrawable)createMarkerIcon(user)).getBitmap();
				googleMap.addMarker(new MarkerOptions().position(user.toLatLng()).icon(BitmapDescriptorFactory.fromBitmap(image)));
			}
		}
	}

	/**
	 * Entries failing isValidCoordinate are dropped. The first isMe-flagged entry sets both
	 * centres. If none is flagged, the first kept entry sets them, and all kept entries are marked
	 * resolved.
	 */
	public void setupUsers(List coordinates){
		users = new ArrayList();
		for (Iterator iterator = coordinates.iterator(); iterator.hasNext();) {
			Coordinate coordinate = (Coordinate) iterator.next();
			double lat = coordinate.latitude;
			double lng = coordinate.longitude;
			if (!DistanceUtil.isValidCoordinate(lat, lng)){
				continue;
			}
			Log.e("setupMapUsers locaiton", lat + " " + lng);
			// GeoPoint takes microdegrees, and the cast truncates toward zero: 39.9155 becomes
			// 39915500.
			if(baiduCenter == null && coordinate.isMe) baiduCenter = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			if(googleCenter == null && coordinate.isMe) googleCenter = new LatLng(lat, lng);
			LocatedUser user = new LocatedUser();
			user.locationResolved = true;
			// Only the isMe entry is selected, which is what gives it the red pin.
			user.selected = coordinate.isMe ? true : false;
			user.latitude = lat;
			user.longitude = lng;
			users.add(user);
		}
		// Only baiduCenter is checked here, but both centres are always set together, so both are
		// still null at this point.
		if(baiduCenter == null && users.size() > 0){
			LocatedUser user = (LocatedUser)users.get(0);
			baiduCenter = new GeoPoint((int) (user.latitude * 1E6), (int) (user.longitude * 1E6));
			googleCenter = new LatLng(user.latitude, user.longitude);
		}
		Log.e("setupMapUsers baiduCenter", baiduCenter == null ? "null" : baiduCenter.toString());
		Log.e("setupMapUsers googleCenter", googleCenter == null ? "null" : googleCenter.toString());
	}

	/**
	 * Returns false only when both values are within 1e-7 of 0, so the 0.0 defaults of missing
	 * intent extras count as no location.
	 */
	public boolean isValidLocation(double lat, double lng){
		return ((Math.abs(lat) < 1e-7) && (Math.abs(lng) < 1e-7)) ? false : true;
	}

	/**
	 * Starts the Baidu manager, inflates the Baidu layout, centres the map on baiduCenter when
	 * there is one, draws the overlay, and wires the same touch forwarding as the Google path.
	 */
	public View createBaiduMapView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		baiduManager = new BMapManager(getActivity().getApplication());
		baiduManager.init("YOUR_BAIDU_MAP_KEY", null);
		View root = inflater.inflate(R.layout.fragment_map_baidu, container, false);
		baiduMapView = (MapView)root.findViewById(R.id.bmapsView);
		baiduMapView.setBuiltInZoomControls(true);
		MapController mapController = baiduMapView.getController();
        // Must run before setCenter and showBaiduOverlay, which read the centre and the users it
        // sets.
        if(initialUsers == null) loadUsersFromIntent();
        else setupUsers(initialUsers);
		if(baiduCenter != null){
			mapController.setCenter(baiduCenter);
		}
		showBaiduOverlay();
		final ScrollView scrollView=(ScrollView)getActivity().findViewById(R.id.sv_honor);//里层scrollview的id
		View mapContainer = getActivity().findViewById(R.id.iv_map_container_mask);
		if(mapContainer != null) mapContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                Log.e("mapView setOnTouchListener", ev.toString());
                scrollView.requestDisallowInterceptTouchEvent(true);
                baiduMapView.dispatchTouchEvent(ev); //dispatch to map
                return true;
            }
        });
		return root;
	}

	/**
	 * Adds at most two users: the one described by the intent extras, when its position is not
	 * 0,0, and the current user at the last known location, unless the intent user is the current
	 * user. Entries built here never have locationResolved set, so both builders draw them with
	 * avatar pins.
	 */
	public void loadUsersFromIntent(){
		Intent intent = getActivity().getIntent();
		double latitude = intent.getDoubleExtra("latitude", 0.0);
		double longitude = intent.getDoubleExtra("longitude", 0.0);
		long uid = intent.getLongExtra("uid", 0);
		String thumbAvatar = intent.getStringExtra("thumbAvatar");
		String avatar = intent.getStringExtra("avatar");
		users = new ArrayList();
		boolean hasCurrentUser = false;

		if(isValidLocation(latitude, longitude)){
			// Another user's position takes the centre; the current user's own entry only sets the
			// flag that stops a second copy being added below.
			if(uid != ApplicationCivo.currentUser.id){
				baiduCenter = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				googleCenter = new LatLng(latitude, longitude);
			}
			else{
				hasCurrentUser = true;
			}
			LocatedUser user = new LocatedUser();
			user.id = uid;
			user.thumbAvatar = thumbAvatar;
			user.avatar = avatar;
			user.latitude = latitude;
			user.longitude = longitude;
			users.add(user);
		}
		// This also runs when the intent's position failed the check, so the current user alone
		// can still be shown.
		if(!hasCurrentUser){
			//add to map
			if(ApplicationCivo.lastLocation != null
					&& isValidLocation(ApplicationCivo.lastLocation.getLatitude(), ApplicationCivo.lastLocation.getLongitude())
					){
				//current user is also in the map
				LocatedUser user = new LocatedUser();
				user.copyFrom(ApplicationCivo.currentUser);
				user.setLocation(ApplicationCivo.lastLocation);
				Log.e("mapView center", user.latitude + " " + user.longitude);
				users.add(user);
				// Centring on the current user only happens when no other user has set the centre
				// already.
				if(baiduCenter == null){
					baiduCenter = new GeoPoint((int) (user.latitude * 1E6), (int) (user.longitude * 1E6));
					googleCenter = new LatLng(user.latitude, user.longitude);
				}
			}
		}
	}

	/**
	 * Does nothing when there are no users. Otherwise it builds one overlay item per user,
	 * replaces every existing overlay with one MapItemOverlay, sets the start zoom, and two
	 * seconds later steps the zoom once toward 4 and centres on baiduCenter.
	 */
	public void showBaiduOverlay(){
		int count = users == null ? 0 : users.size();
		if(count == 0) return;
		OverlayItem overlayItems[] = new OverlayItem[count];
		int i = 0;
		int maxLat = 0;
		int maxLng = 0;
		int minLat = 0;
		int minLng = 0;
		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			LocatedUser user = (LocatedUser) iterator.next();
			Log.e("mapUser : ", user.latitude + " , " + user.longitude + " " + user.locationResolved);
			int lat = (int) (1E6 * user.latitude);
			int lng = (int) (1E6 * user.longitude);
			GeoPoint point = new GeoPoint(lat, lng);
			overlayItems[i] = new OverlayItem(point, "item" + i, "item" + i);
			// Same pin choice as addGoogleMarkers: fixed red or green image for resolved users,
			// avatar pin for the rest.
			if(user.locationResolved){
				overlayItems[i].setMarker(getResources().
						getDrawable(user.selected ? R.drawable.honor_pin_red : R.drawable.honor_pin_green));
			}
			else{
				overlayItems[i].setMarker(createMarkerIcon(user));
			}
			minLat = Math.min(minLat, lat);
			maxLat = Math.max(maxLat, lat);
			minLng = Math.min(minLng, lng);
			maxLng = Math.max(maxLng, lng);
			i++;
		}
		MapItemOverlay itemOverlay = new MapItemOverlay(null, baiduMapView);
		// Clearing first keeps repeated calls from stacking one overlay on another.
		baiduMapView.getOverlays().clear();
		baiduMapView.getOverlays().add(itemOverlay);
		Log.e("mapView showBaiduOverlay", Arrays.asList(overlayItems).toString());
		itemOverlay.addItem(Arrays.asList(overlayItems));
		baiduMapView.refresh();
		// List input starts at zoom 3 and the delayed step raises it to 4; intent input starts at
		// 5 and the step lowers it to 4.
		zoomLevel = initialUsers == null ? 5 : 3;
		baiduMapView.getController().setZoom(zoomLevel);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Any exception in the delayed step is ignored, for example when it runs after the
				// map has been torn down.
				try {
					if(!hasZoomed && baiduMapView != null){
						hasZoomed = true;
						if(zoomLevel == 3){
							baiduMapView.getController().zoomIn();
							zoomLevel++;
						}
						else{
							baiduMapView.getController().zoomOut();
							zoomLevel--;
						}
						baiduMapView.getController().setCenter(baiduCenter);
					}
				} catch (Exception e) {
				}
			}
		}, 2000);
	}

	/**
	 * From 3 it zooms in to 4; from any other level it zooms out one step, so after the delayed
	 * step the calls alternate between 4 and 3.
	 */
	public void toggleZoom(){
		if(baiduMapView ==  null) return;
		MapController mapController = baiduMapView.getController();
		if(zoomLevel == 3){
			mapController.zoomIn();
			zoomLevel++;
		}
		else{
			mapController.zoomOut();
			zoomLevel--;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * With no container nothing is built and null is returned. A null license text from Play
	 * services is taken to mean Google Maps cannot be used, so Baidu is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		if(container != null){
			String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity());
			Log.e("licenseInfo", licenseInfo + " surfix");
			if(licenseInfo == null){ //use baidu
				root = createBaiduMapView(inflater, container, savedInstanceState);
			}
			else{
				int checkGoogle = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
				Log.e("checkGoogle", "" + checkGoogle);
				// 0 is the Play services success code; any other code shows the Baidu map together
				// with Play services' own error dialog for that code.
				if(checkGoogle == 0){ //google map works
					root = createGoogleMapView(inflater, container, savedInstanceState);
				}
				else{
					root = createBaiduMapView(inflater, container, savedInstanceState);
					GooglePlayServicesUtil.getErrorDialog(checkGoogle, getActivity(), 0).show();
				}
			}
		}
		return root;
	}

	/**
	 * The map view is destroyed before its manager. Only the manager is set to null, so later
	 * lifecycle calls no longer start or stop it.
	 */
	@Override
	public void onDestroyView() {
		Log.e("FragmentMap", "onDestroyView");
		if(baiduMapView != null){
			baiduMapView.destroy();
		}
		if(baiduManager != null){
			baiduManager.destroy();
			baiduManager = null;
		}
		super.onDestroyView();
	}

	/**
	 * The map view is paused before the manager stops, and onResume brings them back in the
	 * reverse order.
	 */
	@Override
	public void onPause() {
		Log.e("FragmentMap", "onPause");
		if(baiduMapView != null){
			baiduMapView.onPause();
		}
		if(baiduManager != null){
			baiduManager.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("FragmentMap", "onResume");
		if(baiduMapView != null){
			baiduMapView.onResume();
		}
		if(baiduManager != null){
			baiduManager.start();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("FragmentMap", "onStart");
		if(baiduManager != null){
			baiduManager.start();
		}
		super.onStart();
	}

}
