/*
 * Shows the string from the launching Intent's "content" extra as plain text, making the text view
 * visible and hiding the web view.
 */
package com.prinevik.jebule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinevik.jebule.utility.StatusBarUtils;

public class WebActivity extends FragmentActivity {

    private String mContent;

    private TextView mTvContent;

    private WebView mWvWeb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸状态栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);

        setContentView(R.layout.activity_web);

        // Must run before the content is set, since it looks up the two views used below.
        setUI();

        // The launching Intent has to carry an extras bundle holding a "content" string.
        mContent = getIntent().getExtras().getString("content");

        mTvContent.setText(mContent);
        mTvContent.setVisibility(View.VISIBLE);
        mWvWeb.setVisibility(View.GONE);


    }

    /**
     * UI初始化
     */
    private void setUI() {
        mWvWeb = (WebView) findViewById(R.id.wvWeb);
        mTvContent = (TextView) findViewById(R.id.tvContent);
    }
}
