/*
 * Receives every worker thread's result on the main thread and applies it to PromoterActivity's
 * views and expandState. Message 1000 lays out the page from a PageInfo: the images, the button
 * states, the progress bar and the reward markers. Message 1001 reports a code check, 1002 opens
 * the share dialog, and 1003 and 1004 confirm a reward claim.
 */
package com.lormebex.promoter.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormebex.promoter.model.PageInfo;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.device.ResourceUtil;

import com.squareup.picasso.Picasso;

final class UiHandler extends Handler {
	private static final String LOG_TAG = "PromoterActivity";
	private PromoterActivity activity;

	UiHandler(PromoterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// The middle image is moved 6dp to the left of the left image's right edge. For a
			// 200px-wide left image at density 2, overlapPx is 12 and leftMargin is 188.
			RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) activity.middleImage.getLayoutParams();
			int overlapPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources()
					.getDisplayMetrics());
			middleParams.leftMargin = activity.leftImage.getWidth() - overlapPx;
			activity.middleImage.setLayoutParams(middleParams);
			PageInfo pageInfo = (PageInfo) msg.obj;
			// PageInfoThread always posts a PageInfo with 1000, but the null check keeps the image
			// and button updates from running without one.
			if (pageInfo != null) {
				// An empty URL from optString skips the load, so the image keeps its layout
				// default.
				if (pageInfo.pageLeft != null && !"".equals(pageInfo.pageLeft)) {
					Picasso.with(activity.getApplicationContext()).load(pageInfo.pageLeft).into(activity.leftImage);
				}
				if (pageInfo.pageTop != null && !"".equals(pageInfo.pageTop)) {
					Picasso.with(activity.getApplicationContext()).load(pageInfo.pageTop).into(activity.rightTopImage);
				}
				if (pageInfo.pageDown != null && !"".equals(pageInfo.pageDown)) {
					Picasso.with(activity.getApplicationContext()).load(pageInfo.pageDown).into(activity.rightDownImage);
				}

				if (pageInfo.isHadReward == 0) {// 禁用
					activity.rewardButton.setEnabled(false);
				} else {// 可领取奖励
					activity.rewardButton.setEnabled(true);
				}

				// isToExpand and isToExpandReward map onto expandState. Not yet expanded gives 0
				// with a "verify" label. Expanded but not yet rewarded gives 1 with a "claim"
				// label. Expanded and rewarded gives 2 with confirm disabled.
				if (pageInfo.isToExpand == 1) {
					if (pageInfo.isToExpandReward == 1) {
						activity.confirmButton.setEnabled(false);
						activity.expandState = 2;
					} else {
						activity.confirmButton.setEnabled(true);
						activity.confirmButton.setText(ResourceUtil.getString(activity.getApplicationContext(), "claim"));
						activity.expandState = 1;
					}
				} else {
					activity.confirmButton.setEnabled(true);
					activity.confirmButton.setText(ResourceUtil.getString(activity.getApplicationContext(), "verify"));
					activity.expandState = 0;
				}
				activity.progressBar.setMax(pageInfo.maxExpandCount);
				activity.progressBar.setProgress(pageInfo.expandCount);
				// 画奖励刻度
				if (pageInfo.rewardLevels != null && pageInfo.rewardLevels.size() > 0) {
					// maxExpandCount is the divisor below, so with 0 no markers are drawn.
					if (pageInfo.maxExpandCount != 0) {
						Log.d(LOG_TAG, "progress width=" + activity.progressBar.getWidth());
						int width = activity.progressBar.getWidth();
						int previousRight = 0;

						for (int i = 0; i < pageInfo.rewardLevels.size(); i++) {
							RewardLevel rewardLevel = pageInfo.rewardLevels.get(i);
							if (rewardLevel == null) {
								continue;
							}

							// progress is the level's share of the bar. A count of 3 against a
							// maximum of 10 gives 0.3.
							float progress = rewardLevel.count / (float) pageInfo.maxExpandCount;
							Log.d(LOG_TAG, "ratio=" + progress);
						
							// Levels with a count of 0 or less get no marker and leave
							// previousRight unchanged.
							if(rewardLevel.count > 0){
								if (i == 0) {
									ImageView imageView = new ImageView(activity);
									imageView.setImageResource(ResourceUtil.getDrawableId(activity, "progress_instructions"));
									imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
											MeasureSpec.UNSPECIFIED));
									int imageTotalWidth = imageView.getMeasuredWidth();
									Log.i(LOG_TAG, "imageview width="+imageTotalWidth);
									LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

									// The marker is centred on its point. With a bar width of 600,
									// progress 0.3 and a 20px marker, leftMargin = 180 - 10 = 170,
									// and previousRight becomes 190.
									markerParams.leftMargin = (int) (progress * width - imageTotalWidth / 2.0);
									Log.d(LOG_TAG, "first image leftMargin=" + markerParams.leftMargin + ",left="+imageView.getLeft());
									imageView.setLayoutParams(markerParams);
									activity.progressContainer.addView(imageView);
									
									previousRight += markerParams.leftMargin + imageTotalWidth;
								} else {
									ImageView imageView = new ImageView(activity);
									imageView.setImageResource(ResourceUtil.getDrawableId(activity, "progress_instructions"));
									imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
											MeasureSpec.UNSPECIFIED));
									int imageTotalWidth = imageView.getMeasuredWidth();
									LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

									Log.d(LOG_TAG, "preLevel right=" + previousRight);
									
									// Each later margin is measured from the right edge of the
									// marker before it. Continuing the example, a level at 0.6
									// gives 360 - 190 - 10 = 160, which centres it at 190 + 160 +
									// 10 = 360.
									markerParams.leftMargin = (int) (progress * width - previousRight - imageTotalWidth / 2.0);

									Log.d(LOG_TAG, "imageViewPara.leftMargin=" + markerParams.leftMargin + ",left="+imageView.getLeft());
									
									imageView.setLayoutParams(markerParams);
									activity.progressContainer.addView(imageView);
									// previousRight now holds the right edge of this marker, 370
									// in the example, for the next level to measure from.
									previousRight += markerParams.leftMargin + imageTotalWidth;
								}

							}
						}
					}
				}

			}
			break;
		case 1002:
			String shareText = (String) msg.obj;
			// shareText is the expand code, already checked as non-empty by BecomeExpandThread.
			activity.showShareDialog(shareText);
			break;
		case 1003:
			// Disabling the button after a successful claim stops a second claim until the page
			// info is loaded again.
			activity.rewardButton.setEnabled(false);
			Toast.makeText(
					activity.getApplicationContext(),
					ResourceUtil.getString(activity.getApplicationContext(), "get_reward_succ"),
					Toast.LENGTH_SHORT).show();
			break;
		case 1004:
			activity.confirmButton.setEnabled(false);
			// Setting state 2 makes further confirm clicks do nothing, even though the button is
			// also disabled.
			activity.expandState = 2;
			Toast.makeText(
					activity.getApplicationContext(),
					ResourceUtil.getString(activity.getApplicationContext(), "get_reward_succ"),
					Toast.LENGTH_SHORT).show();
			break;
		case 1001:
			// ExpandUserThread sets expandState before posting 1001, so 1 here means the server
			// accepted the code.
			if (activity.expandState == 1) {
				activity.confirmButton.setText(ResourceUtil.getString(activity.getApplicationContext(), "claim"));
			} else {
				Toast.makeText(
						activity,
						ResourceUtil.getString(activity.getApplicationContext(), "invalid_request"),
						Toast.LENGTH_LONG).show();
			}

			break;
		}

	}
}
