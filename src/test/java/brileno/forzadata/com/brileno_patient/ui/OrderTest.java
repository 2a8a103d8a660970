/*
 * Drives the order list, the order detail and the rating screen under Robolectric against the
 * server that ServerTest provides. Orders are created over HTTP, then their statusInt is
 * overwritten directly in the server's state so a test can begin from any stage. The helpers
 * create an order, read its current status back and find an order's row in a ListView by the id of
 * its Deal item. Every read or write of server.state() happens inside a synchronized block on that
 * state object.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.utils.Constant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders, the order detail (cancel, pay, rate) and the rating. */
public class OrderTest extends ServerTest {

    /** An order of the seed patient, made at the stand-in and put in that status. */
    static long order(int status, String url, String body) throws Exception {
        // The server appends the new order, so the last entry in its order list, read by
        // lastOrder, is the one just created.
        call("POST", url, body);
        // lastOrder locks the same object again, which is allowed because Java monitors are
        // reentrant.
        synchronized (server.state()) {
            JSONObject o = ServiceOrderTest.lastOrder();
            // Sets the status in place without any payment or cancel flow, e.g. 4 for the
            // completed orders and 0 for the unpaid ones the tests below use.
            o.put("statusInt", status);
            return o.getLongValue("id");
        }
    }

    /**
     * The usual seed order: service 31 through the SHORT_CUT_DEAL endpoint.
     */
    static long order(int status) throws Exception {
        return order(status, Constant.SHORT_CUT_DEAL, "{\"serviceId\":\"31\"}");
    }

    /**
     * Reads the status as the server holds it now, after whatever requests the app has made.
     */
    static int status(long id) {
        synchronized (server.state()) {
            return server.state().order(id).getIntValue("statusInt");
        }
    }

    /**
     * The order screens receive the order id as a long under "id"; the detail screen passes the
     * same extra on to the rate screen.
     */
    static Intent intent(Class<?> c, long id) {
        return intent(c).putExtra("id", id);
    }

    static long first(ListView l) {
        // Returns -1 for an empty list, so a waitFor comparing the result with a real id stays
        // false until rows arrive.
        return l.getCount() == 0 ? -1 : ((Deal) l.getItemAtPosition(0)).getId();
    }

    @Test
    public void myOrders() throws Exception {
        login();
        long done = order(4);
        OrderActivity a = start(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderActivity.class).putExtra("status", 10));
        ListView list = a.findViewById(R.id.order_listview);
        waitFor(() -> first(list) == done);
        // The only seeded order has status 4, so this tab shows no rows and the empty view
        // appears.
        click(a, R.id.accepted);
        waitFor(() -> a.findViewById(R.id.empty).isShown() && list.getCount() == 0);
        click(a, R.id.no_payment);
        // Made after the list has loaded, so it appears only after the explicit refresh below.
        long unpaid = order(0);
        a.onRefresh();
        waitFor(() -> first(list) == unpaid);
        assertFalse(a.findViewById(R.id.empty).isShown());
        // The unpaid order's row shows the "待支付" label.
        assertEquals("待支付", text(list.getChildAt(0), R.id.status));
        // Tapping the first row must open the detail for that order's id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent i = started(a);
        assertEquals(OrderInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(unpaid, i.getLongExtra("id", 0));
    }

    /** A recycled row bound to an order without a photo, then to one with the photo it showed before, loads it again. */
    @Test
    public void recycledRowLoadsThePhotoAgain() throws Exception {
        login();
        // first and again get doctorId 101 below, so their rows have a doctor photo to load; none
        // keeps no doctor and shows the default head.
        long first = order(4), none = order(4), again = order(4);
        synchronized (server.state()) {
            server.state().order(first).put("doctorId", 101);
            server.state().order(again).put("doctorId", 101);
        }
        OrderActivity a = start(OrderActivity.class, intent(OrderActivity.class).putExtra("status", 10));
        ListView list = a.findViewById(R.id.order_listview);
        waitFor(() -> position(list, again) >= 0);
        Adapter ad = list.getAdapter();
        // A null convertView builds a fresh row, which is then reused for the two rebinds below.
        View row = ad.getView(position(list, first), null, list);
        ImageView photo = row.findViewById(R.id.head_photo);
        waitFor(() -> DoctorsTest.resource(photo) != R.drawable.default_doctor_head);
        // Rebinding to an order without a photo must reset the image to the default head.
        ad.getView(position(list, none), row, list);
        assertEquals(R.drawable.default_doctor_head, DoctorsTest.resource(photo));
        // Rebinding to the photo this row showed earlier must load it again and not skip it as
        // unchanged.
        ad.getView(position(list, again), row, list);
        waitFor(() -> DoctorsTest.resource(photo) != R.drawable.default_doctor_head);
    }

