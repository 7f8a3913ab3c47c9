/*
 * Tests PayChannel: how title and icon are looked up by type, how isSupported decides Google Play
 * from the installed packages, and how a channel with a nested fallback survives a Parcel.
 * channel() builds a bare channel with only its type and name set.
 */
package com.lormebex.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.lormebex.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment channels' titles, icons, support and their trip through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {

    /**
     * Robolectric's application, used for resource lookups and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static PayChannel channel(int type, String name) {
        // Every field other than type and name keeps its default.
        PayChannel c = new PayChannel();
        c.type = type;
        c.name = name;
        return c;
    }

    @Test
    public void titleAndIconFollowTheType() {
        PayChannel upay = channel(PayChannel.UPAY, "upay");
        // The UPAY title is the title_12call string, while its icon is item_upay.
        assertEquals(ResourceUtil.getString(context, "title_12call"), upay.getTitle(context));
        assertEquals(ResourceUtil.getDrawableId(context, "item_upay"), upay.getIconRes(context));
        // Guards against the lookup itself returning 0, which would make the equality above
        // meaningless.
        assertTrue(upay.getIconRes(context) != 0);

        PayChannel member = channel(PayChannel.MYCARD_MEMBER, "member");
        assertEquals(ResourceUtil.getString(context, "title_mycard_member"), member.getTitle(context));
        // MYCARD_MEMBER has a title but no icon, given as 0.
        assertEquals(0, member.getIconRes(context));
        // An unknown type gives an empty title rather than null.
        assertEquals("", channel(12345, "other").getTitle(context));
    }

    @Test
    public void googlePlayIsSupportedOnlyWithThePlayStore() {
        // False while no package named com.android.vending is installed.
        assertFalse(PayChannel.isSupported(context, PayChannel.GOOGLE_PLAY));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(store);
        assertTrue(PayChannel.isSupported(context, PayChannel.GOOGLE_PLAY));
        // PayPal is still unsupported even with the Play Store present.
        assertFalse(PayChannel.isSupported(context, PayChannel.PAYPAL));
    }

    @Test
    public void channelWithFallbackSurvivesAParcel() {
        PayChannel mycard = channel(PayChannel.MYCARD, "MyCard");
        mycard.code = "mc";
        mycard.fallback = channel(PayChannel.GOOGLE_PLAY, "GP");
        Parcel parcel = Parcel.obtain();
        mycard.writeToParcel(parcel, 0);
        // Rewinds to 0 so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);

        PayChannel back = PayChannel.CREATOR.createFromParcel(parcel);
        assertEquals(PayChannel.MYCARD + " MyCard mc", back.type + " " + back.name + " " + back.code);
        assertEquals(PayChannel.GOOGLE_PLAY + " GP", back.fallback.type + " " + back.fallback.name);
        // alternate was never set, and one level of fallback is rebuilt with its own fallback
        // still null.
        assertNull(back.alternate);
        assertNull(back.fallback.fallback);
    }
}
