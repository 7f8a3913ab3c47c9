/*
 * Describes one payment channel the SDK can offer: an integer type taken from the constants below,
 * display text, an icon URL, a code, and optional fallback and alternate channels. The type drives
 * every lookup. getIconRes and getTitle map it to bundled drawable and string resources by name
 * through ResourceUtil. getFragmentClass and isSupported read the static fragmentMap registry,
 * except that Google Play support comes from a device check. Instances pass between Android
 * components as Parcelables, and the fallback and alternate channels are nested in the same
 * parcel.
 */
package com.lormebex.sdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtil;

public class PayChannel implements Parcelable {

    /**
     * Channel ids that type is compared against. Related variants share a block of values, such as
     * 1004001 to 1004003 for the three MYCARD types and 1009001 to 1009003 for YANDEX. Only
     * CALL_12, TM, MOL and ZEST use small values.
     */
    public static final int BOA = 1018000;
    public static final int CODA = 1020000;
    public static final int GLOBE = 1019000;
    public static final int CHERRY = 1021000;
    public static final int UPAY = 1022000;
    /**
     * The six extra ids have no branch in getIconRes or getTitle, so those methods give 0 and an
     * empty string for them.
     */
    public static final int EXTRA_CHANNEL_1 = 1024001;
    public static final int EXTRA_CHANNEL_2 = 1024002;
    public static final int EXTRA_CHANNEL_3 = 1024003;
    public static final int EXTRA_CHANNEL_4 = 1024004;
    public static final int EXTRA_CHANNEL_5 = 1024005;
    public static final int EXTRA_CHANNEL_6 = 1024006;
    public static final int CALL_12 = 1;
    public static final int TM = 2;
    public static final int MOL = 3;
    public static final int ZEST = 4;
    public static final int MYCARD = 1004001;
    public static final int MYCARD_MEMBER = 1004002;
    public static final int MYCARD_BILLING = 1004003;
    public static final int MOL_GLOBAL = 1005002;
    public static final int MOL_WALLET = 1005001;
    public static final int PAYPAL = 1002000;
    public static final int GOOGLE_PLAY = 1003000;
    public static final int RIXTY = 1005003;
    public static final int NGAN = 1005005;
    public static final int EASY2PAY_TH = 1006000;
    public static final int EASY2PAY_MY = 1007000;
    public static final int INDOMOG_VOUCHER = 1008001;
    public static final int INDOMOG_ACCOUNT = 1008002;

    public static final int YANDEX = 1009001;
    public static final int YANDEX_SECOND = 1009002;
    public static final int YANDEX_THIRD = 1009003;

    public static final int VNPT_VNP = 1010001;
    public static final int VNPT_VMS = 1010002;
    public static final int VNPT_FPT = 1010003;
    public static final int VNPT_VTT = 1010004;
    public static final int VNPT_MGC = 1010005;
    public static final int VNPT_ONC = 1010006;
    /**
     * Static registry from channel id to the Fragment class that handles it, shared by all
     * instances. This class only reads it, and an id absent from it is both unsupported and mapped
     * to null.
     */
    private static SparseArray<Class<? extends Fragment>> fragmentMap = new SparseArray<>();
    /**
     * Channel id from the constants above; it selects the branch in getIconRes and getTitle and is
     * the key into fragmentMap.
     */
    public int type;
    public String name;
    public String iconUrl;
    public String hint;
    public String summary;
    public String code;
    /**
     * Nested channels that may each be null; both are carried through the parcel after the string
     * fields.
     */
    @SuppressWarnings("unused")
    public PayChannel fallback;
    @SuppressWarnings("unused")
    public PayChannel alternate;
    /**
     * Rebuilds a channel by reading in exactly the order writeToParcel writes: the int type, five
     * strings, then fallback and alternate. Changing one side without the other shifts every later
     * read.
     */
    public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {

        @Override
        public PayChannel[] newArray(int size) {
            return new PayChannel[size];
        }

        @Override
        public PayChannel createFromParcel(Parcel in) {
            PayChannel p = new PayChannel();
            p.type = in.readInt();
            p.name = in.readString();
            p.iconUrl = in.readString();
            p.hint = in.readString();
            p.summary = in.readString();
            p.code = in.readString();
            // Nested channels are read with the class loader of this creator so readParcelable can
            // build PayChannel again; a null written for an absent fallback reads back as null.
            p.fallback = in.readParcelable(this.getClass().getClassLoader());
            p.alternate = in.readParcelable(this.getClass().getClassLoader());
            return p;
        }
    };

    /**
     * Returns the Fragment class registered for this type, or null when fragmentMap has no entry
     * for it.
     */
    public Class<? extends Fragment> getFragmentClass() {
        return fragmentMap.get(type);
    }

