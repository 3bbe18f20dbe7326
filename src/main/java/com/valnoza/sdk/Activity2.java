/*
 * Shows an untitled, translucent screen built from the "activity1" layout in the separate resource
 * APK, puts the "al2" drawable on its image, and opens Activity6 when the image is tapped. Setup
 * matches Activity1; only the drawable name and the next screen differ.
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

public class Activity2 extends Activity {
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
        init(view);
        al2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Activity6.class);
                startActivity(intent);
            }
        });
    }

    private void init(View view) {
        // The image view keeps the id name "al1" from the shared layout; only the drawable is
        // "al2".
        al2 = (ImageView) resR.getResApkWidgetView(view, "al1");
        al2.setBackgroundDrawable(resR.getResApkDrawable("al2"));
    }
}
