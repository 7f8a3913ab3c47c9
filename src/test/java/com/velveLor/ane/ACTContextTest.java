/*
 * Tests the ACT extension's AIR functions against the AdWords conversion-tracking classes. load()
 * creates a context whose activity was started by a VIEW intent carrying link, and call() runs a
 * function by name. Each test checks the reporters' recorded state and codes(), the first field of
 * every status event in order. Correct calls and calls with missing or mistyped arguments are
 * compared by the events they dispatch.
 */
package com.velveLor.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACTContextTest {
    /**
     * The activity's intent data, which RegisterReferrer is expected to pass to the reporter.
     */
    private final Uri link = Uri.parse("https://game.example/open?gclid=abc");
    private FREContext ctx;

    @Before
    public void load() {
        ctx = new ACTExtension().createContext("");
        ctx.setActivity(Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get());
    }

    private void call(String name, FREObject... args) {
        ctx.getFunctions().get(name).call(ctx, args);
    }

    private static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /**
     * Collects only each status event's code, in dispatch order.
     */
    private String[] codes() {
        List<String[]> events = ctx.getStatusEvents();
        String[] codes = new String[events.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = events.get(i)[0];
        }
        return codes;
    }

    @Test
    public void eachFunctionReachesTheAdServiceAndDispatchesItsEvent() throws Exception {
        // ACTInit dispatches no event: five codes follow six calls.
        call("ACTInit");
        call("EnableAutomatedUsageReporting", FREObject.newObject("AW-1"));
        assertEquals(Boolean.TRUE, AdWordsAutomatedUsageReporter.isEnabled("AW-1"));
        call("DisableAutomatedUsageReporting", FREObject.newObject("AW-1"));
        assertEquals(Boolean.FALSE, AdWordsAutomatedUsageReporter.isEnabled("AW-1"));
        call("RegisterReferrer");
        assertEquals(link, last(AdWordsConversionReporter.getReferrers()));
        call("ReportWithConversionId", FREObject.newObject("AW-2"), FREObject.newObject("buy"),
                FREObject.newObject("4.99"), FREObject.newObject(1));
        assertArrayEquals(new String[] {"AW-2", "buy", "4.99", "true"}, last(AdWordsConversionReporter.getConversions()));
        call("ReportWithConversionId", FREObject.newObject("AW-2"), FREObject.newObject("buy"),
                FREObject.newObject("4.99"), FREObject.newObject(0));
        assertEquals("false", last(AdWordsConversionReporter.getConversions())[3]);

        // One code per call after ACTInit; the referrer call has its own code, and the two reports
        // share one.
        assertArrayEquals(new String[] {"跟踪应用使用情况——已执行", "停止跟踪应用使用情况——已执行",
                "跟踪由广告促成的应用内事件(深层链接时候用)——已执行", "跟踪由广告促成的应用内事件——已执行",
                "跟踪由广告促成的应用内事件——已执行"}, codes());
    }

    @Test
    public void aMissingOrMistypedArgumentDispatchesTheFailureEvent() throws Exception {
        // The count before the calls, so entries already in the reporter's list don't affect the
        // check.
        int reported = AdWordsConversionReporter.getConversions().size();
        // No argument, a number where the id belongs, and three arguments instead of four: each
        // dispatches its failure code and reports nothing.
        call("EnableAutomatedUsageReporting");
        call("DisableAutomatedUsageReporting", FREObject.newObject(7));
        call("ReportWithConversionId", FREObject.newObject("AW-2"), FREObject.newObject("buy"), FREObject.newObject("4.99"));
        assertEquals(reported, AdWordsConversionReporter.getConversions().size());
        assertArrayEquals(new String[] {"跟踪应用使用情况——开始执行失败", "停止跟踪应用使用情况——开始执行失败",
                "跟踪由广告促成的应用内事件——开始执行失败"}, codes());
    }
}
