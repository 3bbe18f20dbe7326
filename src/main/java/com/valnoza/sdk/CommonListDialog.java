/*
 * Shows a list of strings in a dialog and reports the tapped position to an optional listener
 * before closing itself. The layout and the row view both come from the resource package through
 * ReflectResource, and ListItemAdapter fills the rows from the current items array.
 */
package com.valnoza.sdk;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.GetResource;

/**
 * 选择列表对话框，点击一项后回调其位置并关闭
 */
public class CommonListDialog extends DialogFragment {

	private String[] items;
	private OnIntemCheck listener;

	public interface OnIntemCheck {
		void onItem(int position);
	}

	public CommonListDialog(String[] items) {
		this.items = items;
	}

	public void setOnItemCheckListener(OnIntemCheck listener) {
		this.listener = listener;
	}

	/**
	 * Swaps the array only; a list that is already built keeps its adapter until onCreateView runs
	 * again.
	 */
	public void replace(String[] items) {
		this.items = items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ReflectResource resR = GetResource.initResource(getActivity());
		View view = resR.getResApkLayoutView(getActivity(), "common_list_dialog");
		ListView listView = (ListView) resR.getResApkWidgetView(view, "list_lv");
		listView.setAdapter(new ListItemAdapter(getActivity(), "common_list_item", items, resR));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// With no listener set, a tap still closes the dialog and nothing else happens.
				if (listener != null) {
					listener.onItem(position);
				}
				dismiss();
			}
		});
		return view;
	}
}
