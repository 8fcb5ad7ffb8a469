/*
 * Shows the files held in the shared MainActivity.otherBean list as pages of ten in a ViewPager,
 * each page a five-column GridView, with a spinner until the first load is signalled. A
 * pull-to-refresh empties that shared list and rescans the EAGVIS/Other folder on external storage
 * on a worker thread, then posts to the handler, which rebuilds the pages on the handler's thread.
 * notifyData posts a different message that stops the spinner before rebuilding. A long press
 * shows a removal bar: its yes button deletes the files gathered in otherRemov, drops them from
 * the shared list and rebuilds, and its no button only forgets the choice.
 */
package com.lannoro.vis.eagaudioimage.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.eagaudioimage.MainActivity;
import com.lannoro.vis.eagaudioimage.R;
import com.lannoro.vis.eagaudioimage.adapter.OtherViewAdapter;
import com.lannoro.vis.eagaudioimage.adapter.ViewPagerAdapter;
import com.lannoro.vis.eagaudioimage.bean.OtherBean;
import com.lannoro.vis.eagaudioimage.tools.QQRefreshHeader;
import com.lannoro.vis.eagaudioimage.tools.RefreshLayout;

import java.io.File;
import java.util.ArrayList;

public class OtherFragment extends Fragment {
    private LayoutInflater inflater;
    TextView text_vis;
    ImageView ivProgress;// 加载动画图片
    /**
     * Static and public, so it outlives this fragment and other classes can add to it; both
     * removal-bar handlers here empty it after use.
     */
    public static ArrayList<OtherBean> otherRemov = new ArrayList<OtherBean>();
    LinearLayout lin_remove_yes;
    LinearLayout lin_remove_no;
    RelativeLayout relative_layout;
    RefreshLayout refreshLayout;
    /**
     * Private copy of the shared list, refilled by init; item clicks index into it, so it must
     * match the pages built from it.
     */
    ArrayList<OtherBean> otherBean = new ArrayList<OtherBean>();
    /**
     * One GridView per page; the same list object is cleared, refilled and handed to the pager
     * adapter on each init.
     */
    ArrayList<GridView> gridViewArrayList = new ArrayList<GridView>();

