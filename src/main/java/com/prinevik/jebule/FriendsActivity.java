/*
 * Lists the friends stored in the local database and sends the user either to a friend's health
 * data or to ways of adding friends. Each resume rebuilds the FriendAdapter from GlobalGreenDAO
 * and rebinds the ListView, and a tap opens FriendHealthActivity with the Friend under "user". The
 * add button's popup either opens AddFriendsActivity or starts a QR scan. Scanned text goes to
 * WebActivity, unless it carries the "jebule-user:" prefix, in which case it starts a Bmob lookup
 * of that user. The lookup callback reports through mHandle messages 0, 1 and 2, which close the
 * loading dialog and then open CardActivity or show a toast.
 */
package com.prinevik.jebule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.greendao.FriendData;
import com.prinevik.jebule.utility.Friend;
import com.prinevik.jebule.utility.FriendAdapter;
import com.prinevik.jebule.utility.GlobalGreenDAO;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.List;

public class FriendsActivity extends FragmentActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private LinearLayout mLlBack;
    private LinearLayout mLlAdd;
    private TextView mTvTitle;
    private String TAG = FriendsActivity.class.getSimpleName();
    private ListView mListView;

    /**
     * Rebuilt from the database on every resume by initData; the list view reads from it.
     */
    private FriendAdapter mAdapter;
    private GlobalGreenDAO mGlobalGreenDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
        setContentView(R.layout.activity_friends);
        mGlobalGreenDao = GlobalGreenDAO.getInstance();
        mAdapter = new FriendAdapter(this);
        setUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes to the stored friends made while another screen was
        // open appear on return.
        initData();
        initView();
    }

    private void setUI() {
        mLlBack = (LinearLayout) findViewById(R.id.llBack);
        mLlAdd = (LinearLayout) findViewById(R.id.llAdd);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);

        mLlBack.setOnClickListener(this);
        mLlAdd.setOnClickListener(this);
        mFriendTitleFormat = getResources().getString(R.string.friend_title);
        // Starts with a count of zero; initData replaces it with the real count on resume.
        mTvTitle.setText(String.format(mFriendTitleFormat, 0));
    }

    @Override
    public void onClick (View v) {
        int id = v.getId();
        switch (id) {
            case R.id.llBack:
                finish();
                break;
            case R.id.llAdd:
                // The popup is anchored to the tapped add button.
                PopupMenu popup = new PopupMenu(this,v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_add, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_friends: {
                Log.d(TAG, "onMenuItemClick = add_friends");
                Intent intent = new Intent(this, AddFriendsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.scan: {
                Log.d(TAG, "onMenuItemClick = scan");
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 0; onActivityResult acts on the result code only.
                startActivityForResult(intent, 0);
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode);
        Log.d(TAG, "resultCode = " + resultCode);
        // Cancelled scans return without doing anything.
        if (resultCode == RESULT_OK) {
            String result = data.getExtras().getString("result");
            Log.d(TAG, "result = " + result);
            // Scanned text without the user prefix is handed to WebActivity under "content".
            if (!result.startsWith("jebule-user:"))
            {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("content", result);
                startActivity(intent);
            } else {
                // Example: "jebule-user:abc123" yields the object id "abc123".
                String userid = result.substring("jebule-user:".length() , result.length());


                // The dialog stays until a mHandle message or the 30-second timeout closes it.
                showProgressBar(R.string.find_friend);
                BmobQuery<MyUser> query = new BmobQuery<>();
                query.addWhereEqualTo("objectId", userid);
                query.findObjects(new FindListener<MyUser>() {

                    @Override
                    public void done(List<MyUser> object, BmobException e) {
                        if (e == null) {
                            Log.d(TAG,"查询用户成功:"+object.size());
                            // Only exactly one match counts as found; zero or several matches send
                            // message 2.
                            if(object.size() !=1){
                                mHandle.sendMessage(mHandle.obtainMessage(2));
                                Log.d(TAG,"没有这个用户");
                            } else {
                                // mUser is set before message 0 is sent, so handleMessage can pass
                                // it to CardActivity.
                                mUser = object.get(0);
                                String objectid = object.get(0).getObjectId();
                                String username = object.get(0).getUsername();
                                String phone = object.get(0).getMobilePhoneNumber();
                                object.get(0).getImage();
                                Log.d(TAG,"objectid = "+objectid+", username = "+username+", phone = "+phone);
                                mHandle.sendMessage(mHandle.obtainMessage(0));
                            }
                        }else {
                            Log.d(TAG,"更新用户信息失败:"+e.getMessage());
                            // A query error sends message 1.
                            mHandle.sendMessage(mHandle.obtainMessage(1));
                        }
                    }
                });
            }
        }
    }
    private MyUser mUser;
    /**
     * Message codes are 0 for user found, 1 for query failed and 2 for no such user; each closes
     * the loading dialog first.
     */
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                cancelProgressBar();
                Intent intent = new Intent(FriendsActivity.this, CardActivity.class);
                intent.putExtra("myuser", mUser);
                startActivity(intent);
            } else if (msg.what == 1) {
                cancelProgressBar();
                Toast.makeText(FriendsActivity.this, R.string.friend_find_fail, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                cancelProgressBar();
                Toast.makeText(FriendsActivity.this, R.string.friend_no_exist, Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void initView() {


        // Lookup and adapter binding repeat on every resume, so the list is redrawn with the
        // rebuilt adapter contents.
        mListView = (ListView)findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Friend objects, so the item at the tapped position is cast
                // back.
                Friend friend = (Friend) mAdapter.getItem(position);
                friend.toString();
                Intent intent = new Intent(FriendsActivity.this, FriendHealthActivity.class);
                // FriendHealthActivity reads this extra under the same "user" key and uses its
                // object id for syncing.
                intent.putExtra("user", friend);
                startActivity(intent);
            }
        });
    }
    /**
     * Format string with a count placeholder, loaded in setUI, which onCreate runs before the
     * first initData.
     */
    String mFriendTitleFormat;
    private void initData() {

        // Clearing first keeps repeated resumes from adding the same friends twice.
        mAdapter.clear();

        List<FriendData> array = mGlobalGreenDao.loadAllFriendData();
        // A null result is shown as zero friends.
        mTvTitle.setText(String.format(mFriendTitleFormat, array == null ? 0 : array.size()));
        if (array != null && !array.isEmpty()) {
            Friend friend;
            for (int i = 0; i < array.size(); i ++) {
                friend = new Friend();
                friend.setName(array.get(i).getName());
                // The stored head value becomes the icon URL.
                friend.setIconUrl(array.get(i).getHead());
                friend.setObjectid(array.get(i).getObjectid());
                mAdapter.addFriend(friend);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////    Progress Bar    // ///////////////////////
    /////////////////////////////////////////////////////////////////////
    Handler mProgressBarSuperHandler = new Handler();
    /**
     * Runs 30 seconds after showProgressBar if no handler message closed the dialog first, showing
     * a timeout toast.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(FriendsActivity.this, R.string.progress_bar_timeout, Toast.LENGTH_SHORT).show();
            cancelProgressBar();
        }
    };

    private LoadingDialog mLoadingDialog = null;

    // 显示
    private void showProgressBar(int tips) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(tips);
        mLoadingDialog.setCancelable(false);

        // 30000 milliseconds is 30 seconds.
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    // 显示
    private void showProgressBar(String tips) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(tips);
        mLoadingDialog.setCancelable(false);

        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    // 隐藏
    private void cancelProgressBar() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                // Cancels only if the dialog is still on screen; the reference is dropped either
                // way and the pending timeout is always removed.
                mLoadingDialog.cancel();
            }
            mLoadingDialog = null;
        }
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }
}
