/*
 * Shows a splash screen and then opens one of three screens: the guide on first launch, login when
 * no user is logged in, or home otherwise. Navigation waits 3000 ms through a Handler; on Android
 * M and above that wait starts only once the permission check reports back. The skip button jumps
 * straight to the navigation step. On destroy, the pending runnable and message are removed.
 */
package com.prinevik.jebule;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.prinevik.jebule.utility.LoginManagerUtils;
import com.prinevik.jebule.utility.PermissionsUtil;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;
import com.prinevik.jebule.utility.StatusBarUtils;

public class SplashActivity extends FragmentActivity {

    private RelativeLayout mRlSkip;             //跳过

    private String TAG = "SplashActivity";

    private final int SPLASH_WAIT_TIME = 3000;      //启动动画停留时间

    private final int MSG_TYPE_STARTUP = 0;

    private boolean isAllowLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸状态栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.transparent);

        setContentView(R.layout.activity_splash);

        // The callback starts the wait whether permissions are granted or refused, so a refusal
        // never blocks startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            startNextActivity();
        }

        setUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are cleared because the wait has two stages: the runnable may still be pending, or
        // it may already have queued the startup message.
        mSplashHandler.removeCallbacks(mRun);
        mSplashHandler.removeMessages(MSG_TYPE_STARTUP);
    }

    /**
     * UI初始化
     */
    private void setUI() {

        mRlSkip = (RelativeLayout) findViewById(R.id.rlSkip);

        mRlSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling the timed runnable first stops the delay from starting the next
                // screen a second time after the skip.
                mSplashHandler.removeCallbacks(mRun);
                startupMsgHandle();
            }
        });

    }

    /**
     * Routes the timed navigation through the handler's startup message, not by calling the
     * navigation directly.
     */
    private Runnable mRun = new Runnable() {
        @Override
        public void run() {
            mSplashHandler.sendEmptyMessage(MSG_TYPE_STARTUP);
        }
    };

    /**
     * 启动下一页
     */
    private void startNextActivity() {

        // Clearing any earlier post first means a repeated call restarts the 3000 ms wait instead
        // of queuing two launches.
        mSplashHandler.removeCallbacks(mRun);
        mSplashHandler.postDelayed(mRun, SPLASH_WAIT_TIME);
    }

    /**
     * 启动消息事件处理
     */
    private void startupMsgHandle() {

        Intent intent = null;

        // The first-launch check comes first, so a first start shows the guide even when a login
        // is already stored.
        if (isFirstLoad()) {
            intent = new Intent(this, GuideActivity.class);
        } else if (!LoginManagerUtils.isLogin(this)) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        startActivity(intent);
        // Finishing removes the splash, so pressing back from the next screen does not return
        // here.
        finish();
    }

    private Handler mSplashHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_STARTUP:
                    startupMsgHandle();
                    break;
            }
        }
    };

    private void checkPermission() {
        PermissionsUtil.CheckPerssion(this, new PermissionsUtil.IperssionCallBack() {
            @Override
            public void isSuccess() {
                startNextActivity();
            }

            @Override
            public void isFalure() {
                startNextActivity();
            }
        });
    }

    private boolean isFirstLoad() {

        boolean isFirst = SPWristbandConfigInfo.getFirstSplashStartFlag(this);

        Log.d(TAG, "isFirst = " + isFirst);

        return isFirst;
    }

}
