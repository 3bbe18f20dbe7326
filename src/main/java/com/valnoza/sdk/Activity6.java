/*
 * Shows an untitled, translucent screen built from the "activity1" layout in the separate resource
 * APK and puts the "al3" drawable on its image. Resources are looked up by name through
 * ReflectResource bound to "com.valnoza.libs".
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

public class Activity6 extends Activity {
    private ImageView al2;
    private ReflectResource resR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Feature and theme come before setContentView, which would otherwise make the feature
        // request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Translucent);
        Resources res = GetOtherApkRes.getResources(this, DataManager.ResAPK);
        resR = new ReflectResource(res, "com.valnoza.libs");
        View view = resR.getResApkLayoutView(this, "activity1");
        super.onCreate(savedInstanceState);
        setContentView(view);
        // init assigns al2, so it must run before the listener is attached.
        init(view);
        al2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void init(View view) {
        al2 = (ImageView) resR.getResApkWidgetView(view, "al1");
        al2.setBackgroundDrawable(resR.getResApkDrawable("al3"));
    }

}
