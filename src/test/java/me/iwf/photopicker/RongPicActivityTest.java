/*
 * Robolectric tests of the picker screen against a local HTTP media library. Each test gets a
 * fresh server over a temp folder holding 40 one-byte jpgs under news, and the server's address
 * reaches the picker through the picker.server property. open starts the activity with a caller's
 * extras, and waitForChange pumps the paused main looper until worker answers land. tap scrolls a
 * row into place before clicking a view in it. The asserts pin paging, refresh, the pick cap,
 * result order and the viewer intent.
 */
package me.iwf.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import medialibrary.MediaLibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RongPicActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Only a news folder is made, and the sports test relies on there being no other one.
        File platform = folder.newFolder("news");
        for (int i = 0; i < 40; i++) {
            // The zero-padded names p00 to p39 sort in numeric order, which the order asserts
            // below rely on.
            Files.write(new File(platform, String.format("p%02d.jpg", i)).toPath(), new byte[]{1});
        }
        // Port 0 lets the system choose a free port, and the chosen one is read back from the
        // address.
        server = MediaLibraryServer.start(0, folder.getRoot());
        // Set before any test builds the activity, so each activity sees this run's port.
        System.setProperty("picker.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Starts the picker as a calling screen would and waits for the first answer. */
    static RongPicActivity open(int pics, String platform, ArrayList<String> selectPhotos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RongPicActivity.class)
                .putExtra("pics", pics).putExtra("platform", platform);
        if (selectPhotos != null) {
            intent.putStringArrayListExtra("selectPhotos", selectPhotos);
        }
        RongPicActivity activity = Robolectric.buildActivity(RongPicActivity.class, intent).setup().get();
        // The first page arrives through the worker thread and the looper, so open returns only
        // after it has been applied.
        waitForChange(activity);
        return activity;
    }

    /** The worker thread's answer waits on the paused main looper: idle it until the grid changes. */
    static void waitForChange(RongPicActivity activity) {
        // Runs at most 300 rounds of 10 ms each, about 3 s. Once the size differs from the
        // starting one, 20 more rounds follow. If the size never differs, it uses all 300 rounds
        // and returns without failing; a refresh from 32 rows to 32 is such a case.
        int size = activity.listData.size();
        // then a little longer, so that answers still on their way (a second page 1, say) land too
        for (int i = 0, tail = 20; i < 300 && tail > 0; i++) {
            if (activity.listData.size() != size) {
                tail--;
            }
            // idle runs everything already posted to the main looper, and the sleep gives the
            // worker thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void tap(RongPicActivity activity, int position, int viewId) {
        // RecyclerView only has holders for rows that are laid out, so the row is scrolled in and
        // the looper idled before the lookup.
        activity.recyclerView.getRecyclerView().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.getRecyclerView().findViewHolderForAdapterPosition(position)
                .itemView.findViewById(viewId).performClick();
        // Idled again so that work posted by the click, such as the title update, has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String right(RongPicActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_bar_right_text)).getText().toString();
    }

    @Test
    public void loadsPagesOnceEachAndRefreshesInPlace() {
        RongPicActivity activity = open(3, "news", null);
        assertEquals("融媒体图片库", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals("完成(0/3)", right(activity));
        assertFalse(activity.findViewById(R.id.title_bar_right_text).isEnabled());
        // The first page is 32 distinct rows. After page 2 there are 40, so page 2 brought the
        // last 8, fewer than a page, and no further page follows.
        assertEquals(32, activity.listData.size());
        assertEquals(32, new HashSet<>(paths(activity)).size());
        assertTrue(activity.listData.get(0).getPath().endsWith("/files/news/p00.jpg"));

        // scrolling to the end asks for page 2, a short page and so the last one
        activity.recyclerView.getRecyclerView().scrollToPosition(31);
        waitForChange(activity);
        assertEquals(40, activity.listData.size());
        assertEquals(40, new HashSet<>(paths(activity)).size());
        // Scrolling to the end after that short page must leave page at 3. The value 2 after a
        // one-page refresh shows that page is the next page to request.
        activity.recyclerView.getRecyclerView().scrollToPosition(39);
        waitForChange(activity);
        assertEquals(3, activity.page);

        // a pull starts at the top
        activity.recyclerView.getRecyclerView().scrollToPosition(0);
        // Calls the listener directly, as a pull would, without a swipe gesture.
        activity.onRefreshListener.onRefresh();
        waitForChange(activity);
        // The refresh replaces the 40 rows with page 1's 32 instead of appending to them.
        assertEquals(32, activity.listData.size());
        assertEquals(2, activity.page);
        // and the next page loads again after it
        activity.recyclerView.getRecyclerView().scrollToPosition(31);
        waitForChange(activity);
        assertEquals(40, activity.listData.size());
    }

    @Test
    public void refreshDuringLoadMoreKeepsEachAnswerToItsPage() throws InterruptedException {
        RongPicActivity activity = open(3, "news", null);
        // page 2 is asked for, then a refresh, and both answers wait on the looper together
        activity.recyclerView.getRecyclerView().scrollToPosition(31);
        // Steps one task at a time, at most 100, so the refresh is sent while the page 2 request
        // is still in flight.
        for (int i = 0; i < 100 && !activity.recyclerView.isLoadingMore(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        activity.onRefreshListener.onRefresh();
        // The sleep lets both worker answers post to the paused looper, so they are applied back
        // to back.
        Thread.sleep(1000);
        waitForChange(activity);
        ArrayList<String> paths = paths(activity);
        // Either landing order is accepted, but row i must still be file i. So page 2 never mixes
        // into, or duplicates, the refreshed list.
        assertTrue(paths.size() == 32 || paths.size() == 40);
        for (int i = 0; i < paths.size(); i++) {
            assertTrue(paths.get(i).endsWith(String.format("/files/news/p%02d.jpg", i)));
        }
    }

    @Test
    public void refreshDropsThePicksOfTheOldList() {
        RongPicActivity activity = open(3, "news", null);
        // Ticks row 0 of the old list. After the refresh the count reads 0 again, and done returns
        // only the one new pick.
        tap(activity, 0, R.id.v_selected);
        activity.onRefreshListener.onRefresh();
        waitForChange(activity);
        assertEquals("完成(0/3)", right(activity));
        tap(activity, 0, R.id.v_selected);
        activity.findViewById(R.id.title_bar_right_text).performClick();
        assertEquals(Arrays.asList(activity.listData.get(0).getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void otherStateToastsTheMessage() {
        // The toast shows the message the server sends for a platform with no folder.
        open(3, "sports", null);
        assertEquals("no media library for platform sports", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void capsThePicksAndLetsUncheckAtTheCap() {
        RongPicActivity activity = open(2, "news", null);
        tap(activity, 0, R.id.v_selected);
        tap(activity, 1, R.id.v_selected);
        assertEquals("完成(2/2)", right(activity));
        // At the cap, a third tick is refused with a toast and row 2 stays unticked. Unticking row
        // 0 still works, and done stays enabled.
        tap(activity, 2, R.id.v_selected);
        assertEquals("您已经超过最大选择数目", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.listData.get(2).isSelected());
        tap(activity, 0, R.id.v_selected);
        assertEquals("完成(1/2)", right(activity));
        assertFalse(activity.listData.get(0).isSelected());
        assertTrue(activity.findViewById(R.id.title_bar_right_text).isEnabled());
    }

    @Test
    public void singlePickReplacesTheLast() {
        // With a cap of 1, a second tick moves the pick instead of being refused.
        RongPicActivity activity = open(1, "news", null);
        tap(activity, 0, R.id.v_selected);
        tap(activity, 3, R.id.v_selected);
        assertFalse(activity.listData.get(0).isSelected());
        assertTrue(activity.listData.get(3).isSelected());
        assertEquals("完成(1/1)", right(activity));
    }

    @Test
    public void doneReturnsSelectPhotosFirstThenThePicks() {
        // Expected order: the passed selectPhotos first, then the picks in tap order (row 2 before
        // row 1), not in row order.
        RongPicActivity activity = open(3, "news", new ArrayList<>(Arrays.asList("old.jpg")));
        tap(activity, 2, R.id.v_selected);
        tap(activity, 1, R.id.v_selected);
        activity.findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("old.jpg", activity.listData.get(2).getPath(), activity.listData.get(1).getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void doneWithoutPicksStaysAndBackCancelsWithThePicks() {
        RongPicActivity activity = open(3, "news", null);
        // With no picks, done does nothing. Back then finishes with RESULT_CANCELED but still
        // carries the current picks.
        activity.findViewById(R.id.title_bar_right_text).performClick();
        assertFalse(activity.isFinishing());
        tap(activity, 4, R.id.v_selected);
        activity.findViewById(R.id.ll_titlebar_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(activity.listData.get(4).getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void tappingAPhotoOpensTheViewerOnEveryLoadedPath() {
        RongPicActivity activity = open(3, "news", null);
        // The viewer gets every loaded path and a 1-based index, so row 5 sends 6.
        tap(activity, 5, R.id.iv_photo);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchBigpicsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(paths(activity), intent.getStringArrayListExtra("photos"));
        assertEquals(6, intent.getIntExtra("index", 0));
        assertEquals("image", intent.getStringExtra("type"));
    }

    /**
     * Row paths in list order, used for the order, duplicate and extra checks.
     */
    static ArrayList<String> paths(RongPicActivity activity) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < activity.listData.size(); i++) {
            paths.add(activity.listData.get(i).getPath());
        }
        return paths;
    }
}
