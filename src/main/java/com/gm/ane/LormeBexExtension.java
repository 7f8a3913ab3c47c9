/*
 * Entry point through which the AIR runtime obtains the context that carries the native functions.
 * The activity-result and lifecycle callbacks only write log lines, and initialize, dispose and
 * configuration changes do nothing, so no Android event reaches the handlers from here.
 */
package com.gm.ane;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class LormeBexExtension implements FREExtension, ActivityResultCallback,
        StateChangeCallback {
    private LormeBexContext contextAir = null;

    public LormeBexExtension() {

    }

    @Override
    public FREContext createContext(String contextType) {
        // contextType is ignored, so every request yields the same kind of context; each call
        // replaces contextAir, keeping only the newest one.
        contextAir = new LormeBexContext();
        return contextAir;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Only logging happens here: requestCode, resultCode and data are neither read nor
        // forwarded.
        Log.d("system.out", "收到页面返回的结果");

        Log.d("system.out", "返回的结果处理成功");
    }

    @Override
    
    public void onActivityStateChanged(
            AndroidActivityWrapper.ActivityState newState) {
        
        // Each lifecycle state only writes a log line and has no other effect; any value without a
        // case falls through the switch and is ignored.
        switch (newState) {
        case RESUMED:
            Log.d("system.out", "收到页面的恢复请求");
            break;
        case RESTARTED:
            Log.d("system.out", "收到页面的重启请求");
            
            break;
        case PAUSED:
            
            Log.d("system.out", "收到页面的暂停请求");
            
            break;
        case STARTED:
            
            Log.d("system.out", "收到页面的开始请求");
            
            break;
        case STOPPED:
            
            Log.d("system.out", "收到页面的停止请求");
            break;
        case DESTROYED:
            
            Log.d("system.out", "收到页面的破坏请求");
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
