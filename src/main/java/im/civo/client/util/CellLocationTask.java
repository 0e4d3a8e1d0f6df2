/*
 * Asks CellLocator for a location on a background thread, up to three times, and reports only
 * whether one was found. The location itself is discarded. onPostExecute hands that boolean to
 * onCellResult on the main thread.
 */
package im.civo.client.util;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Polls CellLocator for a cell location, up to three tries one second apart.
 */
class CellLocationTask extends AsyncTask<Void, Void, Boolean> {

    final CellLocator owner;

    CellLocationTask(CellLocator cellLocator) {
        owner = cellLocator;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return pollCellLocation(params);
    }

    protected Boolean pollCellLocation(Void... params) {

        Location location = null;
        try {
            for (int i = 0; i < 3; i++) {
                // Each failed read, the third included, is followed by a one-second sleep, so a
                // complete miss takes about three seconds.
                location = CellLocator.getCellLocation();
                if (location != null) {
                    break;
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // swallow
        }

        if (location == null) {
            Log.e("civo", "Cell Location fail");
        }

        return (location != null);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onCellResult(result);
    }

    protected void onCellResult(Boolean result) {
        if (result) {

        }
    }

}
