/*
 * Turns a list of PackageBean into list rows in list order, each showing the url, a formatted date
 * and a label chosen by type; positions map straight to list indexes.
 */
package com.lannoro.vis.eagaudioimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoro.vis.eagaudioimage.R;
import com.lannoro.vis.eagaudioimage.bean.PackageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A row per package: its url, its date and what a tap on it does.
 */
public class PackageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PackageBean> list;

    public PackageAdapter(Context context, ArrayList<PackageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package_eagaudioimage, parent, false);
        }
        PackageBean bean = list.get(position);
        TextView text_url = convertView.findViewById(R.id.text_package_url);
        TextView text_date = convertView.findViewById(R.id.text_package_date);
        TextView text_type = convertView.findViewById(R.id.text_package_type);
        text_url.setText(bean.getUrl());
        // The long is read as epoch milliseconds and printed in the default time zone, so the same
        // bean can show different text on devices set to different zones.
        text_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getDate())));
        // Only type 1 gets "下载"; every other value, 0 and 2 included, gets "删除".
        text_type.setText(bean.getType() == 1 ? "下载" : "删除");
        return convertView;
    }
}
