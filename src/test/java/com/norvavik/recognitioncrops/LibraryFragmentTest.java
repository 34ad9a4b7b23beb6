/*
 * Drives the library tab's article list through MainActivity from start to end. It waits for the
 * first page, pages on by scrolling to the bottom, and checks the page counter after an empty
 * answer and after a failed request. It then tries the three filter buttons, an entry click and
 * the tab's search icon. Each count assertion relies on the previous load having finished, because
 * the answers arrive on other threads and waitFor polls the main looper until they land.
 */
package com.norvavik.recognitioncrops;

import static com.norvavik.recognitioncrops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvavik.recognitioncrops.GalleryActivity.LibrarySearchActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling to
     * the row and idling the looper binds it first, so a far position such as 12 can be read.
     */
    private static String title(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** A scroll up and down to the end, then the load-more indicator's second. */
    private static void loadMore(RecyclerView list) {
        // The upward scroll comes first so that the large downward one reaches the end again even
        // when the list already sits there. The offset overshoots any length the list can have.
        list.scrollBy(0, -1000);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theLibraryPagesOnFiltersAndOpensEntries() throws Exception {
        MainActivity main = TestSupport.startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_c);
        RecyclerView list = main.findViewById(R.id.pullRefresh_article_RecyclerView);
        // The adapter may still be null before the list is set up, so it is checked before its
        // count is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("稻瘟病", title(list, 0));

        loadMore(list);
        // One load-more takes the count from 10 to 13, so the second page holds three entries and
        // index 12 is its last.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("黏虫", title(list, 12));
        loadMore(list);
        waitFor(() -> "没有新的内容了。".equals(ShadowToast.getTextOfLatestToast()));
        // The second load-more returns nothing: the toast appears and the count stays at 13.
        assertEquals(13, list.getAdapter().getItemCount());
        Field pageNo = LibraryFragment.class.getDeclaredField("pageNo");
        pageNo.setAccessible(true);
        // pageNo is read by reflection from fragment index 2, the library tab. It stays at 2 after
        // the empty page.
        assertEquals(2, pageNo.getInt(main.getSupportFragmentManager().getFragments().get(2)));
        TestSupport.offline(true);
        try {
            loadMore(list);
            waitFor(() -> "请求失败，请查看网络是否连接后，重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The finally block restores the real client even if the wait fails, so later tests
            // are not left offline.
            TestSupport.offline(false);
        }
        // A failed request leaves pageNo unchanged as well.
        assertEquals(2, pageNo.getInt(main.getSupportFragmentManager().getFragments().get(2)));

        main.findViewById(R.id.floatc3).performClick();
        // Each filter reloads from the first page: floatc3 gives 5 entries, floatc2 gives 8, and
        // floatc1 brings back the unfiltered 10.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("稻飞虱", title(list, 0));
        main.findViewById(R.id.floatc2).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("稻瘟病", title(list, 0));
        main.findViewById(R.id.floatc1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlMyCard).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals("1001", details.getStringExtra("code"));
        ((android.view.View) list.getParent().getParent()).findViewById(R.id.tootlbar_right).performClick();
        assertEquals(LibrarySearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
