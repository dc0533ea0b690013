/*
 * Shows the sign-in landing page and opens CallLoginActivity when the phone sign-in entry is
 * tapped.
 */
package com.prinevik.jebule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.prinevik.jebule.utility.StatusBarUtils;

/**
 * Sign-in landing: leads to phone sign-in.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_login);
        findViewById(R.id.tvPhoneLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so it stays beneath phone sign-in.
                startActivity(new Intent(LoginActivity.this, CallLoginActivity.class));
            }
        });
    }
}
