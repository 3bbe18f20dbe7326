/*
 * Builds a Resources object over another APK file so its layouts, strings and images can be looked
 * up by name.
 */
package com.valnoza.sdk.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * 加载另一个APK文件中的资源
 */
public class GetOtherApkRes {

	public static Resources getResources(Context context, String apkPath) {
		try {
			// addAssetPath is called through reflection on a fresh AssetManager; any failure here
			// or in the constructor is rethrown as IllegalStateException naming the path.
			AssetManager assetManager = AssetManager.class.newInstance();
			AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, apkPath);
			Resources res = context.getResources();
			// Reuses the context's display metrics and configuration, so density and locale
			// qualifiers resolve as they do for the host.
			return new Resources(assetManager, res.getDisplayMetrics(), res.getConfiguration());
		} catch (Exception e) {
			throw new IllegalStateException("资源包无法加载:" + apkPath, e);
		}
	}
}