    static int position(ListView l, long id) {
        // Linear scan over the adapter's items; returns the first matching index or -1.
        for (int i = 0; i < l.getCount(); i++) if (((Deal) l.getItemAtPosition(i)).getId() == id) return i;
        return -1;
    }

    /** An answer that breaks off mid-body still ends the refresh, with a message. */
    @Test
    public void brokenAnswerEndsTheRefresh() throws Exception {
        login();
        OrderActivity a = start(OrderActivity.class, intent(OrderActivity.class).putExtra("status", 10));
        SwipeRefreshLayout refresh = a.findViewById(R.id.order_refresh);
        ListView list = a.findViewById(R.id.order_listview);
        // Waits for the first load to finish, with rows or the empty view, so it cannot be
        // mistaken for the refresh under test.
        waitFor(() -> list.getAdapter() != null || a.findViewById(R.id.empty).isShown());
        // Port 0 lets the OS pick a free loopback port; closing this socket when the try block
        // ends makes accept fail and stops the thread.
        try (ServerSocket broken = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = broken.accept()) {
                        // Reads the request headers up to the blank line, then announces a 0x40 =
                        // 64 byte chunk but sends one byte; closing the socket cuts the body
                        // short.
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!in.readLine().isEmpty()) ;
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{".getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // Points the http.proxyPort system property at the broken socket so that the refresh
            // below reaches it.
            System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
            // The spinner is turned on by hand because onRefresh is called directly; the test then
            // waits for the app to turn it off.
            refresh.setRefreshing(true);
            a.onRefresh();
            waitFor(() -> !refresh.isRefreshing());
            assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unpaidOrderPayAndCancel() throws Exception {
        login();
        long id = order(0);
        OrderInfoActivity a = start(OrderInfoActivity.class, intent(OrderInfoActivity.class, id));
        // The detail has loaded once to_rate reads "支付", the label it shows for an unpaid order.
        waitFor(() -> text(a, R.id.to_rate).equals("支付"));
        assertEquals("医生：安和医生", text(a, R.id.doctor));
        click(a, R.id.to_rate);
        // The first tap uses the default payment method, which ends in the not_install_wx_to_pay
        // toast.
        waitForToast(a.getString(R.string.not_install_wx_to_pay));
        click(a, R.id.alipay);
        // With alipay chosen, PayTask.pay returns resultStatus 6001, giving "支付失败" while the
        // server status stays 0.
        click(a, R.id.to_rate);
        waitForToast("支付失败");
        assertEquals(0, status(id));
        assertTrue(a.findViewById(R.id.tb_right_txt).isShown());
        assertEquals("取消订单", text(a, R.id.tb_right_txt));
        // For an unpaid order the toolbar's right text cancels it; after the confirm dialog the
        // status becomes 5 and the detail closes.
        click(a, R.id.tb_right_txt);
        confirm();
        waitForToast("订单取消成功");
        assertEquals(5, status(id));
        assertTrue(a.isFinishing());
    }

    @Test
    public void completedOrderRatedThenShowsStars() throws Exception {
        login();
        // An office order with two doctors: the detail shows the first doctor's hospital and hides
        // the single doctor line.
        long id = order(4, Constant.OFFICE_ORDER,
                "{\"serviceId\":21,\"doctors\":[{\"doctorName\":\"王医生\",\"hospital\":\"一院\"},"
                        + "{\"doctorName\":\"李医生\",\"hospital\":\"二院\"}]}");
        // Built through a controller so the same activity can be paused and resumed later to force
        // a reload.
        ActivityController<OrderInfoActivity> c = Robolectric.buildActivity(OrderInfoActivity.class,
                intent(OrderInfoActivity.class, id)).setup();
        OrderInfoActivity a = c.get();
        waitFor(() -> text(a, R.id.hospital1).equals("医院：一院") && text(a, R.id.to_rate).equals("去评价"));
        assertFalse(a.findViewById(R.id.tb_right_txt).isShown());
        assertFalse(a.findViewById(R.id.doctor).isShown());
        assertEquals("医院：一院", text(a, R.id.hospital1));
        // Recorded so the reload after rating can be checked to give the header the same height.
        int header = a.findViewById(R.id.header).getLayoutParams().height;
        assertTrue(header > 0);
        click(a, R.id.to_rate);
        Intent i = started(a);
        assertEquals(id, i.getLongExtra("id", 0));
        RateActivity r = start(RateActivity.class, i);
        click(r, R.id.img_1_3);
        click(r, R.id.img_2_4);
        ServiceOrderTest.type(r, R.id.rate_txt, "很好");
        click(r, R.id.confirm);
        waitForToast("评价成功");
        assertTrue(r.isFinishing());
        // A successful rating moves the order to status 7 and stores the comment and the
        // rateBrileno score.
        assertEquals(7, status(id));
        synchronized (server.state()) {
            assertEquals("很好", server.state().order(id).getString("rateComments"));
            assertEquals(5, server.state().order(id).getIntValue("rateBrileno"));
        }
        // Resuming reloads the detail, which now shows the rating in place of the to_rate button.
        c.pause().resume();
        waitFor(() -> a.findViewById(R.id.rate).isShown());
        assertEquals(header, a.findViewById(R.id.header).getLayoutParams().height); // the reload sizes it alike
        assertFalse(a.findViewById(R.id.to_rate).isShown());
        // A star up to the chosen one in its row shows the sign drawable; img_1_4 lies past the
        // first row's choice.
        assertEquals(R.drawable.sign, star(a, R.id.img_1_3));
        assertNotEquals(R.drawable.sign, star(a, R.id.img_1_4));
        assertEquals(R.drawable.sign, star(a, R.id.img_2_4));
    }

    static int star(OrderInfoActivity a, int id) {
        // The Robolectric shadow reports the resource id the drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Refusals: a stale unpaid order can be neither paid nor cancelled; rating an order not completed; no
     * payment before the order is made. */
    @Test
    public void refusals() throws Exception {
        login();
        long id = order(0);
        OrderInfoActivity a = start(OrderInfoActivity.class, intent(OrderInfoActivity.class, id));
        waitFor(() -> text(a, R.id.to_rate).equals("支付"));
        // The order goes stale on the server while the detail still offers payment, so both pay
        // and cancel are refused.
        synchronized (server.state()) {
            server.state().order(id).put("statusInt", 3);
        }
        click(a, R.id.to_rate);
        waitForToast("该订单已失效，不能支付");
        click(a, R.id.tb_right_txt);
        confirm();
        waitForToast("订单取消失败");
        assertFalse(a.isFinishing());
        // Cleared so that a rating wrongly accepted would show up as CHANGE_ORDER set to true.
        Constant.CHANGE_ORDER = false;
        RateActivity r = start(RateActivity.class, intent(RateActivity.class, id));
        click(r, R.id.confirm);
        // Nothing visible marks the refused rating, so the test waits a fixed 1.5 s and then
        // checks that neither the flag nor the status changed.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(Constant.CHANGE_ORDER);
        assertEquals(3, status(id));
        // Type 3 with serviceId 99, a service the confirmation screen does not find, toasts
        // "请选择服务类型" on load and again on confirm.
        ConfirmPaymentActivity c = start(ConfirmPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConfirmPaymentActivity.class).putExtra("type", 3).putExtra("value", "{\"serviceId\":\"99\"}"));
        waitForToast("请选择服务类型");
        click(c, R.id.confirm);
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
    }
}
