/*
 * Hosts the landscape promotion screen: three images, a progress bar with reward markers, a code
 * input, and reward and confirm buttons. Each server call runs on its own short-lived thread that
 * reads this activity's package-private id fields. The thread reports back through messageHandler,
 * and UiHandler updates the views on the main thread. expandState, written by both the threads and
 * the handler, decides what the confirm button does.
 */
package com.lormebex.promoter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.promoter.device.DeviceInfoUtil;
import com.lormebex.promoter.device.NetworkUtil;
import com.lormebex.promoter.device.ResourceUtil;
import com.lormebex.promoter.share.ShareAppAdapter;
import com.lormebex.promoter.share.ShareAppHolder;
import com.lormebex.promoter.share.ShareAppInfo;

import java.util.List;

/**
 * 类名称：PromoterActivity 类描述：扩散推广页面
 */
public class PromoterActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "PromoterActivity";
	/**
	 * 0 means the code has not yet been verified and confirm sends it for checking. 1 means it was
	 * verified and confirm claims the reward. 2 means the reward was claimed and confirm does
	 * nothing.
	 */
	public int expandState = 0;
	String userId;
	String appId;
	String serverId;
	String roleId;
	/**
	 * The Handler is created while the activity is constructed, which happens on the main thread,
	 * so its messages are handled on the main looper.
	 */
	Handler messageHandler = new UiHandler(this);
	ImageView leftImage;
	ImageView rightTopImage;
	ImageView rightDownImage;
	private Button promoterLinkButton;
	private ImageView closeImage;
	LinearLayout progressContainer;
	ProgressBar progressBar;
	EditText expandCodeInput;
	Button rewardButton;
	Button confirmButton;
	ImageView middleImage;
	private int reservedInt1;
	private int reservedInt2;
	private int reservedInt3;
	private int reservedInt4;
	private int reservedInt5;
	private int reservedInt6;
	private int reservedInt7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		LayoutInflater inflater = LayoutInflater.from(PromoterActivity.this);
		// Layouts and views are looked up through ResourceUtil from name strings rather than
		// generated R constants, so renaming a resource means changing these strings.
		View view = inflater.inflate(ResourceUtil.getLayoutId(this, "activity_promoter"), null);

        String deviceId = DeviceInfoUtil.getDeviceId(PromoterActivity.this);
        Log.i(LOG_TAG, "deviceId=" + deviceId);

		// These extras are set by Entrance.DoPromoter; any that are missing leave the field null,
		// and null is then sent as the request parameter.
		userId = this.getIntent().getStringExtra("uId");
		Log.d(LOG_TAG, "uid=" + userId);

		appId = this.getIntent().getStringExtra("appId");
		Log.d(LOG_TAG, "appId=" + appId);

		serverId = this.getIntent().getStringExtra("serverId");
		Log.d(LOG_TAG, "serverId=" + serverId);

		roleId = this.getIntent().getStringExtra("ruleId");
		Log.d(LOG_TAG, "ruleId=" + roleId);

		leftImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "left_imge"));
		rightTopImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "right_top"));
		rightDownImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "right_down"));

		promoterLinkButton = (Button) view.findViewById(ResourceUtil.getViewId(this, "promoter_linked"));
		promoterLinkButton.setOnClickListener(this);
		closeImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "close_image"));
		closeImage.setOnClickListener(this);

		progressContainer = (LinearLayout) view.findViewById(ResourceUtil.getViewId(this, "progress_instructions"));
		// Clearing the container leaves it empty for the reward markers that UiHandler adds after
		// the page info arrives.
		progressContainer.removeAllViews();
		progressBar = (ProgressBar) view.findViewById(ResourceUtil.getViewId(this, "prgress_bar"));

		rewardButton = (Button) view.findViewById(ResourceUtil.getViewId(this, "reward"));
		rewardButton.setOnClickListener(this);

		middleImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "middle_instructions"));

		expandCodeInput = (EditText) view.findViewById(ResourceUtil.getViewId(this, "edittext"));

		confirmButton = (Button) view.findViewById(ResourceUtil.getViewId(this, "confirm"));
		confirmButton.setOnClickListener(this);

		// The fields above are assigned before the content is set and before any worker thread
		// starts, so the threads and the handler never find them unset.
		setContentView(view);

		// Without a network the page info is never requested, so the images, progress and button
		// states keep their layout defaults.
		if (NetworkUtil.isNetworkAvailable(this)) {
			loadPageInfo();
		} else {
			Toast.makeText(this, "Network anomaly Please check your network settings", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Performs the same view lookups and listener setup as onCreate, starting from the given root
	 * view.
	 */
	private void bindViews(View view) {
		leftImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "left_imge"));
		rightTopImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "right_top"));
		rightDownImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "right_down"));

		promoterLinkButton = (Button) view.findViewById(ResourceUtil.getViewId(this, "promoter_linked"));
		promoterLinkButton.setOnClickListener(this);
		closeImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "close_image"));
		closeImage.setOnClickListener(this);

		progressContainer = (LinearLayout) view.findViewById(ResourceUtil.getViewId(this, "progress_instructions"));
		progressContainer.removeAllViews();
		progressBar = (ProgressBar) view.findViewById(ResourceUtil.getViewId(this, "prgress_bar"));

		rewardButton = (Button) view.findViewById(ResourceUtil.getViewId(this, "reward"));
		rewardButton.setOnClickListener(this);

		middleImage = (ImageView) view.findViewById(ResourceUtil.getViewId(this, "middle_instructions"));

		expandCodeInput = (EditText) view.findViewById(ResourceUtil.getViewId(this, "edittext"));

		confirmButton = (Button) view.findViewById(ResourceUtil.getViewId(this, "confirm"));
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name on every click and compared with the clicked view's id.
		if (id == ResourceUtil.getViewId(this, "close_image")) // 返回键
		{
			finish();
		}

		else if (id == ResourceUtil.getViewId(this, "reward")) // 领取奖励按钮
		{
			expandReward();
		} else if (id == ResourceUtil.getViewId(this, "promoter_linked")) // 扩散链接按钮
		{
			becomeExpand();
		} else if (id == ResourceUtil.getViewId(this, "confirm")) {
			// When expandState is 2, any other value falls through and the click does nothing.
			if (this.expandState == 0) {
				expandUser();
			} else if (this.expandState == 1) {
				toExpandReward();
			}
		}
	}

	/**
	 * Each helper starts a new thread on every call, and the thread posts its result to
	 * messageHandler.
	 */
	private void loadPageInfo() {
		new PageInfoThread(this).start();
	}

	private void becomeExpand() {
		new BecomeExpandThread(this).start();
	}

	private void expandReward() {
		new ExpandRewardThread(this).start();
	}

	private void toExpandReward() {
		new ToExpandRewardThread(this).start();
	}

	private void expandUser() {
		new ExpandUserThread(this).start();
	}

	/**
	 * Called from UiHandler case 1002 on the main thread with the expand code returned by the
	 * server.
	 */
	void showShareDialog(String shareText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(ResourceUtil.getLayoutId(getApplicationContext(), "share_dialog"), null);

		GridView appsGrid = (GridView) view.findViewById(ResourceUtil.getViewId(this, "app_list"));

		TextView intro = (TextView) view.findViewById(ResourceUtil.getViewId(this, "intro"));
		intro.setText(shareText);

		// The grid shows the apps found by ShareAppHolder; tapping one shares shareText through
		// ShareItemClickListener.
		List<ShareAppInfo> shareApps = ShareAppHolder.loadShareApps(getApplicationContext());
		ShareAppAdapter shareAppAdapter = new ShareAppAdapter(this, shareApps);
		appsGrid.setAdapter(shareAppAdapter);
		appsGrid.setOnItemClickListener(new ShareItemClickListener(this, shareText, shareAppAdapter));
		builder.setView(view).setTitle(ResourceUtil.getString(getApplicationContext(), "share_title"));
		builder.create().show();

		// The toast appears as soon as the dialog opens, before any app is picked.
		Toast.makeText(this, ResourceUtil.getString(getApplicationContext(), "copy_tip"), Toast.LENGTH_LONG).show();

	}
}
