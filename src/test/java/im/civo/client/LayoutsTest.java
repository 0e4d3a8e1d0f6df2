/*
 * Checks that each layout in R.layout inflates under Robolectric. It walks the generated fields by
 * reflection, inflates each into a fresh FrameLayout, and turns a RuntimeException into a failure
 * that names the layout.
 */
package im.civo.client;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field field : R.layout.class.getFields()) {
            try {
                // With attachToRoot true, inflate returns the FrameLayout passed in, so what this
                // line really tests is that inflating throws nothing.
                assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(activity), true));
            } catch (RuntimeException e) {
                // The field name says which layout failed, and the cause keeps the inflater's own
                // message.
                throw new AssertionError("layout " + field.getName(), e);
            }
        }
    }
}
