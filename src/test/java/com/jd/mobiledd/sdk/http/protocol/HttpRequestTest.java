package com.jd.mobiledd.sdk.http.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.jd.mobiledd.sdk.ProgramRun;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/** The screens' HTTP requests: a protocol class on the program's runner, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private ProgramRun run;
    /**
     * The last message the listener got; execute resets it to null so an earlier request's message
     * cannot end the wait for the next one.
     */
    private Message finished;

    @Before
    public void login() throws Exception {
        run = new ProgramRun();
        // Login fills ForegroundAppSetting's userPin and userAid, which execute copies into every
        // request.
        run.login("u1");
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Runs the request as the screens do and waits for the listener. */
    private <T extends TBaseProtocol> T execute(T request) throws Exception {
        finished = null;
        request.uid = ForegroundAppSetting.getInstance().userPin;
        request.aid = ForegroundAppSetting.getInstance().userAid;
        request.setOnEventListener(new HttpTaskRunner.TaskEventListener() {
            @Override
            public void onFinished(Message msg) {
                // A copy is kept, so the fields read after the wait do not depend on the passed
                // Message instance being reused or cleared.
                finished = Message.obtain(msg);
            }
        });
        request.execute();
        // pump returns false when the listener is not called within the limit of 10, which fails
        // the test with the "listener called" message.
        assertTrue("listener called", run.pump(() -> finished != null, 10));
        return request;
    }

    @Test
    public void orderListParsesIntoIepOrderList() throws Exception {
        TBoOrderList orders = execute(new TBoOrderList());

        // 0 is the outcome for a request that got a parseable reply.
        assertEquals(0, finished.what);
        assertTrue(orders.responseSuccess());
        assertEquals(2, orders.mIepOrderList.body.size());
        assertEquals("9001", orders.mIepOrderList.body.get(0).orderid);
        assertEquals("Kettle", orders.mIepOrderList.body.get(0).mProducts.get(0).name);
        assertEquals(2, orders.mIepOrderList.body.get(0).mOrderTracks.size());
    }

    @Test
    public void productInfoParsesIntoIepGetProduct() throws Exception {
        TBoGetProductInfo product = new TBoGetProductInfo();
        product.pid = "1002";
        execute(product);

        assertTrue(product.responseSuccess());
        assertEquals("Desk lamp", product.mIepGetProduct.body.name);
        assertEquals(3, product.mIepGetProduct.body.comment.count);
        assertEquals("45.50", product.mIepGetProduct.body.price);
    }

    @Test
    public void failureReachesListenerAsFailure() throws Exception {
        TBoGetProductInfo unknown = new TBoGetProductInfo();
        unknown.pid = "9999";
        execute(unknown);
        // An unknown product still gives 0: the server answered, and the failure shows only in
        // responseSuccess and in msg.
        assertEquals(0, finished.what);
        assertFalse(unknown.responseSuccess());
        assertEquals("no product 9999", unknown.msg);

        TBoGetProductInfo unserved = new TBoGetProductInfo();
        // With ptype null the request names no service, and the server's 404 status is what
        // reaches the listener.
        unserved.ptype = null; // a request the server has no service for
        execute(unserved);
        assertEquals(404, finished.what);
        assertFalse(unserved.responseSuccess());
    }

    /** A page instead of JSON (e.g. from a proxy) is a parse failure, -1000, with an error text. */
    @Test
    public void nonJsonBodyIsParseFailure() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress(StandIns.HOST, 0), 0);
        page.createContext("/", x -> {
            byte[] b = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        page.start();
        try {
            TBoOrderList orders = new TBoOrderList();
            // Only this request is pointed at the page server; the port is read back from the
            // running server.
            orders.mUrl = "http://" + StandIns.HOST + ":" + page.getAddress().getPort() + "/request.do?";
            execute(orders);
            assertEquals(-1000, finished.what);
            assertFalse(orders.responseSuccess());
            assertEquals("网络请求发生异常，请确认网络正常", orders.mErrorInfo);
        } finally {
            // In finally, so a failed assertion still stops the page server and frees its port.
            page.stop(0);
        }
    }

    /** Parameters are form-encoded as GBK; the server decodes them as such. */
    @Test
    public void evaluationTextArrivesAsTyped() throws Exception {
        TBoEvaluate evaluate = new TBoEvaluate();
        evaluate.waiter = "waiter_ps1";
        evaluate.score = 5;
        // The & and = would split a form field if they were not encoded, and the Chinese text
        // needs GBK on both ends, so an intact value in the store shows both.
        evaluate.evaluation = "服务很好 & 快=1";
        execute(evaluate);
        assertTrue(evaluate.responseSuccess());
        assertEquals("服务很好 & 快=1", run.standIns.store.evaluations.get(0).get("evaluation").getAsString());
    }

    /** The chat screen's queue: lined up while the group's waiter is busy, then out of the queue. */
    @Test
    public void lineUpAndLeave() throws Exception {
        // Setting waiter_ps1 to status 3 makes a request to line up for group 1 get a place in the
        // queue.
        run.standIns.chat.setWaiterStatus("waiter_ps1", 3);
        TBoLineUp lineUp = new TBoLineUp();
        lineUp.orgId = 1;
        execute(lineUp);
        assertTrue(lineUp.responseSuccess());
        // The test expects chat code "4", first place in the queue, and the waiter of group 1.
        assertEquals("4", lineUp.mIepLineUp.body.chatCode);
        assertEquals("1", lineUp.mIepLineUp.body.lineupNo);
        assertEquals(1, lineUp.mIepLineUp.body.waiter.groupId);

        TBoLeaveLineUp leave = execute(new TBoLeaveLineUp());
        assertTrue(leave.responseSuccess());
        // Leaving a second time must fail, because the user is no longer in the queue.
        TBoLeaveLineUp again = execute(new TBoLeaveLineUp());
        assertFalse(again.responseSuccess());
    }
}
