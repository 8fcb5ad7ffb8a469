package com.lannoro.vis.eagaudioimage;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.lannoro.vis.eagaudioimage.bean.OtherBean;
import com.lannoro.vis.eagaudioimage.fragment.OtherFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the "other" files and the head unit's packages, and scans EAGVIS/Other once at start.
 */
public class MainActivity extends FragmentActivity {
    public static ArrayList<OtherBean> otherBean = new ArrayList<OtherBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fragments come from the layout, so their views exist before the scan below ends.
        setContentView(R.layout.activity_main);
        final OtherFragment otherFragment = (OtherFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_other);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is static and outlives the activity, so it is emptied before each scan;
                // otherwise starting again would list every file twice.
                otherBean.clear();
                getOtherFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Other"));
                otherFragment.notifyData();
            }
        }).start();
    }

    /**
     * Adds an OtherBean for each file under this folder and its subfolders.
     */
    public static void getOtherFile(File file) {
        // listFiles gives null for a missing or unreadable folder, or for a plain file; the scan
        // then adds nothing for it.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders are flattened into the same list, in whatever order listFiles
                // returns, which is not sorted.
                getOtherFile(f);
            } else {
                OtherBean bean = new OtherBean();
                bean.setOtherPath(f.getAbsolutePath());
                otherBean.add(bean);
            }
        }
    }
}
