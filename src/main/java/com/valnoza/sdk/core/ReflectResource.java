/*
 * Looks up layouts, views, drawables and strings by name in a given Resources and package, turning
 * each name into an id with getIdentifier.
 */
package com.valnoza.sdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称在资源包中查找布局、控件、图片和文字
 */
public class ReflectResource {

	private Resources res;
	private String packageName;

	public ReflectResource(Resources res, String packageName) {
		this.res = res;
		this.packageName = packageName;
	}

	public View getResApkLayoutView(Context context, String layoutName) {
		// The view is inflated with a null root, so layout parameters on the layout's root element
		// are dropped.
		return LayoutInflater.from(context).inflate(res.getLayout(getID(layoutName, "layout")), null);
	}

	public View getResApkWidgetView(View view, String widgetName) {
		return view.findViewById(getResApkWidgetViewID(widgetName));
	}

	public int getResApkWidgetViewID(String widgetName) {
		return getID(widgetName, "id");
	}

	public Drawable getResApkDrawable(String drawableName) {
		return res.getDrawable(getID(drawableName, "drawable"));
	}

	public String getResApkString(String stringName) {
		return res.getString(getID(stringName, "string"));
	}

	/**
	 * getIdentifier returns 0 when no resource has that name and type; getLayout, getDrawable and
	 * getString then throw Resources.NotFoundException.
	 */
	private int getID(String name, String type) {
		return res.getIdentifier(name, type, packageName);
	}
}
