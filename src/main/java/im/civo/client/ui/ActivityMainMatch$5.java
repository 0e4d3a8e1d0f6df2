package im.civo.client.ui;

import android.view.View;

import im.civo.client.util.UserPrefs;

class ActivityMainMatch$5 implements android.view.View.OnClickListener {

    ActivityMainMatch$5(ActivityMainMatch activitymainmatch) {
        a = activitymainmatch;
    }

    /**
     * Start tap. It clears the guide flag, shows back, runs the slide and spinner, then sends the
     * request.
     */
    public void onClick(View arg0) {
        UserPrefs.getInstance().setSecondMatchGuide("");
        a.backButton.setVisibility(View.VISIBLE);
        a.showMatchingLayout(true, true);
        a.requestMatch();
    }

    final ActivityMainMatch a;
}
