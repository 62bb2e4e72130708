/*
 * A settings screen whose two rows both open the Eula activity, with isPrivacy true for the
 * privacy row. The toolbar's navigation button and the Back key both go through back(). back()
 * first reopens MainActivity with a custom transition when the screen was opened with
 * activity_from 1, then finishes.
 */
package com.quaretix.selfiecamera.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.quaretix.common.base.BaseActivity;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.common.Eula;
import com.quaretix.selfiecamera.app.main.MainActivity;

/**
 * Settings: the EULA and the privacy page. Opened from the home screen with "activity_from" 1,
 * which finishes itself, so leaving goes back to a new home screen.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate. It is 0 when the extra is missing, and then leaving only finishes.
     */
    private int activityFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activityFrom = getIntent().getIntExtra("activity_from", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.settings_eula).setOnClickListener(this);
        findViewById(R.id.settings_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both rows and the view id picks the page, so any other view wired to
        // it would open the EULA.
        Intent intent = new Intent(this, Eula.class);
        intent.putExtra("isPrivacy", v.getId() == R.id.settings_privacy);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it goes through back() instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (activityFrom == 1) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.s, R.anim.x);
        }
        finish();
    }
}
