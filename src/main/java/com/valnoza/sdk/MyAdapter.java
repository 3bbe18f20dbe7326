/*
 * Feeds a list of cards. Each row is inflated from the layout named by name in the external
 * resource package and shows three things: the card's icon, looked up by the card's id, the card's
 * name, and a right arrow. The row background changes drawable while pressed. Inflated rows keep a
 * ViewHolder in their tag so the child lookups run only once per row.
 */
package com.valnoza.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.entities.Card;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Card> cardList = new ArrayList<Card>();
	private String name = "";
	private LayoutInflater mInflater;
	private ReflectResource reflectResource;
	public MyAdapter(Context context, String name, ArrayList<Card> cardList,ReflectResource reflectResource) {
		this.name = name;
		this.context = context;
		this.cardList = cardList;
		mInflater = LayoutInflater.from(context);
		this.reflectResource=reflectResource;
	}
	public int getCount() {
		return this.cardList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Only newly inflated rows look up their three child views. A recycled row brings its
		// ViewHolder back through getTag.
		if (convertView == null) {
			convertView = reflectResource.getResApkLayoutView(context,
					name);
			mHolder = new ViewHolder();
			mHolder.iv = (ImageView) reflectResource.getResApkWidgetView(convertView, "home_grid_item_iv");
			mHolder.tv = (TextView) reflectResource.getResApkWidgetView(convertView, "home_grid_item_tv");
			mHolder.imgRight=(ImageView) reflectResource.getResApkWidgetView(convertView, "imgRight");
			convertView.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		// The card's id is used as the drawable name in the external package, so each card id
		// needs a matching drawable there.
		mHolder.iv.setImageDrawable(reflectResource.getResApkDrawable(cardList.get(position).getId()));
		mHolder.tv.setText(cardList.get(position).getName());
		mHolder.imgRight.setImageDrawable(reflectResource.getResApkDrawable("listview_item_right"));
		// Each bind builds a new background drawable, so no two rows share one StateListDrawable
		// instance.
		convertView.setBackgroundDrawable(generateDrawable());
		return convertView;
	}
	
	private Drawable generateDrawable() {  
        StateListDrawable drawable = new StateListDrawable();  
        // The negated state_pressed entry matches any unpressed state and the second entry matches
        // pressed, so exactly one of them applies at a time.
        drawable.addState(new int[]{- android.R.attr.state_pressed}, reflectResource.getResApkDrawable("valnoza_item_click_normal"));//未按下
        drawable.addState(new int[]{android.R.attr.state_pressed}, reflectResource.getResApkDrawable("valnoza_item_click_pressed"));//按下
        return drawable;  
    }  

	private int getID(String elementName, String tagFlag) {
		return context.getResources().getIdentifier(elementName, tagFlag, context.getPackageName());
	}

	/**
	 * Caches the icon, name and arrow views of one row, stored as the row's tag.
	 */
	public static class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView imgRight;
	}

 
}
