/*
 * Singleton created up front that wraps the AdWords conversion-tracking calls for AIR. Each report
 * method takes the context as a parameter and calls the reporter with the application context. It
 * then logs under the "googleCT" tag and sends a status event whose code repeats the log text and
 * whose level is empty. The lifecycle hooks only log, except onResume, which also registers the
 * referrer.
 */
package com.velveLor.ane.fun;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class SDKHandler {
	private FREContext context;
	/**
	 * Created when the class loads, so getInstance needs no null check or locking.
	 */
	private static SDKHandler instance = new SDKHandler();
	
	private SDKHandler() {
		
	}
	
	public static SDKHandler getInstance() {
		return instance;
	}
	public void init(FREContext context) {
		this.context = context;
	}
	
	static public void writeLog(String logMessage) {
		Log.d("googleCT", logMessage);
	}
	
	public void onActivityResult(FREContext context,int requestCode, int resultCode, Intent data) {
		
	}
	
	public void onStart(FREContext context) {
		writeLog("onStart");
	}
	
	public void onPause(FREContext context) {
		writeLog("onPause");
	}
	
	/**
	 * Because of this call, registerReferrer runs on every resume and not only when ActionScript
	 * asks for it.
	 */
	public void onResume(FREContext context) {
		writeLog("onResume");
		registerReferrer(context);
	}
	
	public void onStop(FREContext context) {
		writeLog("onStop");
	}
	
	public void onDestroy(FREContext context) {
		writeLog("onDestroy");
	}
	
	public void onRestart(FREContext context) {
		writeLog("onRestart");
	}
	
	public void reportWithConversionId(FREContext context,String conversionId,String label,String value,boolean isRepeatable) {
		// The log line and status event follow the reporter call, so if that call throws, neither
		// of them happens.
		AdWordsConversionReporter.reportWithConversionId(context.getActivity().getApplicationContext(),conversionId,label,value,isRepeatable);
		writeLog("跟踪由广告促成的应用内事件——已执行");
		context.dispatchStatusEventAsync("跟踪由广告促成的应用内事件——已执行", "");	
	}
	public void registerReferrer(FREContext context) {
		// getData returns the URI the activity's intent carries, or null when it has none, and
		// that value is passed on unchanged.
		AdWordsConversionReporter.registerReferrer(context.getActivity().getApplicationContext(),context.getActivity().getIntent().getData());
		writeLog("跟踪由广告促成的应用内事件(深层链接时候用)——已执行");	
		context.dispatchStatusEventAsync("跟踪由广告促成的应用内事件(深层链接时候用)——已执行", "");	
	}

	public void enableAutomatedUsageReporting(FREContext context,String conversionId) {
		AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(context.getActivity().getApplicationContext(),conversionId);
		writeLog("跟踪应用使用情况——已执行");
		context.dispatchStatusEventAsync("跟踪应用使用情况——已执行", "");			
	}
	
	public void disableAutomatedUsageReporting(FREContext context,String conversionId) {
		AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(context.getActivity().getApplicationContext(),conversionId);
		writeLog("停止跟踪应用使用情况——已执行");
		context.dispatchStatusEventAsync("停止跟踪应用使用情况——已执行", "");			
	}
}
