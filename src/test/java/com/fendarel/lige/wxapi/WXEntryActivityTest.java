/*
 * Builds WXEntryActivity through Robolectric from the manifest. Checks that the manifest declares
 * it exported and that it is already finishing once setup returns.
 */
package com.fendarel.lige.wxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void opensFromTheManifestAndCloses() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);
        assertTrue(activity.isFinishing());
    }
}
