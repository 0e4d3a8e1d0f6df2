/*
 * Robolectric tests of the upload queue screen: each test fills the static
 * ApplicationCivo.pendingQueue, builds ActivityImageUploading and reads its ListView rows. A row's
 * progress bar shows the item's onLength value as its maximum and its onProgress value as its
 * progress. Cancelling an unfinished item shows a toast and, once main-looper time passes, removes
 * it from the queue and the adapter, also when the row view was reused for another position.
 */
package im.civo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Content;
import im.civo.client.model.UploadItem;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

    /**
     * The queue is static, so items left by one test would appear as extra rows in the next.
     */
    @After
    public void emptyQueue() {
        ApplicationCivo.pendingQueue.clear();
    }

    private UploadItem queued(int max, int sent) {
        UploadItem item = new UploadItem();
        item.file = new File("missing.jpg");
        item.content = new Content();
        // The upload reports its size through onLength and the bytes sent through onProgress.
        item.onLength(max);
        item.onProgress(sent);
        // offer appends, so rows follow call order: the first item queued is row 0.
        ApplicationCivo.pendingQueue.offer(item);
        return item;
    }

    @Test
    public void theQueueShowsEachPendingUploadsProgressAndCancellingOneRemovesItOnly() {
        UploadItem pending = queued(1000, 250);
        UploadItem done = queued(10, 10);
        done.completed = true;
        ActivityImageUploading activity = Robolectric.buildActivity(ActivityImageUploading.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_image_uploading);
        // Runs pending main-thread work so the list has laid out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress_bar);
        assertEquals(1000, bar.getMax());
        assertEquals(250, bar.getProgress());

        // A finished upload can't be cancelled.
        list.getChildAt(1).findViewById(R.id.cancel_button).performClick();
        row.findViewById(R.id.cancel_button).performClick();
        assertEquals(activity.getString(R.string.uploadQ_cancel), ShadowToast.getTextOfLatestToast());
        // Two clicks but one toast: the click on the completed row showed nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        // Removal is checked only after 2 s of main-looper time, so work posted with a delay has
        // run; the adapter then goes from 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(ApplicationCivo.pendingQueue.contains(done));
        assertEquals(1, ApplicationCivo.pendingQueue.size());
    }

    @Test
    public void aRowReusedForAnotherUploadShowsAndCancelsThatUpload() {
        UploadItem first = queued(1000, 250);
        queued(500, 100);
        ActivityImageUploading activity = Robolectric.buildActivity(ActivityImageUploading.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_image_uploading);
        shadowOf(Looper.getMainLooper()).idle();
        // As the list does on a scroll: the first row's view comes back for the second upload.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress_bar);
        // Progress on the first upload must not reach the reused bar, which now belongs to the
        // second upload: it stays at 100 of 500.
        first.onProgress(300);
        assertEquals(500, bar.getMax());
        assertEquals(100, bar.getProgress());

        row.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ApplicationCivo.pendingQueue.contains(first));
        assertEquals(1, ApplicationCivo.pendingQueue.size());
    }
}
