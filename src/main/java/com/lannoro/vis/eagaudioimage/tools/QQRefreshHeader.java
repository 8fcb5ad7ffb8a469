package com.lannoro.vis.eagaudioimage.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The header that RefreshLayout shows above its content while it is pulled or refreshing.
 */
public class QQRefreshHeader extends TextView {

    public QQRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * release is true once the pull reaches RefreshLayout's refresh height, so letting go now
     * would refresh.
     */
    void onPull(boolean release) {
        setText(release ? "释放立即刷新" : "下拉刷新");
    }

    void onRefreshing() {
        setText("正在刷新...");
    }
}
