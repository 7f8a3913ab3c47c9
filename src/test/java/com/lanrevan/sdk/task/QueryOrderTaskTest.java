/*
 * Exercises QueryOrderTask against VendorServer. Each test scripts an order with OrderRoutes, runs
 * the task and drains the main looper so the IPayCallback and the dialog dismissal run, then reads
 * the BlueMessage stored for that TID. The static Client fields set in setUp supply the operator
 * id, product id and key used to sign the query. queries() counts requests to the query endpoint
 * for one TID in the server's call log, which shows how many times the task asked.
 */
package com.lanrevan.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.example.vendorserver.OrderRoutes;
import com.example.vendorserver.VendorServer;
import com.lanrevan.data.ResultCode;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class QueryOrderTaskTest {
	private final Map<String, BlueMessage> results = new ConcurrentHashMap<String, BlueMessage>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		VendorServer.start();
		Client.m_iOperatorId = 12;
		Client.m_sProductId = "p7";
		Client.m_sEncrypt = "secret";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Results are keyed by String.valueOf(tid), so a null tid is stored under the string "null",
	 * which missingTidIsParameterError reads back.
	 */
	private IPayCallback callbackFor(final String tid) {
		return new IPayCallback() {
			@Override
			public void onFinished(BlueMessage message) {
				results.put(String.valueOf(tid), message);
			}
		};
	}

	private static int queries(String tid) {
		int n = 0;
		for (String call : VendorServer.calls()) {
			// The pattern accepts t_id as the first or a later query parameter and requires it to
			// end there or at an '&', so counting q1 does not also count a TID such as q10.
			n += call.matches(".*/v1/blue/query\\.do\\?(.*&)?t_id=" + tid + "(&.*)?") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void deliversServerStatusAndPriceOnce() {
		OrderRoutes.setOrder("q1", 200, 99);
		// Runs on the test thread; the callback and the closing of the loading dialog only show up
		// after the looper idles.
		new QueryOrderTask(callbackFor("q1"), "q1", activity, "game", 0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, results.get("q1").getCode());
		assertEquals("99", results.get("q1").getPrice());
		assertEquals(1, queries("q1"));
		// signed: md5("operatorId=12&productid=p7&t_id=q1" + secret)
		assertTrue(VendorServer.calls().toString().contains("encrypt=38e6c439f763618fd5b6d3b4a111349d"));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The latest dialog is the ProgressDialog the task opened, and it must be closed once the
		// result has arrived.
		assertTrue(loading instanceof ProgressDialog);
		assertFalse(loading.isShowing());
	}

	@Test
	public void asksAgainWhileUnsettledUpToItsRetryCount() throws Exception {
		OrderRoutes.setOrder("q2", ResultCode.PROCESSING, 0);
		OrderRoutes.setOrder("q3", ResultCode.PENDING, 0);
		// With the final argument 4, q2, which always answers PROCESSING, is queried 4 times. q3,
		// which always answers PENDING, is queried 3 times even with 0, as the asserts below
		// require.
		Thread processing = new Thread(new QueryOrderTask(callbackFor("q2"), "q2", activity, "game", 4));
		Thread pending = new Thread(new QueryOrderTask(callbackFor("q3"), "q3", activity, "game", 0));
		// Each task runs on its own thread so their waits between queries overlap, and each join
		// is capped at 20 seconds.
		processing.start();
		pending.start();
		processing.join(20000);
		pending.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, queries("q2"));
		assertEquals(ResultCode.PROCESSING, results.get("q2").getCode());
		assertEquals(3, queries("q3"));
		assertEquals(ResultCode.PENDING, results.get("q3").getCode());
	}

	@Test
	public void missingTidIsParameterError() {
		new QueryOrderTask(callbackFor(null), null, activity, "game", 0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ResultCode.ERROR, results.get("null").getCode());
		assertEquals("parameter error", results.get("null").getDesc());
	}
}
