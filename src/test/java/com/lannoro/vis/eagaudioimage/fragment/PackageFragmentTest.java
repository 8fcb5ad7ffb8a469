/*
 * Plays the head unit through Communication's static registries to test PackageFragment. Each test
 * seeds clients and a cached MAC address, starts MainActivity, and waits for the fragment to
 * register its command receiver. It then answers the recorded requests through their callbacks.
 * The tests cover listing, partial replies, download, delete, and refresh by pull and by
 * broadcast. They also cover the cases where the user is not taken for the owner.
 */
package com.lannoro.vis.eagaudioimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.vis.common.Communication;
import com.lannoro.vis.eagaudioimage.Loop;
import com.lannoro.vis.eagaudioimage.MainActivity;
import com.lannoro.vis.eagaudioimage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PackageFragmentTest {
    MainActivity activity;
    PackageFragment fragment;

    @Before
    public void noHeadUnit() {
        // The registries are static, so they are cleared before each test; otherwise earlier
        // clients and requests would change which unit is asked and shift the request indexes.
        Communication.clients.clear();
        Communication.requests.clear();
        Communication.receivers.clear();
    }

    static void client(String ip, String macs) {
        // Each client is stored as the JSON text the fragment reads; the tests treat macs as a
        // comma-separated list, so "BB:BB,CC:CC" stands for two MACs.
        Communication.clients.put(ip, "{\"Nick\":\"car\",\"Mac\":\"" + macs + "\",\"Port\":\"5000\"}");
    }

    void start(String address) throws Exception {
        // The owner's MAC is read from this file; with null the file is not written, which the
        // not-owner test relies on.
        File file = new File(Environment.getExternalStorageDirectory(), "EAGVIS/Cache/address");
        file.getParentFile().mkdirs();
        if (address != null) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(address);
            }
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        fragment = (PackageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_package);
        // The receiver is registered only after the delayed bind callback runs on the main looper,
        // and Loop.until idles the looper so that callback fires.
        Loop.until(() -> !Communication.receivers.isEmpty());
    }

    /** The owner's head unit lists these packages, in two chunks of which the last ends in "@". */
    void startOwning(String packages) throws Exception {
        // The first client's MAC differs and the second lists the cached one, so the second must
        // be asked. The reply is split after its first character and closed with "@", so "[]"
        // arrives as "[" then "]@".
        client("127.0.0.1", "AA:AA");
        client("127.0.0.2", "BB:BB,CC:CC");
        start("CC:CC");
        answer(packages.substring(0, 1), packages.substring(1) + "@");
    }

    void answer(String... chunks) {
        // Answers the newest request, the one the fragment is waiting on.
        Communication.Request request = request(Communication.requests.size() - 1);
        for (String chunk : chunks) {
            request.callback.getResponseResult(chunk);
        }
        // Idling lets UI work posted from the callback run before the assertions.
        shadowOf(activity.getMainLooper()).idle();
    }

    Communication.Request request(int i) {
        return Communication.requests.get(i);
    }

    String row(int position, int id) {
        ListView list = fragment.list_package;
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void tap(int position) {
        fragment.list_package.performItemClick(null, position, position);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void listAsksTheOwnersHeadUnitAndShowsItsReply() throws Exception {
        startOwning("[{\"date\":1500000000000,\"url\":\"a.zip\",\"type\":1},{\"date\":0,\"url\":\"b.zip\",\"type\":2}]");
        assertEquals(1, Communication.requests.size());
        assertEquals("127.0.0.2", request(0).ip);
        assertEquals("{\"EAGVIS\":\"GET PACKAGE\"}", request(0).json);
        assertEquals(2, fragment.list_package.getAdapter().getCount());
        assertEquals("a.zip", row(0, R.id.text_package_url));
        assertEquals("下载", row(0, R.id.text_package_type));
        assertEquals("删除", row(1, R.id.text_package_type));
        // Only a prefix is compared, so the local time zone of the run cannot change the result.
        assertTrue(row(0, R.id.text_package_date).startsWith("2017-07-1"));
        assertEquals(View.GONE, fragment.text_vis.getVisibility());
    }

    @Test
    public void unfinishedReplyLeavesTheShownRows() throws Exception {
        startOwning("[{\"date\":0,\"url\":\"a.zip\",\"type\":1},{\"date\":0,\"url\":\"b.zip\",\"type\":2}]");
        // The lone "[" arrives from another thread and is never closed with "@"; the rows already
        // shown must stay, and tapping them must still work.
        Thread reply = new Thread(() -> request(0).callback.getResponseResult("["));
        reply.start();
        reply.join();
        assertEquals(2, fragment.list_package.getAdapter().getCount());
        tap(1);
        assertEquals("{\"EAGVIS\":\"DELETE PACKAGE\",\"url\":\"b.zip\"}", request(1).json);
    }

    @Test
    public void downloadShowsTheDialogUntilACommandComes() throws Exception {
        startOwning("[{\"date\":0,\"url\":\"a.zip\",\"type\":1}]");
        tap(0);
        assertEquals("127.0.0.2", request(1).ip);
        assertEquals("{\"EAGVIS\":\"ONE FILE PACKAGE\",\"url\":\"a.zip\"}", request(1).json);
        // The dialog stays up after the request until a command naming that url reaches the
        // registered receiver.
        assertTrue(fragment.myDialog.isShowing());
        Communication.receivers.get("com.lannoro.vis.eagaudioimage").getCommandText("{\"url\":\"a.zip\"}");
        assertFalse(fragment.myDialog.isShowing());
    }

    @Test
    public void deleteDropsTheRowAtOnce() throws Exception {
        startOwning("[{\"date\":0,\"url\":\"b.zip\",\"type\":2},{\"date\":0,\"url\":\"c.zip\",\"type\":0}]");
        tap(0);
        assertEquals("{\"EAGVIS\":\"DELETE PACKAGE\",\"url\":\"b.zip\"}", request(1).json);
        // The row leaves the list on tap, before any reply; type 0 is handled as deletable like
        // type 2.
        assertEquals(1, fragment.list_package.getAdapter().getCount());
        assertEquals("c.zip", row(0, R.id.text_package_url));
        tap(0);
        assertEquals("{\"EAGVIS\":\"DELETE PACKAGE\",\"url\":\"c.zip\"}", request(2).json);
        assertEquals(0, fragment.list_package.getAdapter().getCount());
        // Emptying the list by deletes shows the same no-data text as an empty reply.
        assertEquals("没有数据", fragment.text_vis.getText().toString());
        assertEquals(View.VISIBLE, fragment.text_vis.getVisibility());
    }

    @Test
    public void pullAndMonitorAskAgain() throws Exception {
        startOwning("[]");
        OtherFragmentTest.pull(fragment.refreshLayout, 300);
        // The pull's request may be sent off the main thread, so the test waits until it is
        // recorded.
        Loop.until(() -> Communication.requests.size() == 2);
        assertEquals("{\"EAGVIS\":\"GET PACKAGE\"}", request(1).json);
        answer("[{\"date\":0,\"url\":\"n.zip\",\"type\":1}]@");
        assertEquals(1, fragment.list_package.getAdapter().getCount());
        // Answering the refresh request collapses the header again.
        assertEquals(0, fragment.refreshLayout.getChildAt(0).getLayoutParams().height);
        // A "monitor" broadcast asks the owner's unit for the list once more.
        activity.sendBroadcast(new Intent("monitor"));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, Communication.requests.size());
        assertEquals("127.0.0.2", request(2).ip);
    }

    @Test
    public void noClientIsNotTheOwner() throws Exception {
        start("CC:CC");
        assertEquals("您不是车主", fragment.text_vis.getText().toString());
        // With no clients the owner check fails before anything is sent.
        assertTrue(Communication.requests.isEmpty());
    }

    @Test
    public void noMatchingMacIsNotTheOwner() throws Exception {
        client("127.0.0.1", "AA:AA,BB:BB");
        start("CC:CC");
        assertEquals("您不是车主", fragment.text_vis.getText().toString());
        assertTrue(Communication.requests.isEmpty());
    }

    @Test
    public void noCachedAddressIsNotTheOwnerAndEndsThePull() throws Exception {
        client("127.0.0.1", "AA:AA");
        start(null);
        assertEquals("您不是车主", fragment.text_vis.getText().toString());
        OtherFragmentTest.pull(fragment.refreshLayout, 300);
        // Even for a non-owner, a pull must end with the header collapsed.
        Loop.until(() -> fragment.refreshLayout.getChildAt(0).getLayoutParams().height == 0);
    }

    @Test
    public void replyThatIsNoArrayShowsNoData() throws Exception {
        // A reply that parses but is no array gives an empty list and the no-data text.
        startOwning("{\"error\":1}");
        assertEquals(0, fragment.list_package.getAdapter().getCount());
        assertEquals("没有数据", fragment.text_vis.getText().toString());
        assertEquals(View.VISIBLE, fragment.text_vis.getVisibility());
    }
}
