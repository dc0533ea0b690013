/*
 * Lets the user look up another user by the exact objectId typed into the text field, using a Bmob
 * query. On success it opens CardActivity with the found MyUser. The query callback does not touch
 * the UI directly. It posts code 0 (exactly one match), 1 (query error) or 2 (zero or several
 * matches) to mHandle, which closes the loading dialog and shows the result. A 30-second timeout
 * runnable also closes the dialog. cancelProgressBar both dismisses the dialog and removes that
 * runnable, so whichever of the result or the timeout arrives first ends the wait.
 */
package com.prinevik.jebule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.StatusBarUtils;

import java.util.List;

public class AddFriendsActivity extends FragmentActivity implements View.OnClickListener {
    private EditText mEtObjectId= null;
    private ImageView mIvClear = null;
    private TextView mTvAdd = null;
    private LinearLayout mLlBack = null;
    private String TAG = "AddFriendsActivity";
    /**
     * Written in the query callback just before code 0 is posted, then read by mHandle when it
     * starts CardActivity.
     */
    private MyUser mUser = null;

    // 进度条
    Handler mProgressBarSuperHandler = new Handler();
    /**
     * Runs only if cancelProgressBar has not removed it within 30 seconds. A query result arriving
     * after this still posts its message and is handled normally, since cancelProgressBar
     * tolerates a null dialog.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            // 提示进度条超时了。
            Toast.makeText(AddFriendsActivity.this, R.string.progress_bar_timeout, Toast.LENGTH_SHORT).show();
            cancelProgressBar();
        }
    };
    private LoadingDialog mLoadingDialog = null;

    /**
     * Each branch first closes the dialog and removes the timeout. Other codes are ignored.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                cancelProgressBar();
                // The looked-up user travels to CardActivity under the extra key "myuser".
                Intent intent = new Intent(AddFriendsActivity.this, CardActivity.class);
                intent.putExtra("myuser", mUser);
                startActivity(intent);
            } else if (msg.what == 1) {
                cancelProgressBar();
                Toast.makeText(AddFriendsActivity.this, R.string.friend_find_fail, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                cancelProgressBar();
                Toast.makeText(AddFriendsActivity.this, R.string.friend_no_exist, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_addfriends);
        setUI();
    }

    /**
     * The views and listeners must be bound here before any click or text change can reach onClick
     * or the watcher.
     */
    private void setUI() {
        mIvClear = (ImageView)findViewById(R.id.ivClearAddFriend);
        mIvClear.setOnClickListener(this);
        mTvAdd = (TextView)findViewById(R.id.tvAddFriend);
        mTvAdd.setOnClickListener(this);
        mLlBack = (LinearLayout)findViewById(R.id.llBack);
        mLlBack.setOnClickListener(this);
        mEtObjectId = (EditText)findViewById(R.id.etAddFriend);
        mEtObjectId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means text made only of spaces keeps the clear button hidden.
                String num = s.toString().trim();
                if (num == null || num.length() == 0) {
                    mIvClear.setVisibility(View.INVISIBLE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.llBack:
                finish();
                break;
            case R.id.ivClearAddFriend:
                // Clearing the text also fires afterTextChanged, which hides the icon too.
                mEtObjectId.setText("");
                mIvClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.tvAddFriend:
                search();
                break;
        }
    }

    /**
     * Empty or blank input only shows a toast; no dialog is opened and no query is sent.
     */
    private void search() {
        String userid = mEtObjectId.getText().toString().trim();
        if (TextUtils.isEmpty(userid)) {
            Toast.makeText(AddFriendsActivity.this, R.string.mine_feedback_content, Toast.LENGTH_SHORT).show();
        } else {
            showProgressBar(R.string.find_friend);
            BmobQuery<MyUser> query = new BmobQuery<>();
            // An equality filter on objectId, so partial or differently cased ids find nothing and
            // lead to code 2.
            query.addWhereEqualTo("objectId",userid);
            query.findObjects(new FindListener<MyUser>() {
                @Override
                public void done(List<MyUser> object, BmobException e) {
                    if (e==null) {
                        Log.d(TAG, "查询用户成功:" + object.size());
                        // Both zero and more than one result are reported as "no such friend".
                        if (object.size() != 1) {
                            mHandle.sendMessage(mHandle.obtainMessage(2));
                            Log.d(TAG, "没有这个用户");
                        } else {
                            // mUser must be set before posting code 0, because the handler reads
                            // it to build the Intent.
                            mUser = object.get(0);
                            String objectid = object.get(0).getObjectId();
                            String username = object.get(0).getUsername();
                            String phone = object.get(0).getMobilePhoneNumber();
                            object.get(0).getImage();
                            Log.d(TAG, "objectid = " + objectid + ", username = " + username + ", phone = " + phone);
                            mHandle.sendMessage(mHandle.obtainMessage(0));
                        }
                    } else {
                        Log.d(TAG, "更新用户信息失败:" + e.getMessage());
                        mHandle.sendMessage(mHandle.obtainMessage(1));
                    }
                }
            });
        }
    }

    /**
     * A new dialog is built on every call and cannot be cancelled by the user, so only a result or
     * the 30-second timeout closes it.
     */
    private void showProgressBar(int message) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(message);
        mLoadingDialog.setCancelable(false);
        // 如果30秒钟都没有完成，我们认为就是网络问题。
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    /**
     * Identical to the int overload except that it takes the message as a String.
     */
    private void showProgressBar(String message) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(message);
        mLoadingDialog.setCancelable(false);
        // 如果30秒钟都没有完成，我们认为就是网络问题。
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    /**
     * Can be called repeatedly or with no dialog open: the null check and removeCallbacks then do
     * nothing.
     */
    private void cancelProgressBar() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.cancel();
            }
            mLoadingDialog = null;
        }
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }
}
