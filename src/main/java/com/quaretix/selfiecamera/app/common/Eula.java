/*
 * Shows either the end-user license or the privacy policy, chosen by the boolean "isPrivacy"
 * intent extra. It sets a matching title string and loads the matching bundled HTML asset into a
 * WebView. On Lollipop and later it also tints the status bar from the app color resource.
 */
package com.quaretix.selfiecamera.app.common;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.ColorUtils;
import com.quaretix.selfiecamera.R;

public class Eula extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.bh);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.r7).setVisibility(View.GONE);

        applyStatusBarColor();

        // Defaults to the license page when the activity is started with no intent or without the
        // extra.
        boolean bPrivacy = false;
        if (getIntent() != null) {
            bPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
        }

        TextView tView = (TextView) findViewById(R.id.r6);
        tView.setText(bPrivacy ? R.string.h1 : R.string.gq);

        // The c3 view acts as an on-screen back control and goes through the same back handling as
        // the hardware key.
        findViewById(R.id.c3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView wv = (WebView) findViewById(R.id.gf);
        wv.getSettings().setDisplayZoomControls(false);
        try {
            wv.loadUrl(bPrivacy ? "file:///android_asset/privacy.html"
                    : "file:///android_asset/eula.html");
        } catch (Exception e) {
        }
    }

    private void applyStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getPrimaryColor()));
        }
    }

    private int getPrimaryColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.e6);
    }

    @Override
    protected String getPageName() {
        return "EulaOrPrivacy";
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }
}
