package com.velveLor.ane;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACTContextTest {
    @Test
    public void smoke() throws Exception {
        FREContext ctx = new ACTExtension().createContext("");
        ctx.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ctx.getFunctions().get("EnableAutomatedUsageReporting").call(ctx, new FREObject[] {FREObject.newObject("id1")});
        assertEquals(1, ctx.getStatusEvents().size());
    }
}
