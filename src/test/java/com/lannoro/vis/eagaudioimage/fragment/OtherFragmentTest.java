/*
 * Drives OtherFragment inside a started MainActivity against a seeded folder. The tests cover
 * paging at ten files per grid, tapping to open a file, pulling to rescan, and long-press
 * selection followed by confirm or cancel. Each test first waits for the progress view to hide, so
 * the background scan has finished before pages are inspected.
 */
package com.lannoro.vis.eagaudioimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lannoro.vis.eagaudioimage.Loop;
import com.lannoro.vis.eagaudioimage.MainActivity;
import com.lannoro.vis.eagaudioimage.MainActivityTest;
import com.lannoro.vis.eagaudioimage.R;
import com.lannoro.vis.eagaudioimage.tools.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {
    MainActivity activity;
    OtherFragment fragment;
    File dir;

    @Before
    public void clearChoice() {
        // otherRemov is static and outlives each test, so it is emptied first to keep one test's
        // checked cells out of the next.
        OtherFragment.otherRemov.clear();
    }

    void start(int files) throws Exception {
        dir = MainActivityTest.other(files);
        activity = Robolectric.setupActivity(MainActivity.class);
        fragment = (OtherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_other);
        // The scan runs on its own thread; idling until the progress view is gone ensures the
        // pages have been built.
        Loop.until(() -> fragment.ivProgress.getVisibility() == View.GONE);
    }

    GridView page(int i) {
        return fragment.gridViewArrayList.get(i);
    }

    /** Dispatches a real drag from y 50 down to y 50 + distance. */
    static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        // The small second step is meant to pass the touch slop so RefreshLayout intercepts the
        // drag and gets the later moves. The header ends at distance/2: a 300 px drag gives 150
        // and a 60 px drag gives 30, on either side of the 60 dp threshold at density 1.
        int[] ys = {50, 80, 50 + distance / 2, 50 + distance};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        // The release point equals the last move, so ACTION_UP computes the same header height as
        // the final move did.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
    }

    void longPressAndCheck(int... cells) {
        // A long press on the first cell turns on selection mode; idling the looper lets the grid
        // redraw with check boxes before they are clicked.
        page(0).getChildAt(0).performLongClick();
        shadowOf(activity.getMainLooper()).idle();
        for (int cell : cells) {
            page(0).getChildAt(cell).findViewById(R.id.check_other).performClick();
        }
    }

    @Test
    public void browseShowsTenFilesAPage() throws Exception {
        start(23);
        // 23 files make pages of 10, 10 and 3.
        assertEquals(3, fragment.viewpager.getAdapter().getCount());
        assertEquals(10, page(0).getAdapter().getCount());
        assertEquals(10, page(1).getAdapter().getCount());
        assertEquals(3, page(2).getAdapter().getCount());
        assertEquals(5, page(0).getNumColumns());
        TextView name = page(2).getAdapter().getView(2, null, page(2)).findViewById(R.id.text_other_name);
        // Cell 2 of page 2 is list index 22, the last file scanned.
        assertEquals(new File(MainActivity.otherBean.get(22).getOtherPath()).getName(), name.getText().toString());
    }

    @Test
    public void tapOpensTheFileOfThatPage() throws Exception {
        start(23);
        fragment.viewpager.setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
        // Position 3 on page 1 is absolute index 13, so the started intent must carry that file's
        // URI.
        page(1).performItemClick(page(1).getChildAt(3), 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(MainActivity.otherBean.get(13).getOtherPath())), intent.getData());
        assertEquals("*/*", intent.getType());
    }

    @Test
    public void pullRescansTheFolder() throws Exception {
        start(10);
        // The file is added after the first scan, so only a rescan can raise the count to 11.
        new File(dir, "new.txt").createNewFile();
        RefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
        pull(refreshLayout, 300);
        View header = refreshLayout.getChildAt(0);
        assertEquals("正在刷新...", ((TextView) header).getText().toString());
        // The test waits for the header to shrink back to 0 as the sign that the rescan has ended.
        Loop.until(() -> header.getLayoutParams().height == 0);
        assertEquals(11, MainActivity.otherBean.size());
        // 11 files give two pages, the second holding only one cell.
        assertEquals(2, fragment.viewpager.getAdapter().getCount());
        assertEquals(1, page(1).getAdapter().getCount());
    }

    @Test
    public void shortPullDoesNotRefresh() throws Exception {
        start(3);
        RefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
        pull(refreshLayout, 60);
        // Half of 60 is 30, under the refresh height, so the release collapses the header and no
        // refresh starts.
        assertEquals(0, refreshLayout.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void confirmDeletesTheCheckedFiles() throws Exception {
        start(11);
        // Checking cells 0 and 1 puts the first two beans of the list into otherRemov.
        longPressAndCheck(0, 1);
        assertEquals(View.VISIBLE, fragment.relative_layout.getVisibility());
        File first = new File(MainActivity.otherBean.get(0).getOtherPath());
        File second = new File(MainActivity.otherBean.get(1).getOtherPath());
        assertEquals(2, OtherFragment.otherRemov.size());
        fragment.lin_remove_yes.performClick();
        assertFalse(first.exists());
        assertFalse(second.exists());
        // 11 files minus the 2 deleted leave 9, which fit on one page.
        assertEquals(9, MainActivity.otherBean.size());
        assertEquals(1, fragment.viewpager.getAdapter().getCount());
        assertEquals(9, page(0).getAdapter().getCount());
        // The pager must hold only the one rebuilt grid, so pages from before the delete were
        // removed, not kept.
        assertEquals(1, fragment.viewpager.getChildCount());
        assertSame(page(0), fragment.viewpager.getChildAt(0));
        assertEquals(View.GONE, fragment.relative_layout.getVisibility());
        assertTrue(OtherFragment.otherRemov.isEmpty());
    }

    @Test
    public void cancelDeletesNothingAndHidesTheBoxes() throws Exception {
        start(3);
        longPressAndCheck(2);
        CheckBox box = page(0).getChildAt(2).findViewById(R.id.check_other);
        assertTrue(box.isChecked());
        fragment.lin_remove_no.performClick();
        // Cancel leaves all three files on disk.
        assertEquals(3, dir.list().length);
        assertTrue(OtherFragment.otherRemov.isEmpty());
        assertEquals(View.GONE, fragment.relative_layout.getVisibility());
        // A freshly built cell reflects the selection flag being off after cancel.
        View cell = page(0).getAdapter().getView(2, null, page(0));
        assertEquals(View.GONE, cell.findViewById(R.id.check_other).getVisibility());
    }
}
