/*
 * Builds a ReflectResource over the resource APK at DataManager.ResAPK, using the package name
 * that identifier lookups need.
 */
package com.valnoza.sdk.util;

import android.content.Context;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;

/**
 * 资源包的反射操作对象
 */
public class GetResource {

	public static ReflectResource initResource(Context context) {
		// Each call loads the APK again, and a load failure surfaces as IllegalStateException.
		return new ReflectResource(GetOtherApkRes.getResources(context, DataManager.ResAPK), "com.valnoza.libs");
	}
}
