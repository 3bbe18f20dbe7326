/*
 * Backs a list with one text row per string in netList. Each row inflates the layout named by name
 * from the external resource package and writes its string into that layout's item_tv view.
 */
package com.valnoza.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnoza.sdk.core.ReflectResource;

public class ListItemAdapter extends BaseAdapter {
	private Context context;
	String[] netList = null;
	String name;
	private LayoutInflater mInflater;
	ReflectResource reflectResource;
	public ListItemAdapter(Context context, String name, String netList[],ReflectResource reflectResource) {
		this.name = name;
		this.context = context;
		this.netList = netList;
		mInflater = LayoutInflater.from(context);
		this.reflectResource=reflectResource;
	}
	public int getCount() {
		// netList must be non-null; its length is the row count.
		return this.netList.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is overwritten, so recycled rows
		// are never reused.
		convertView = reflectResource.getResApkLayoutView(context,
				name);
		TextView tv = (TextView) reflectResource.getResApkWidgetView(convertView, "item_tv");
		tv.setText(netList[position]);
		return convertView;
	}
	
}
