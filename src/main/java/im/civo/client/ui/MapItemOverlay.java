/*
 * Baidu map item overlay that only logs taps: item taps by index and map taps by coordinates in
 * microdegrees (E6). Both handlers return false, so taps are not reported as handled.
 */
package im.civo.client.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

class MapItemOverlay extends ItemizedOverlay {

	public MapItemOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	@Override
	protected boolean onTap(int index) {
		Log.e("item onTap: ", "" + index);
		return false;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		super.onTap(pt, mapView);
		Log.e("mapview onTap: ", pt.getLatitudeE6() + " , " + pt.getLongitudeE6());
		return false;
	}
}
