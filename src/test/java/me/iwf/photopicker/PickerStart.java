/*
 * A manual run rather than a check; it asserts nothing and prints what the picker shows. It opens
 * the picker with the pics count (default 9) and platform from system properties, using
 * RongPicActivityTest's static helpers. It then optionally ticks rows and presses done, or taps
 * one photo to open the viewer. No server is started here, so the picker address must come in as a
 * property.
 */
package me.iwf.photopicker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): opens the picker as a calling screen would, with -Dpics, -Dplatform and
 * -Dpicker.server, prints what it shows, then taps -Dpick's check views or -Dview's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerStart {

    @Test
    public void start() {
        RongPicActivity activity = RongPicActivityTest.open(Integer.getInteger("pics", 9), System.getProperty("platform"), null);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.titlebar_title)).getText());
        System.out.println("right: " + RongPicActivityTest.right(activity));
        for (String path : RongPicActivityTest.paths(activity)) {
            System.out.println("photo: " + path);
        }
        if (System.getProperty("pick") != null) {
            // A comma list of adapter positions. Each is trimmed and parsed, so a non-number
            // throws NumberFormatException.
            for (String position : System.getProperty("pick").split(",")) {
                RongPicActivityTest.tap(activity, Integer.parseInt(position.trim()), R.id.v_selected);
            }
            System.out.println("right: " + RongPicActivityTest.right(activity));
            activity.findViewById(R.id.title_bar_right_text).performClick();
            System.out.println("result: " + shadowOf(activity).getResultCode());
            // Prints null rather than throwing when no result intent was set.
            System.out.println("SELECTED_PHOTOS: " + (shadowOf(activity).getResultIntent() == null ? null
                    : shadowOf(activity).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS")));
        }
        if (System.getProperty("view") != null) {
            // Integer.getInteger gives null for a value that is not a number, and unboxing it for
            // tap then throws.
            RongPicActivityTest.tap(activity, Integer.getInteger("view"), R.id.iv_photo);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Built from the intent the picker started, so the viewer sees exactly the extras the
            // picker sent.
            WatchBigpicsActivity viewer = Robolectric.buildActivity(WatchBigpicsActivity.class, intent).setup().get();
            System.out.println("viewer: " + ((TextView) viewer.findViewById(R.id.titlebar_title)).getText());
        }
    }
}
