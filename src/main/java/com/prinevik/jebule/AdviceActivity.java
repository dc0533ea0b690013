/*
 * Feedback screen: the user types text and taps commit to send it through
 * BmobDataSyncManager.syncAdviceDatatoServer. A toast then reports success or a network error.
 * Blank input is rejected locally with a toast, and the back area closes the screen.
 */
package com.prinevik.jebule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;

import com.prinevik.jebule.bmob.BmobDataSyncManager;
import com.prinevik.jebule.utility.StatusBarUtils;

public class AdviceActivity extends FragmentActivity implements View.OnClickListener {
    private String TAG = "AdviceActivity";
    private LinearLayout mLlBack = null;
    private EditText mEtContent = null;
    private TextView mTvCommit = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_advice);
        setUI();
    }

    private void setUI() {
        mLlBack = (LinearLayout)findViewById(R.id.llBack);
        mEtContent = (EditText)findViewById(R.id.etContent);
        mTvCommit = (TextView)findViewById(R.id.tvCommit);
        mLlBack.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvCommit:
                commit();
                break;
        }
    }

    /**
     * Content is trimmed first, so input made only of spaces counts as empty and is never sent.
     */
    private void commit() {
        String content = mEtContent.getText().toString().trim();
        Log.d(TAG, "content is " + content);
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(AdviceActivity.this, R.string.mine_feedback_content, Toast.LENGTH_SHORT).show();
        } else {
            // No progress indicator is shown, and the field is neither cleared nor disabled.
            // Tapping commit again before or after the reply sends the same text again, and the
            // screen stays open after success.
            BmobDataSyncManager.syncAdviceDatatoServer(this, content, new CloudCodeListener() {
                @Override
                public void done(Object object, BmobException e) {
                    if (e == null) {
                        Toast.makeText(AdviceActivity.this,R.string.mine_feedback_toast,Toast.LENGTH_SHORT).show();
                    } else {
                        // Any BmobException is shown to the user as a network error, and its stack
                        // trace goes to the log.
                        Toast.makeText(AdviceActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
