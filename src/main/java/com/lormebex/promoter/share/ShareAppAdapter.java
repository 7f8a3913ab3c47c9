/*
 * Backs a list of share targets. Each row is inflated from the promoter_share_item layout, found
 * by name, and shows one app's icon and label.
 */
package com.lormebex.promoter.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.promoter.device.ResourceUtil;

import java.util.List;

/**
 * Shows each share app as its icon and label.
 */
public class ShareAppAdapter extends BaseAdapter {
	private final Context context;
	private final List<ShareAppInfo> apps;

	public ShareAppAdapter(Context context, List<ShareAppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	/**
	 * Typed counterpart of getItem, for callers that need the ShareAppInfo, such as its package
	 * and activity names.
	 */
	public ShareAppInfo getApp(int position) {
		return apps.get(position);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they identify an app only while the list stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row when the list offers one and inflates only otherwise. Passing
		// attachToRoot false leaves attaching the row to the list.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "promoter_share_item"), parent, false);
		}
		// Both views are filled on every call, since a reused row may still show an earlier app.
		ShareAppInfo app = apps.get(position);
		((ImageView) view.findViewById(ResourceUtil.getViewId(context, "share_app_icon"))).setImageDrawable(app.icon);
		((TextView) view.findViewById(ResourceUtil.getViewId(context, "share_app_label"))).setText(app.label);
		return view;
	}
}
