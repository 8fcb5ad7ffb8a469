package com.lannoro.vis.eagaudioimage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Starts the app: MainActivity under Robolectric, its host here, with external storage at the
 * folder -Dstorage names (storage/ by default); prints what its views show once loading ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Run {

    @Test
    public void start() throws Exception {
        // -Dstorage picks the folder; a relative path resolves against the working directory.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage", "storage")).toAbsolutePath());
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Loop.until(() -> activity.findViewById(R.id.ivProgress).getVisibility() == View.GONE);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Views not visible, with everything inside them, are left out of the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // One line per view, indented two spaces per level, with a TextView's text in quotes.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
