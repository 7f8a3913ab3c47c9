/*
 * Checks that PayPollTask asks the server about an order and reports the outcome through the
 * static BlueManager.mExecuteCallback, recorded here as (type, resultCode) keyed by order TID. The
 * test starts VendorServer, sets the Client product id and signing key as static state, scripts
 * four orders with OrderRoutes and runs four tasks on separate threads. UiHelper.retryDelays is
 * static and outlives the test, so the original array is kept in a field and put back in tearDown.
 */
package com.lanrevan.sdk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.example.vendorserver.OrderRoutes;
import com.example.vendorserver.VendorServer;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ResultCode;
import com.lanrevan.pay.Client;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class PayPollTaskTest {
	/**
	 * Read when the test instance is built, before the test body replaces the static, so tearDown
	 * restores the original array.
	 */
	private final int[] delays = UiHelper.retryDelays;

	@After
	public void tearDown() {
		UiHelper.retryDelays = delays;
	}

	@Test
	public void reportsEachOrderOutcomeThroughBlueManager() throws Exception {
		VendorServer.start();
		Client.m_sProductId = "p7";
		Client.m_sEncrypt = "secret";
		// Seven zero entries, so any wait the tasks take from this array is zero.
		UiHelper.retryDelays = new int[7];
		final Map<String, int[]> results = new ConcurrentHashMap<String, int[]>();
		BlueManager.mExecuteCallback = new BlueManager.ExecuteCallback() {
			@Override
			public void onResult(int type, int resultCode, int extra, Billing billing) {
				results.put(billing.getOrderTID(), new int[] {type, resultCode});
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument is the status the server returns for the order and the third its
		// price: s1 returns 200, f1 601, n1 201, and g1 200 with price 350.
		OrderRoutes.setOrder("s1", 200, 0);
		OrderRoutes.setOrder("f1", 601, 0);
		OrderRoutes.setOrder("n1", 201, 0);
		OrderRoutes.setOrder("g1", 200, 350);
		Billing paid = new Billing(activity, 3, "g1", "100", true);
		List<Thread> polls = new ArrayList<Thread>();
		polls.add(new Thread(new PayPollTask(new Billing(activity, 1, "s1", "100", false), "s1", new int[0])));
		polls.add(new Thread(new PayPollTask(new Billing(activity, 1, "f1", "100", false), "f1", new int[0])));
		polls.add(new Thread(new PayPollTask(new Billing(activity, 1, "n1", "100", false), "n1", new int[] {2})));
		polls.add(new Thread(new PayPollTask(paid, "g1", new int[0])));
		// each task waits ten seconds before its first poll: run them side by side
		for (Thread poll : polls) {
			poll.start();
		}
		for (Thread poll : polls) {
			// Each join waits at most 30 seconds, so a stuck task shows up as failed asserts below
			// instead of a hung run.
			poll.join(30000);
		}
		// Pay type 1 orders come back as type 14 whatever the status, with 200 giving SUCCESS, 601
		// FAILED and 201 PENDING.
		assertArrayEquals(new int[] {14, ResultCode.SUCCESS}, results.get("s1"));
		assertArrayEquals(new int[] {14, ResultCode.FAILED}, results.get("f1"));
		assertArrayEquals(new int[] {14, ResultCode.PENDING}, results.get("n1"));
		// pay types 3 and 4 awaiting a result take the server's price of the order
		assertArrayEquals(new int[] {3, ResultCode.SUCCESS}, results.get("g1"));
		assertEquals("350", paid.getPrice());
	}
}
