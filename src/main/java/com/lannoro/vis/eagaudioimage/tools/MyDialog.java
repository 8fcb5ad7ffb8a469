package com.lannoro.vis.eagaudioimage.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;

import com.lannoro.vis.eagaudioimage.R;

/**
 * The progress dialog shown while a package downloads.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    /** Makes the dialog with its spinning image; it shows on show(). */
    public static MyDialog showDialog(Activity activity) {
        // Not shown yet: the caller calls show() and later dismiss(); every call makes a new
        // dialog.
        MyDialog dialog = new MyDialog(activity);
        dialog.setContentView(R.layout.dialog_eagaudioimage);
        dialog.findViewById(R.id.iv_dialog).startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.dialog_progress_anim_eagaudioimage));
        return dialog;
    }
}
