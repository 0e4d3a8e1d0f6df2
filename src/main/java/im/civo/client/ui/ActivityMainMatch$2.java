package im.civo.client.ui;

import android.widget.TextView;

import java.util.Random;

// Shows a changing random distance while matching runs
class ActivityMainMatch$2 implements Runnable {

    ActivityMainMatch$2(ActivityMainMatch activitymainmatch, Random random, TextView textview) {
        c = activitymainmatch;
        a = random;
        b = textview;
    }

    public void run() {
        // Picks 0 to 19999.
        int i = a.nextInt(20000);
        b.setText((new StringBuilder()).append(i).append("").toString());
        // Reposts itself, so it repeats until removed from the handler.
        c.handler.postDelayed(this, 15L);
    }

    final ActivityMainMatch c;
    final Random a;
    final TextView b;
}
