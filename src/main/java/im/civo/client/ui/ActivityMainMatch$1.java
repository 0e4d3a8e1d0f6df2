package im.civo.client.ui;

/**
 * Starts a new MatchingTask each time it runs.
 */
class ActivityMainMatch$1 implements Runnable {

    ActivityMainMatch$1(ActivityMainMatch activitymainmatch) {
        a = activitymainmatch;
    }

    public void run() {
        (new MatchingTask(a)).execute(new Void[0]);
    }

    final ActivityMainMatch a;
}
