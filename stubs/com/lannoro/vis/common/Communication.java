/*
 * Stand-in for the maker's client of the EAGVIS link service, a bound service that finds head units
 * on the network and carries requests to them; it is served nowhere. This one binds to nothing and
 * sends nothing: whoever plays the head unit puts clients in, reads the requests, and answers through
 * the callbacks and receivers kept here.
 */
package com.lannoro.vis.common;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Communication {
    /** The head units on the link: IP -> JSON string with Nick, Mac and Port. */
    public static final Map<String, String> clients = new LinkedHashMap<String, String>();
    /** Every request sent, in order. */
    public static final List<Request> requests = new CopyOnWriteArrayList<Request>();
    /** Command receivers by package name. */
    public static final Map<String, ICommandReceiver> receivers = new HashMap<String, ICommandReceiver>();

    public static class Request {
        public final String id;
        public final String ip;
        public final String json;
        public final IResponseCallback callback;

        Request(String id, String ip, String json, IResponseCallback callback) {
            this.id = id;
            this.ip = ip;
            this.json = json;
            this.callback = callback;
        }
    }

    /** Reports the connection on the main thread a little after this constructor, as a bind does. */
    public Communication(final BindCallBack callBack) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.onServiceConnected();
            }
        }, 100);
    }

    public JSONObject getEagvisClients() {
        return new JSONObject(clients);
    }

    public String request(String ip, String json, IResponseCallback callback) {
        String id = String.valueOf(requests.size() + 1);
        requests.add(new Request(id, ip, json, callback));
        return id;
    }

    public void registCommandReceiver(String packageName, ICommandReceiver receiver) {
        receivers.put(packageName, receiver);
    }
}