    /**
     * icon starts at 0 and stays 0 for types without a case, such as MYCARD_MEMBER, MOL_WALLET,
     * INDOMOG_ACCOUNT and YANDEX_SECOND, so a 0 result means no bundled icon was chosen.
     */
    public int getIconRes(Context context) {
        int icon = 0;
        switch (type) {
            case CALL_12:
                icon = ResourceUtil.getDrawableId(context, "item_12call");
                break;
            case TM:
                icon = ResourceUtil.getDrawableId(context, "item_tm");
                break;
            case MOL:
                icon = ResourceUtil.getDrawableId(context, "item_mol");
                break;
            case ZEST:
                icon = ResourceUtil.getDrawableId(context, "item_zest");
                break;
            case MYCARD:
                icon = ResourceUtil.getDrawableId(context, "item_mycard");
                break;
            case PAYPAL:
                icon = ResourceUtil.getDrawableId(context, "item_paypal");
                break;
            case GOOGLE_PLAY:
                icon = ResourceUtil.getDrawableId(context, "item_gp");
                break;
            case MOL_GLOBAL:
                icon = ResourceUtil.getDrawableId(context, "item_mol_global");
                break;
            case RIXTY:
                icon = ResourceUtil.getDrawableId(context, "item_rixty");
                break;
            case NGAN:
                icon = ResourceUtil.getDrawableId(context, "item_ngan");
                break;
            case GLOBE:
                icon = ResourceUtil.getDrawableId(context, "item_globe");
                break;
            case CODA:
                icon = ResourceUtil.getDrawableId(context, "item_coda");
                break;
            case BOA:
                icon = ResourceUtil.getDrawableId(context, "item_boa");
                break;
            case CHERRY:
                icon = ResourceUtil.getDrawableId(context, "item_cherry");
                break;
            case UPAY:
                icon = ResourceUtil.getDrawableId(context, "item_upay");
                break;
            case EASY2PAY_TH:
                icon = ResourceUtil.getDrawableId(context, "item_ep_th");
                break;
            case EASY2PAY_MY:
                icon = ResourceUtil.getDrawableId(context, "item_ep_my");
                break;

            case INDOMOG_VOUCHER:
                icon = ResourceUtil.getDrawableId(context, "item_indomog");
                break;

            case YANDEX:
                icon = ResourceUtil.getDrawableId(context, "item_yandex");
                break;
            case VNPT_VNP:
                icon = ResourceUtil.getDrawableId(context, "item_vnp");
                break;
            case VNPT_VMS:
                icon = ResourceUtil.getDrawableId(context, "item_vms");
                break;
            case VNPT_FPT:
                icon = ResourceUtil.getDrawableId(context, "item_fpt");
                break;
            case VNPT_VTT:
                icon = ResourceUtil.getDrawableId(context, "item_vtt");
                break;
            case VNPT_MGC:
                icon = ResourceUtil.getDrawableId(context, "item_mgc");
                break;
            case VNPT_ONC:
                icon = ResourceUtil.getDrawableId(context, "item_onc");
                break;
            default:
        }

        return icon;
    }

    /**
     * Maps the type to a string resource name. Several types share one name: GLOBE falls through
     * to CODA's title_coda, both Easy2Pay types read title_easy2pay, MOL_GLOBAL reads title_mol
     * and UPAY reads title_12call. Types without a case return an empty string.
     */
    public String getTitle(Context context) {

        switch (type) {
            case CALL_12:
                return ResourceUtil.getString(context, "title_12call");
            case TM:
                return ResourceUtil.getString(context, "title_tm");
            case MOL:
                return ResourceUtil.getString(context, "title_mol");
            case ZEST:
                return ResourceUtil.getString(context, "title_zest");
            case MYCARD:
                return ResourceUtil.getString(context, "title_mycard");
            case MYCARD_MEMBER:
                return ResourceUtil.getString(context, "title_mycard_member");
            case MYCARD_BILLING:
                return ResourceUtil.getString(context, "title_mycard_billing");
            case PAYPAL:
                return ResourceUtil.getString(context, "item_paypal");
            case GOOGLE_PLAY:
                return ResourceUtil.getString(context, "title_gp");

            case MOL_WALLET:
                return ResourceUtil.getString(context, "title_mol_wallet");
            case MOL_GLOBAL:
                return ResourceUtil.getString(context, "title_mol");
            case RIXTY:
                return ResourceUtil.getString(context, "title_rixty");
            case NGAN:
                return ResourceUtil.getString(context, "title_ngan");
            case EASY2PAY_TH:
                return ResourceUtil.getString(context, "title_easy2pay");
            case EASY2PAY_MY:
                return ResourceUtil.getString(context, "title_easy2pay");

            case INDOMOG_VOUCHER:
                return ResourceUtil.getString(context, "title_indomog_voucher");
            case INDOMOG_ACCOUNT:
                return ResourceUtil.getString(context, "title_indomog_account");

            case YANDEX:
                return ResourceUtil.getString(context, "title_yandex");

            case GLOBE:
            case CODA:
                return ResourceUtil.getString(context, "title_coda");
            case BOA:
                return ResourceUtil.getString(context, "title_boa");
            case CHERRY:
                return ResourceUtil.getString(context, "title_cherry");
            case UPAY:
                return ResourceUtil.getString(context, "title_12call");

            case VNPT_VNP:
                return ResourceUtil.getString(context, "title_vnpt_vnp");
            case VNPT_VMS:
                return ResourceUtil.getString(context, "title_vnpt_vms");
            case VNPT_FPT:
                return ResourceUtil.getString(context, "title_vnpt_fpt");
            case VNPT_VTT:
                return ResourceUtil.getString(context, "title_vnpt_vtt");
            case VNPT_MGC:
                return ResourceUtil.getString(context, "title_vnpt_mgc");
            case VNPT_ONC:
                return ResourceUtil.getString(context, "title_vnpt_onc");
            default:
        }
        return "";
    }

    /**
     * For Google Play, only the device's Google Play availability counts, whether or not
     * fragmentMap has an entry. Every other id is supported only when fragmentMap holds its key,
     * because indexOfKey is negative for a missing key; MOL_WALLET, for example, is unsupported
     * unless registered.
     */
    public static boolean isSupported(Context context, int channelId) {
        if (channelId == PayChannel.GOOGLE_PLAY) {
            return DeviceUtils.isGooglePlayAvailable(context);
        }
        return fragmentMap.indexOfKey(channelId) >= 0;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order CREATOR reads them. Nested channels are written with flags 0, and
     * each one writes its own fallback and alternate in turn, depth first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(hint);
        dest.writeString(summary);
        dest.writeString(code);
        dest.writeParcelable(fallback, 0);
        dest.writeParcelable(alternate, 0);
    }

}
