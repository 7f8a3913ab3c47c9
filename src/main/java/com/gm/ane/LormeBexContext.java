/*
 * Exposes this extension's native calls to the AIR runtime. getFunctions builds a map from the
 * string names that ActionScript invokes to one new handler object per name, and the runtime
 * dispatches each call through that map. dispose does nothing, so the context holds no resources
 * of its own.
 */
package com.gm.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.gm.ane.func.FaceBookActivateApp;
import com.gm.ane.func.FacebookLogEvent;
import com.gm.ane.func.LormeBexCheckRisk;
import com.gm.ane.func.LormeBexInit;
import com.gm.ane.func.LormeBexLogin;
import com.gm.ane.func.LormeBexLogout;
import com.gm.ane.func.LormeBexPay;
import com.gm.ane.func.LormeBexPromoter;

import java.util.HashMap;
import java.util.Map;

public class LormeBexContext extends FREContext {

    /**
     * The string values, not the constant names, are what ActionScript must pass, and they must
     * match exactly: the first four use the mixed-case "LormeBex_" prefix while the later ones are
     * upper case. The EXIT key is served by LormeBexLogout and the ACTIVATE_APP key by
     * FaceBookActivateApp.
     */
    private static final String LORMEBEX_FUNCTION_INIT = "LormeBex_FUNCTION_INIT";
    private static final String LORMEBEX_FUNCTION_LOGIN = "LormeBex_FUNCTION_LOGIN";
    private static final String LORMEBEX_FUNCTION_PAY = "LormeBex_FUNCTION_PAY";
    private static final String LORMEBEX_FUNCTION_EXIT = "LormeBex_FUNCTION_EXIT";
    private static final String FACEBOOK_LOGEVENT = "Facebook_LogEvent";
    private static final String LORMEBEX_FUNCTION_ACTIVATE_APP = "LORMEBEX_FUNCTION_ACTIVATE_APP";
    private static final String LORMEBEX_FUNCTION_PROMOTER = "LORMEBEX_FUNCTION_PROMOTER";
    private static final String LORMEBEX_FUNCTION_CHECKRISK = "LORMEBEX_FUNCTION_CHECKRISK";
    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a fresh map with new handler instances, so no handler state is shared
        // through this map between calls.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(LORMEBEX_FUNCTION_INIT, new LormeBexInit());
        functionMap.put(LORMEBEX_FUNCTION_LOGIN, new LormeBexLogin());
        functionMap.put(LORMEBEX_FUNCTION_PAY, new LormeBexPay());
        functionMap.put(LORMEBEX_FUNCTION_EXIT, new LormeBexLogout());
        functionMap.put(FACEBOOK_LOGEVENT, new FacebookLogEvent());
        functionMap.put(LORMEBEX_FUNCTION_ACTIVATE_APP, new FaceBookActivateApp());
        functionMap.put(LORMEBEX_FUNCTION_PROMOTER, new LormeBexPromoter());
        functionMap.put(LORMEBEX_FUNCTION_CHECKRISK, new LormeBexCheckRisk());
        return functionMap;
    }

}
