/*
 * Shows another user's card and lets the viewer store that user as a local friend. The user
 * arrives in the launching Intent as a serializable MyUser under the key "myuser". onCreate binds
 * the views, reads the user and fills in the avatar and nickname. The add button builds a
 * FriendData record and saves it through GlobalGreenDAO unless a matching friend already exists.
 */
package com.prinevik.jebule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.greendao.FriendData;
import com.prinevik.jebule.utility.GlobalGreenDAO;
import com.prinevik.jebule.utility.ImageLoadingUtils;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.view.CircularImageView;

public class CardActivity extends FragmentActivity implements View.OnClickListener {
	private String TAG = "CardActivity";
	
	private LinearLayout mLlBack;
	private CircularImageView mIvHead;
	private TextView mNickName;
	private TextView mTvAdd;
	
	private MyUser mUser;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
		setContentView(R.layout.activity_card);
		setUI();
				
		// Requires extras holding a MyUser under "myuser". initital and the add button both read
		// mUser, so it must be set before either runs.
		mUser = (MyUser)getIntent().getExtras().getSerializable("myuser");
		Log.d(TAG, "tracer xxx> userid = " + mUser.toString());
		initital();
	}

	private void setUI() {
		mLlBack = (LinearLayout) findViewById(R.id.llBack);
		mIvHead = (CircularImageView) findViewById(R.id.ivRoundView);
		mNickName = (TextView) findViewById(R.id.tvNickName);
		mTvAdd = (TextView) findViewById(R.id.tvAddFriend);
		
		mLlBack.setOnClickListener(this);
		mTvAdd.setOnClickListener(this);
	}
	
	private void initital() {
		// Without an image the default head icon is set directly; otherwise the file URL is
		// loaded, with the same icon also passed to the loader.
		if (mUser.getImage() == null) {
			mIvHead.setImageResource(R.mipmap.icon_head);
		} else {
			ImageLoadingUtils.getImage(mIvHead, mUser.getImage().getFileUrl(), R.mipmap.icon_head);
		}
		mNickName.setText(mUser.getNickName());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llBack:
			finish();
			break;
		case R.id.tvAddFriend:
			FriendData data = new FriendData();
			data.setObjectid(mUser.getObjectId());
			data.setName(mUser.getNickName());
			if (mUser.getImage() != null) {
				// The friend's head is stored as a path that ImageLoadingUtils derives from the
				// image URL, not the URL itself. Without an image, the head stays unset.
				String imagePath = ImageLoadingUtils.getUniqueImagePath(mUser.getImage().getFileUrl());
				data.setHead(imagePath);
			}
			// A friend that isExistFriend reports as existing gets a toast and is not saved again.
			if (GlobalGreenDAO.getInstance().isExistFriend(data)) {
				Toast.makeText(this, R.string.friend_exist, Toast.LENGTH_SHORT).show();
				break;
			}
			GlobalGreenDAO.getInstance().saveFriendData(data);
			break;
		default:
			break;
		}	
	}
}
