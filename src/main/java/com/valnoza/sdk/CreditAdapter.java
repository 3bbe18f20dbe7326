/*
 * Adapts a list of Card objects into grid or list cells whose layout, named by the constructor's
 * name argument, is inflated from the resource package; each cell shows one card's name.
 */
package com.valnoza.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;

import java.util.ArrayList;

/**
 * 数字键盘，每个Card一个按键，显示其名称
 */
public class CreditAdapter extends BaseAdapter {
	private Context context;
	private String name;
	private ArrayList<Card> cardList;
	private ReflectResource reflectResource;

	public CreditAdapter(Context context, String name, ArrayList<Card> cardList, ReflectResource reflectResource) {
		this.context = context;
		this.name = name;
		this.cardList = cardList;
		this.reflectResource = reflectResource;
	}

	public int getCount() {
		return cardList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is reused as it is, so the layout must contain a keyboard_tv text
	 * view; an empty list yields no cells because getCount reads the list size.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = reflectResource.getResApkLayoutView(context, name);
		}
		TextView tv = (TextView) reflectResource.getResApkWidgetView(convertView, "keyboard_tv");
		tv.setText(cardList.get(position).getName());
		return convertView;
	}
}
