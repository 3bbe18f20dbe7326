/*
 * Shows an untitled, translucent screen built from the "activity1" layout in the separate resource
 * APK, puts the "wx1" drawable on its image, and opens Activity4 when the image is tapped.
 * Resources are looked up by name through ReflectResource rather than this app's R class.
 */
package com.valnoza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valnoza.sdk.core.GetOtherApkRes;
import com.valnoza.sdk.core.ReflectResource;
import com.valnoza.sdk.util.DataManager;

public class Activity3 extends Activity {
    private ImageView al1;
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
        init(view);
        al1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Activity4.class);
                startActivity(intent);
            }
        });
    }

    private void init(View view) {
        // The view id is "al1" from the shared layout, while the drawable is "wx1".
        al1 = (ImageView) resR.getResApkWidgetView(view, "al1");
        al1.setBackgroundDrawable(resR.getResApkDrawable("wx1"));
    }
}
