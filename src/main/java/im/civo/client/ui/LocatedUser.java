/*
 * A user with map coordinates and selection flags. setLocation ignores null and keeps the earlier
 * coordinates, and copyFrom takes only the id and avatars from a non-null user.
 */
package im.civo.client.ui;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import im.civo.client.model.User;

class LocatedUser extends User {
	
	double latitude;
	double longitude;
	boolean locationResolved = false;
	boolean selected = false;
	
	LatLng toLatLng() {
		return new LatLng(latitude, longitude);
	}
	
	void setLocation(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
	
	void copyFrom(User other) {
		if (other != null) {
			this.id = other.id;
			this.avatar = other.avatar;
			this.thumbAvatar = other.thumbAvatar;
		}
	}
}
