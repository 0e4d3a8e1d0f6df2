package im.civo.client.ui;

import android.util.Log;

/**
 * Exposes activity.mainBounds through CountProvider. Despite their names, the four getters return
 * left, top, right and bottom, read fresh on each call.
 */
class PalProfileBounds implements CountProvider {
    final LoadPalDataTask task;

    PalProfileBounds(LoadPalDataTask loadPalDataTask) {
        task = loadPalDataTask;
    }

    @Override
    public int getRequiredCount() {
        Log.e("palProfileImgView left", "" + task.activity.mainBounds[0]);
        return task.activity.mainBounds[0];
    }

    @Override
    public int getCurrentCount() {
        Log.e("palProfileImgView top", "" + task.activity.mainBounds[1]);
        return task.activity.mainBounds[1];
    }

    @Override
    public int getTotalCount() {
        Log.e("palProfileImgView right", "" + task.activity.mainBounds[2]);
        return task.activity.mainBounds[2];
    }

    @Override
    public int getPageIndex() {
        Log.e("palProfileImgView bottom", "" + task.activity.mainBounds[3]);
        return task.activity.mainBounds[3];
    }

    @Override
    public boolean isEnabled() {
        // False only while all four bounds are still zero.
        return (getRequiredCount() != 0
                || getCurrentCount() != 0
                || getTotalCount() != 0
                || getPageIndex() != 0);
    }
}