    ViewPager viewpager;
    ViewPagerAdapter viewPagerAdapter;
    int pageCount;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_eagaudioimage, null);
        ivProgress = view.findViewById(R.id.ivProgress);
        text_vis = view.findViewById(R.id.text_vis_o);
        viewpager = view.findViewById(R.id.viewpager);
        relative_layout = view.findViewById(R.id.relative_layout);
        lin_remove_yes = view.findViewById(R.id.lin_remove_yes);
        lin_remove_no = view.findViewById(R.id.lin_remove_no);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        QQRefreshHeader header = new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread; the shared list is emptied first so the rescan
                        // starts from nothing.
                        if (MainActivity.otherBean != null) {
                            MainActivity.otherBean.clear();
                        }
                        File file = new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Other");
                        MainActivity.getOtherFile(file);
                        // Message 1 makes the handler rebuild the pages and end the refresh
                        // animation, since views must not be touched from this worker thread.
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });
        viewPagerAdapter = new ViewPagerAdapter();
        viewpager.setAdapter(viewPagerAdapter);
        //开始执行加载动画
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.dialog_progress_anim_eagaudioimage);
        ivProgress.startAnimation(animation);
        // The first build uses whatever the shared list holds right now; notifyData triggers a
        // later rebuild.
        init();
        return view;
    }

    /**
     * Rebuilds everything from the shared list: copies it, recomputes the page count, makes one
     * GridView and one OtherViewAdapter per page (given the whole list plus the page index), wires
     * the listeners, sets the empty-text visibility and hands the pages to the pager adapter. It
     * runs again after every refresh, every notifyData and every removal-bar tap.
     */
    private void init() {
        try {
            if (otherBean != null) {
                otherBean.clear();
            }
            if (MainActivity.otherBean != null) {
                otherBean.addAll(MainActivity.otherBean);
            }
            if (gridViewArrayList != null) {
                gridViewArrayList.clear();
            }
            // Ten items per page, rounded up: 23 entries give ceil(2.3) = 3 pages, 10 give 1, and
            // an empty list gives 0 pages, so no grid is made.
            pageCount = (int) Math.ceil(otherBean.size() * 1.0 / 10);
            for (int i = 0; i < pageCount; i++){
                GridView gridView = new GridView(getActivity());
                gridView.setNumColumns(5);
                final OtherViewAdapter otherViewAdapter = new OtherViewAdapter(getActivity(), otherBean,i);
                gridView.setAdapter(otherViewAdapter);
                gridViewArrayList.add(gridView);
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.i("test", "onItemLongClick: 执行了长按 ");
                        otherViewAdapter.getV();
                        otherViewAdapter.notifyDataSetChanged();
                        relative_layout.setVisibility(View.VISIBLE);
                        // Returning true consumes the long press, so the item click listener below
                        // does not also fire.
                        return true;
                    }
                });

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The position counts only within the page shown, so the page offset is
                        // added: on page 2, position 3 maps to entry 2*10+3 = 23. The file is then
                        // opened with a view intent of any MIME type.
                        Uri uri = Uri.fromFile(new File(otherBean.get(viewpager.getCurrentItem()*10+position).getOtherPath()));
                        intent.setDataAndType(uri,"*/*");
                        startActivity(intent);
                        Log.i("test", "onItemLongClick: 执行了点击事件 " + otherBean.get(position).getOtherPath());
                    }
                });
                lin_remove_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (otherRemov != null) {
                            for (int i = 0; i < otherRemov.size(); i++) {
                                // Each chosen file is deleted from storage, then every entry with
                                // the same path is dropped from the shared list; a file that is
                                // still there keeps its entry.
                                File file = new File(otherRemov.get(i).getOtherPath());
                                if (!file.delete() && file.exists()) {
                                    continue;
                                }
                                for (int j = 0; j < MainActivity.otherBean.size(); j++) {
                                    if ((otherRemov.get(i).getOtherPath()).equals(MainActivity.otherBean.get(j).getOtherPath())) {
                                        MainActivity.otherBean.remove(j);
                                    }
                                }
                            }
                        }
                        otherViewAdapter.getG();
                        relative_layout.setVisibility(View.GONE);
                        // Rebuilding from the edited shared list replaces the grids; otherRemov is
                        // cleared only after that rebuild.
                        init();
                        if (otherRemov != null) {
                            otherRemov.clear();
                        }
                    }
                });
                // Cancelling deletes nothing: the selection is forgotten, the bar is hidden and
                // the pages are rebuilt.
                lin_remove_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (otherRemov != null) {
                            otherRemov.clear();
                        }
                        otherViewAdapter.getG();
                        relative_layout.setVisibility(View.GONE);
                        init();
                    }
                });

            }

            if (otherBean != null && !otherBean.isEmpty()) {
                text_vis.setVisibility(View.GONE);
            } else {
                text_vis.setVisibility(View.VISIBLE);
            }
            Log.i("Music", "init: pageCount  ====  " + gridViewArrayList.size());
            viewPagerAdapter.add(gridViewArrayList);
        } catch (Exception e) {
            Log.e("newClient", "加载失败");
        }
    }

    public void notifyData() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that made the fragment; the refresh worker posts here to reach the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 comes from notifyData: it sets the empty text if nothing was
                    // found, stops and hides the spinner, then rebuilds.
                    if (MainActivity.otherBean == null || MainActivity.otherBean.isEmpty()) {
                        text_vis.setText("没有资源");
                    }
                    ivProgress.clearAnimation();
                    ivProgress.setVisibility(View.GONE);
                    init();
                    break;
                // Message 1 comes from the refresh worker after the rescan.
                case 1:
                    init();
                    refreshLayout.refreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
}
