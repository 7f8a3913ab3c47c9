/*
 * Shows a full-screen promo built from extras set by GumpSDK.showExchangeAd. "bitmap" is a local
 * file path that is decoded into the image, and "downUrl" is opened with ACTION_VIEW plus the
 * device id when the image is tapped. It stamps the show time so shouldShowExchange stays false
 * for a day, and on destroy it resumes the SDK start flow for the activity parked in
 * returnActivity.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtil;

public class ExchangeWindow extends Activity{
	private ImageView adImage;
	private ImageView closeButton;
	/**
	 * Set by showExchangeAd just before this activity starts, and cleared in onDestroy so the
	 * start flow resumes once.
	 */
	public static Activity returnActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			this.setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "ex_win"));
		
		adImage = (ImageView)findViewById(ResourceUtil.getViewId(getApplicationContext(),  "web"));
		closeButton = (ImageView)findViewById(ResourceUtil.getViewId(getApplicationContext(), "close"));
		
		Intent intent = getIntent();
		String filePath = intent.getStringExtra("bitmap");
		final String downUrl = intent.getStringExtra("downUrl");
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		adImage.setImageBitmap(bitmap);
		adImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The text appended starts with '&', so it joins an existing query: "…?a=1"
				// becomes "…?a=1&deviceId=<id>".
				intent.setData(Uri.parse(downUrl +  "&deviceId=" + DeviceUtils.getDeviceId(ExchangeWindow.this)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Because this is written at creation, the GumpSDK.start call in onDestroy sees
		// shouldShowExchange false and opens the login container instead of this window again.
		GumpPreference.getInstance(this).setShowExchangeTime(System.currentTimeMillis());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing, tapping the ad, or system destruction all lead here, so each of them continues
		// to login.
		if(returnActivity != null) {
			GumpSDK.start(returnActivity);
			returnActivity = null;
		}
	}

}
