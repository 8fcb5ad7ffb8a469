/*
 * Supplies the cells of one grid page from the shared list of scanned files. The page number picks
 * a window of at most ten consecutive entries, and each cell shows its file's name. While the
 * visible flag is on, each cell also shows a check box tied to membership in
 * OtherFragment.otherRemov. getV and getG only set the flag, so the cells change the next time the
 * grid asks for views.
 */
package com.lannoro.vis.eagaudioimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannoro.vis.eagaudioimage.R;
import com.lannoro.vis.eagaudioimage.bean.OtherBean;
import com.lannoro.vis.eagaudioimage.fragment.OtherFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of the other files: list indexes page*10 to page*10+9. In selection mode each cell
 * shows a check box that adds its OtherBean to OtherFragment.otherRemov.
 */
public class OtherViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OtherBean> list;
    /**
     * Zero-based; position p on this page is list index page*10+p, so page 2 position 2 is index
     * 22.
     */
    private int page;
    private boolean visible;

    public OtherViewAdapter(Context context, ArrayList<OtherBean> list, int page) {
        this.context = context;
        this.list = list;
        this.page = page;
    }

    /** Shows the check boxes. */
    public void getV() {
        visible = true;
    }

    /** Hides the check boxes. */
    public void getG() {
        visible = false;
    }

    @Override
    public int getCount() {
        // Full pages give 10 and the last page gives the rest: 23 files on page 2 give min(10,
        // 23-20) = 3.
        return Math.min(10, list.size() - page * 10);
    }

    @Override
    public Object getItem(int position) {
        return list.get(page * 10 + position);
    }

    @Override
    public long getItemId(int position) {
        return page * 10 + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_other_eagaudioimage, parent, false);
        }
        final OtherBean bean = list.get(page * 10 + position);
        TextView text_name = convertView.findViewById(R.id.text_other_name);
        text_name.setText(new File(bean.getOtherPath()).getName());
        CheckBox check = convertView.findViewById(R.id.check_other);
        // Clearing the old listener first stops setChecked on a recycled view from adding or
        // removing the bean that view showed before.
        check.setOnCheckedChangeListener(null);
        // The state is read back from the shared set every time, so a recycled cell shows the
        // choice for its new bean.
        check.setChecked(OtherFragment.otherRemov.contains(bean));
        check.setVisibility(visible ? View.VISIBLE : View.GONE);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    OtherFragment.otherRemov.add(bean);
                } else {
                    OtherFragment.otherRemov.remove(bean);
                }
            }
        });
        return convertView;
    }
}
