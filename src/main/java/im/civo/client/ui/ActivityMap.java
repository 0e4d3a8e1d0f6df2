/*
 * Shows details for a location passed in the intent: its name, the distance from the current
 * location, an hour offset from longitude, and the date and time of createTime, next to a map
 * fragment. The back view finishes the screen.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.geo.DistanceInfo;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityMap extends android.support.v4.app.FragmentActivity {
    /**
     * Hour offset from longitude alone, at 15 degrees per hour, the short way round. For example,
     * 120 against 75 gives 3, and a 52.5 gap rounds 3.5 up to 4. Returns 0 if either point is
     * unset or there is no last location.
     */
    public int getTimeDifference(double lat, double lng) {
        int diff = 0;
        if (isValidLocation(lat, lng)) {
            if (ApplicationCivo.lastLocation != null){
                if (isValidLocation(ApplicationCivo.lastLocation.getLatitude(), ApplicationCivo.lastLocation.getLongitude())) {
                    double gap = Math.abs(lng - ApplicationCivo.lastLocation.getLongitude()) % 360;
                    diff = (int) Math.round(Math.min(gap, 360 - gap) / 15.0);
                }
            }
        }
        return diff;
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    // A location at (0, 0) counts as unset
    public boolean isValidLocation(double lat, double lng) {
        // Both coordinates must be within 0.0000001 of zero to count as unset; a point with only
        // one zero coordinate, such as (0, 10), is valid.
        if (Math.abs(lat) < 0.0000001 && Math.abs(lng) < 0.0000001)
            return false;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // A recreated screen gets its map fragment back from the saved state.
        if (savedInstanceState == null) {
            HonorMapFragment mapFragment = new HonorMapFragment();
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.f_map_container, mapFragment);
            transaction.commit();
        }

        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));

        Intent intent = getIntent();
        String location = intent.getStringExtra("location");
        // Missing coordinate extras default to 0, which isValidLocation treats as unset, so the
        // time difference then shows 00.
        double lat = intent.getDoubleExtra("latitude", 0);
        double lng = intent.getDoubleExtra("longitude", 0);

        findTextView(R.id.txt_desc_location).setText(StringUtils.isEmpty(location) ? getResources().getString(R.string.unknown) : location);
        DistanceInfo distance;
        // If computing the distance throws, the error is printed and the distance views keep what
        // the layout gave them.
        try {
            distance = DistanceUtil.computeDistance(lat, lng);
            findTextView(R.id.txt_distance).setText(distance.getPaddedDistance());
            findTextView(R.id.txt_distance_unit).setText(distance.getUnit());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Padded to two digits, so an offset of 3 shows as 03.
        findTextView(R.id.txt_time_diff).setText(String.format("%02d", getTimeDifference(lat, lng)));

        // A missing createTime gives 0, the epoch, formatted in the device's time zone and locale.
        long time = intent.getLongExtra("createTime", 0);
        Date date = new Date(time);
        findTextView(R.id.txt_date).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
        findTextView(R.id.txt_time).setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static class BackClickListener implements View.OnClickListener {

        BackClickListener(ActivityMap activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            activity.finish();
        }

        final ActivityMap activity;
    }
}
