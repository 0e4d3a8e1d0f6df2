/*
 * Supplies FixImageView with the pal profile image's frame from the activity's shared mainBounds
 * array, which LoadPalDataTask and PalProfileAnimListener write.
 */
package im.civo.client.ui;

import android.util.Log;

/**
 * Exposes activity.mainBounds through FrameProvider. The four getters return left, top, right and
 * bottom, read fresh on each call.
 */
class PalProfileBounds implements FrameProvider {
    /**
     * The bounds are reached through the task's activity rather than copied, so later writes to
     * mainBounds show up on the next read.
     */
    final LoadPalDataTask task;

    PalProfileBounds(LoadPalDataTask loadPalDataTask) {
        task = loadPalDataTask;
    }

    @Override
    public int getFrameLeft() {
        Log.e("palProfileImgView left", "" + task.activity.mainBounds[0]);
        return task.activity.mainBounds[0];
    }

    @Override
    public int getFrameTop() {
        Log.e("palProfileImgView top", "" + task.activity.mainBounds[1]);
        return task.activity.mainBounds[1];
    }

    @Override
    public int getFrameRight() {
        Log.e("palProfileImgView right", "" + task.activity.mainBounds[2]);
        return task.activity.mainBounds[2];
    }

    @Override
    public int getFrameBottom() {
        Log.e("palProfileImgView bottom", "" + task.activity.mainBounds[3]);
        return task.activity.mainBounds[3];
    }

    @Override
    public boolean isEnabled() {
        // Reports disabled only while all four bounds are zero; each check calls a getter and so
        // also logs.
        return (getFrameLeft() != 0
                || getFrameTop() != 0
                || getFrameRight() != 0
                || getFrameBottom() != 0);
    }
}
