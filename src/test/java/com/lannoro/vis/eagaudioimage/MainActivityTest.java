/*
 * Starts MainActivity under Robolectric against a seeded EAGVIS/Other folder. Once the progress
 * view hides, it checks what the first page shows, both with files and without them.
 */
package com.lannoro.vis.eagaudioimage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates the folder under the shadowed external storage with empty files f0.mp3 up to
     * f(files-1).mp3 and returns it; other test classes reuse it to seed the scan.
     */
    public static File other(int files) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "EAGVIS/Other");
        dir.mkdirs();
        for (int i = 0; i < files; i++) {
            new File(dir, "f" + i + ".mp3").createNewFile();
        }
        return dir;
    }

    @Test
    public void startShowsTheScannedFiles() throws Exception {
        other(3);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final View progress = activity.findViewById(R.id.ivProgress);
        Loop.until(() -> progress.getVisibility() == View.GONE);
        GridView page = (GridView) ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
        // A sorted set, because listFiles promises no order, so the names shown are compared only
        // after sorting.
        Set<String> shown = new TreeSet<String>();
        for (int i = 0; i < page.getChildCount(); i++) {
            shown.add(((TextView) page.getChildAt(i).findViewById(R.id.text_other_name)).getText().toString());
        }
        assertEquals("[f0.mp3, f1.mp3, f2.mp3]", shown.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.text_vis_o).getVisibility());
    }

    @Test
    public void startWithNoFilesSaysNoResources() throws Exception {
        // No folder is seeded here, so the scan finds nothing and the empty-state text must be
        // visible once loading ends.
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final TextView text = activity.findViewById(R.id.text_vis_o);
        Loop.until(() -> activity.findViewById(R.id.ivProgress).getVisibility() == View.GONE);
        assertEquals("没有资源", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }
}
