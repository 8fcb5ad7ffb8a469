/*
 * Lists the packages held by a remote client reached through the Communication link, and lets the
 * user fetch or delete one. A worker thread builds the link; once its service connects,
 * getNameDate reads the client list, finds the client whose Mac list contains the address cached
 * on external storage, and sends it a package-list request. The reply comes back through icb in
 * chunks, which are buffered until one ends in "@", then joined, parsed into PackageBean items and
 * posted to the handler, which swaps in the new list and a new adapter. Pull-to-refresh and any
 * "monitor" broadcast repeat the lookup.
 */
package com.lannoro.vis.eagaudioimage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.vis.common.BindCallBack;
import com.lannoro.vis.common.Communication;
import com.lannoro.vis.common.ICommandReceiver;
import com.lannoro.vis.common.IResponseCallback;
import com.lannoro.vis.eagaudioimage.R;
import com.lannoro.vis.eagaudioimage.adapter.PackageAdapter;
import com.lannoro.vis.eagaudioimage.bean.PackageBean;
import com.lannoro.vis.eagaudioimage.bean.User;
import com.lannoro.vis.eagaudioimage.tools.MyDialog;
import com.lannoro.vis.eagaudioimage.tools.QQRefreshHeader;
import com.lannoro.vis.eagaudioimage.tools.RefreshLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageFragment extends Fragment {
    TextView text_vis;
    ListView list_package;
    PackageAdapter packageAdapter;
    RefreshLayout refreshLayout;
    /**
     * Replaced whole by the handler whenever a message carries a list, so the adapter is rebuilt
     * each time rather than notified.
     */
    ArrayList<PackageBean> packageBeen = new ArrayList<PackageBean>();
    private Communication myCommunication;
    /**
     * Buffers reply chunks until the one ending in "@" arrives; the chunks are then joined and the
     * buffer emptied.
     */
    List<String> jsonList = new ArrayList<>();
    private IResponseCallback icb = null;
    private ICommandReceiver receiver = null;
    private MyReceiver receiverBroad;
    /**
     * Address of the matched client, set by getNameDate and used by item taps; it stays empty
     * until a match is found.
     */
    String IPaddress = "";
    /**
     * Rebuilt on each lookup from the link's client list.
     */
    List<User> list = new ArrayList<User>();
    MyDialog myDialog;
    ViewPager viewpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_eagaudioimage, null);
        text_vis = view.findViewById(R.id.text_vis_p);
        list_package = view.findViewById(R.id.list_package);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        packageAdapter = new PackageAdapter(getContext(), packageBeen);
        QQRefreshHeader header = new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        // Created once here; shown while a single package is fetched and cancelled when the
        // command receiver gets text.
        myDialog = MyDialog.showDialog(getActivity());
        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getNameDate();
                    }
                }).start();
            }
        });
        list_package.setAdapter(packageAdapter);
        list_package.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 entries are fetched. Any other type is deleted on the client and removed
                // from the local list at once, without waiting for a reply; message 1 with no
                // object keeps the trimmed list and rebuilds the adapter.
                if (packageBeen.get(position).getType() == 1) {//下载一个包
                    getData(IPaddress, packageBeen.get(position).getUrl());
                    myDialog.show();
                } else {//删除一个包
                    getCom(IPaddress, packageBeen.get(position).getUrl());
                    packageBeen.remove(position);
                    handler.sendEmptyMessage(1);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        receiverBroad = new MyReceiver();
        filter.addAction("monitor");
        // A "monitor" broadcast makes the client list be read again; unregistered in onDestroyView.
        getContext().registerReceiver(receiverBroad, filter);
        init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built off the main thread; its connected callback registers the command receiver
                // and runs the first lookup, so no list request goes out before the link is bound.
                myCommunication = new Communication(new BindCallBack() {
                    @Override
                    public void onServiceConnected() {
                        myCommunication.registCommandReceiver("com.lannoro.vis.eagaudioimage", receiver);
                        Log.e("newClient", "onServiceConnected");
                        getNameDate();
                    }

                    @Override
                    public void onServiceDisconnected() {
                        Log.e("newClient", "onServiceDisconnected");
                    }
                });
            }
        }).start();
        icb = new IResponseCallback() {
            @Override
            public String getResponseResult(String jsonResult) {
                if (jsonResult != null && !jsonResult.equals("")) {
                    Log.i("newClient", "getResponseResult: jsonResult ==== " + jsonResult);
                    jsonList.add(jsonResult);
                    String data = "";
                    String lastChar = jsonResult.substring(jsonResult.length() - 1, jsonResult.length());
                    Log.e("newClient", "getResponseResult: lastChar  === " + lastChar);
                    // "@" marks the last chunk of the response
                    if (lastChar.equals("@")) {
                        // Replies may come on another thread, so they are parsed into a list of
                        // their own that the handler puts in place of packageBeen on the main thread.
                        ArrayList<PackageBean> beans = new ArrayList<PackageBean>();
                        // Chunks are joined in arrival order: "[{\"url\":\"a\"}," followed by
                        // "{\"url\":\"b\"}]@" gives one string holding both objects.
                        for (int i = 0; i < jsonList.size(); i++) {
                            data += jsonList.get(i);
                        }
                        try {
                            // If the joined text is not a valid JSON array, the error is only
                            // printed and the list comes out empty.
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                PackageBean packageBean = new PackageBean();
                                // The opt getters give defaults for missing or mistyped fields (0
                                // for date and type, an empty string for url), so a partial object
                                // still becomes an item.
                                packageBean.setDate(jsonObject.optLong("date"));
                                packageBean.setUrl(jsonObject.optString("url"));
                                packageBean.setType(jsonObject.optInt("type"));
                                beans.add(packageBean);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // The parsed list goes to message 1, and jsonList is emptied afterwards so
                        // the next reply starts fresh.
                        handler.obtainMessage(1, beans).sendToTarget();
                        jsonList.clear();
                    }
                } else {
                    // A null or empty reply posts an empty list as message 0, which shows the same
                    // empty-state text as a failed client match.
                    handler.obtainMessage(0, new ArrayList<PackageBean>()).sendToTarget();
                }
                return null;
            }
        };
        receiver = new ICommandReceiver() {
            @Override
            public void getCommandText(String jsonText) {
                Log.i("newClient", "getCommandText: 接收完成命令  jsonText = " + jsonText);
                // Any command text closes the fetch dialog.
                myDialog.cancel();
                if (jsonText != null) {
                    try {
                        JSONObject json = new JSONObject(jsonText);
                        String path = json.optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return view;
    }

    private void init() {

    }

    /**
     * Made with the no-argument constructor, so it runs on the looper of the thread that made the
     * fragment; worker threads and link callbacks post here to reach the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message object replaces the list; without one, as after a local delete, the
            // current list is kept.
            if (msg.obj != null) {
                packageBeen = (ArrayList<PackageBean>) msg.obj;
            }
            switch (msg.what) {
                // Message 0 means no package list was obtained; its empty-state text differs from
                // message 1's.
                case 0:
                    packageAdapter = new PackageAdapter(getContext(), packageBeen);
                    list_package.setAdapter(packageAdapter);
                    if (packageBeen != null && !packageBeen.isEmpty()) {
                        text_vis.setVisibility(View.GONE);
                    } else {
                        text_vis.setText("您不是车主");
                        text_vis.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.refreshComplete();
                    break;
                // Message 1 follows a parsed reply or a local delete.
                case 1:
                    packageAdapter = new PackageAdapter(getContext(), packageBeen);
                    list_package.setAdapter(packageAdapter);
                    text_vis.setText("没有数据");
                    if (packageBeen != null && !packageBeen.isEmpty()) {
                        text_vis.setVisibility(View.GONE);
                    } else {
                        text_vis.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.refreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps the command as {"EAGVIS": command} and sends it to the given address with icb as the
     * reply callback; the returned request id is only logged. Any exception, including one from a
     * link that is still null, is only printed.
     */
    public void sentData(String IPaddress, String command) {
        try {
            JSONObject json = new JSONObject();

            try {
                json.put("EAGVIS", command);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("newClient", "sentData: 获取数据传过去的命令  ==  " + json.toString());
            String id = myCommunication.request(IPaddress, json.toString(), icb);
            Log.i("newClient", "sentData: id==========================   " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getNameDate() {
        if (myCommunication != null) {
            if (list != null || !list.isEmpty()) {
                list.clear();
            }
            // Keys are client addresses; each value is a JSON string with Nick, Mac
            // (comma-separated) and Port.
            JSONObject jsonClients = myCommunication.getEagvisClients();
            Iterator it = jsonClients.keys();
            User user;
            Log.i("newClient", "getNameDate: it = " + jsonClients.toString());
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                String val = null;
                try {
                    val = (String) jsonClients.get(key);
                    //json转换单独字符串
                    JSONObject jsonDetails = new JSONObject(val);

                    Log.i("newClient", "处理客户端：" + key);
                    Log.i("newClient", "Nick：" + jsonDetails.get("Nick"));
                    Log.i("newClient", "Mac：" + jsonDetails.get("Mac"));
                    Log.i("newClient", "Port：" + jsonDetails.get("Port"));
                    user = new User();
                    user.setIPadress(key);
                    user.setName((String) jsonDetails.get("Nick"));
                    String macs = (String) jsonDetails.get("Mac");
                    // For example, "a1,b2" becomes ["a1","b2"]; the cached address must equal one
                    // part exactly.
                    String[] macArray = macs.split(",");
                    user.setMac(macArray);
                    // The port is stored as text: 8080 becomes "8080".
                    user.setPort(jsonDetails.getInt("Port") + "");
                    list.add(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cached file is read again for each client, and each time every client parsed
                // so far is checked, so the first match in key order wins.
                File file = new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Cache/address");
                if (file.exists()) {
                    try {
                        BufferedReader reader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/EAGVIS/Cache/address"));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        // Lines are joined with no separator, so a file with the lines "ab" and
                        // "cd" gives "abcd" to compare.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();
                        String str = stringBuilder.toString();
                        Log.i("newClient", "getNameDate: stringBuilder   ==========  " + str);
                        for (int i = 0; i < list.size(); i++) {
                            for (int m = 0; m < list.get(i).getMac().length; m++) {
                                if (list.get(i).getMac()[m].equals(str)) {
                                    IPaddress = list.get(i).getIPadress();
                                    // Requests the package list from the matched client; the
                                    // return skips the empty-list post below, leaving icb to feed
                                    // the handler.
                                    sentData(list.get(i).getIPadress(), "GET PACKAGE");
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }
        // Reached when there is no client, no client's Mac matches, no address is cached or the
        // link is not bound yet.
        handler.obtainMessage(0, new ArrayList<PackageBean>()).sendToTarget();
    }

    /**
     * Same framing as sentData, with the command "ONE FILE PACKAGE" and the item's url; the reply
     * goes to the same icb as the list request.
     */
    public void getData(String IPaddress, String url) {
        try {
            JSONObject json = new JSONObject();

            try {
                json.put("EAGVIS", "ONE FILE PACKAGE");
                json.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("newClient", "sentData: 获取数据传过去的命令  ==  " + json.toString());
            myCommunication.request(IPaddress, json.toString(), icb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getData, but with the command "DELETE PACKAGE".
     */
    public void getCom(String IPaddress, String url) {
        try {
            JSONObject json = new JSONObject();

            try {
                json.put("EAGVIS", "DELETE PACKAGE");
                json.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("newClient", "sentData: 获取数据传过去的命令  ==  " + json.toString());
            myCommunication.request(IPaddress, json.toString(), icb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each new view registers a fresh receiver
        // and the old one does not stay registered.
        getContext().unregisterReceiver(receiverBroad);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and does the whole lookup
     * there, file read included.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("newClient", "onReceive: 接收广播...................");
            getNameDate();
        }
    }
}
