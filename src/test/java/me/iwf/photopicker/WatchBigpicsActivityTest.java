/*
 * Builds the viewer from three paths and index 2, so the index is 1-based: page 1 is shown and the
 * title reads 2/3. The pager holds one page per path, its pages are ImageViews, the title follows
 * a page change (page 0 gives 1/3), and the left title bar button finishes the activity.
 */
package me.iwf.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchBigpicsActivityTest {

    @Test
    public void showsEachPathAndFollowsThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchBigpicsActivity.class)
                .putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")))
                .putExtra("index", 2).putExtra("type", "image");
        WatchBigpicsActivity activity = Robolectric.buildActivity(WatchBigpicsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.titlebar_title);
        ViewPager pager = activity.findViewById(R.id.vp_photos);
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView);

        // The title is read straight after setCurrentItem, so the change must reach it without any
        // idling of the looper.
        pager.setCurrentItem(0);
        assertEquals("1/3", title.getText().toString());
        activity.findViewById(R.id.ll_titlebar_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
