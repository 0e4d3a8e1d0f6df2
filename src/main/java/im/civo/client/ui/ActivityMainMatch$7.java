package im.civo.client.ui;

import android.content.Intent;
import android.view.View;

import im.civo.client.task.ConfirmMatchTask;
import im.civo.client.util.UserPrefs;

class ActivityMainMatch$7 implements android.view.View.OnClickListener {

    ActivityMainMatch$7(ActivityMainMatch activitymainmatch) {
        a = activitymainmatch;
    }

    /**
     * Confirm tap. It confirms the last match, opens that partner's profile marked as matched,
     * passes on the first-use flag and closes this screen.
     */
    public void onClick(View arg0) {
        long l = UserPrefs.getInstance().getLastMatchingId();
        (new ConfirmMatchTask()).execute(new Long[]{l});
        Intent intent = new Intent(a, ActivityUserVertical.class);
        intent.putExtra("partnerID", l);
        intent.putExtra("relation", "matched");
        intent.putExtra("isFristUse", a.isFirstUse);
        a.startActivity(intent);
        a.finish();
    }

    final ActivityMainMatch a;
}
