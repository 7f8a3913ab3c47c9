/*
 * Base for background network calls that can show a loading dialog while they run and close it
 * when they finish. Subclasses supply doInBackground. executeIfNetOk checks connectivity, shows a
 * short toast when offline, and otherwise runs the task on one pool shared by all tasks.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class NetworkTask<Result> extends AsyncTask<Void, Void, Result> {

	/**
	 * Ten fixed threads shared by every NetworkTask, so at most ten of them do background work at
	 * once.
	 */
	public static ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(10);

	ProgressDialog dialog = null;

	private Context context;
	
	private boolean showProgress = true;

	public NetworkTask(Context context) {
		this(context, true);
	}
	
	public NetworkTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPostExecute(Result result) {
		// Only this method closes the dialog, so subclasses that override onPostExecute must call
		// it through super.
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if(showProgress) {
			dialog = ProgressDialog.show(context, "",
					ResourceUtil.getString(context, "loading"));
		}
		super.onPreExecute();
	}

    private boolean checkNet(){
        boolean netOk = DeviceUtils.isNetworkAvailable(context);
        if(!netOk){
            Toast.makeText(context, ResourceUtil.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
        }

        return netOk;
    }
	
	/**
	 * 推荐使用该方法简单代替 executor方法
	 * 并添加了网络判断等内容
	 */
	public void executeIfNetOk(){
		if (checkNet()) {
			executeOnExecutor(threadPool);
		}
	}
	
	public void executeOnExecutor(Executor executor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(executor);
		} else {
			// Before Honeycomb the executor argument is ignored and the default execute() is used
			// instead.
			execute();
		}
	}
	

}
