/*
 * Signs a user in by phone number and SMS verification code through Bmob. Tapping the get-code
 * area validates the number, checks the network and asks BmobSMS for a code. On success, a Handler
 * message starts a 60-second countdown that keeps the area disabled until it ends. Tapping login
 * sends the number and code to BmobUser.signOrLoginByMobilePhone; on success it stores the number,
 * starts a profile sync, opens the home screen and closes. Bmob callbacks and the Timer reach the
 * UI through SendMessage and mHandler, and each handled message first dismisses the loading
 * dialog, whose 30-second watchdog shows a timeout toast.
 */
package com.prinevik.jebule;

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

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.prinevik.jebule.bmob.BmobControlManager;
import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.utility.InputStringCheckUtils;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.utility.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CallLoginActivity extends FragmentActivity implements View.OnClickListener {
	private String TAG = "CallLoginActivity";
	private boolean mDebug = true;

	private LinearLayout mLlBack;
	private EditText mEtTelePhoneNumber;
	private ImageView mIvClearPhoneNumber;
	private EditText mEtIdentifyCode;
	private ImageView mIvClearCode;
	private TextView mTvLogin;
	private LinearLayout mLlGetCode;
	private TextView mTvGetCodeAndSec;

	private String mPhoneNum;
	private Toast mToast;

	/**
	 * These private codes and the public MSG_ codes below must all stay distinct, because
	 * handleMessage switches on a single what value.
	 */
	private final int NET_ERROR = 0;
	private final int GET_ERROR = 1;
	private final int GET_CODE_AGAIN = 7;  //Message sent to UI to display "get verification agagin"
	private final int AFTER_SECOND = 8;  //Message sent to UI to display seconds left
	public static final int MSG_GET_CODE = 2; //Code count down happens
	public static final int MSG_REGISTER_NEXT = 3;
	public static final int MSG_USER_REGISTED = 4;
	public static final int MSG_TIMER = 5;
	public static final int MSG_LOGIN = 6;

	/**
	 * Seconds left in the resend countdown. showTime sets it to 60, the Timer thread decrements
	 * it, and the handler reads it when it shows AFTER_SECOND.
	 */
	private int mSendCodeTime = 0;
	/**
	 * The handler is created with the activity on the main thread, so messages sent from Bmob
	 * callbacks or the Timer run their view changes here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(mDebug) {
				Log.i(TAG, "handleMessage, msg.what: " + msg.what);
			}
			// This runs before the switch for every message, so any error, countdown tick or code
			// result also closes an open loading dialog and removes its timeout.
			cancelProgressBar();
			switch (msg.what) {
			case NET_ERROR:
				ToastUtils.getInstance().showToast(R.string.net_error);
				break;
			case GET_ERROR:
				String error = (String) msg.obj;
				// A failure whose exception message is null or empty shows no toast.
				if (!TextUtils.isEmpty(error)) {
					ToastUtils.getInstance().showToast(error);
				}
				break;
			case MSG_GET_CODE:
				// Disabled so a second code cannot be requested until GET_CODE_AGAIN enables it
				// again at the end of the countdown.
				mLlGetCode.setEnabled(false);
				showTime();
				break;
			case MSG_REGISTER_NEXT:
				break;
			case MSG_USER_REGISTED:
				ToastUtils.getInstance().showToast(R.string.register_user_exist);
				break;
			case MSG_LOGIN:
				login();
				break;
			case GET_CODE_AGAIN:
				mTvGetCodeAndSec.setText(R.string.login_get_code);
				mLlGetCode.setEnabled(true);
				break;
			case AFTER_SECOND:
				// The message carries no number; the field is read when the message is handled, so
				// the shown value may already be one lower than when the tick sent it.
				mTvGetCodeAndSec.setText(String.valueOf(mSendCodeTime) + "s");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Watchdog: showProgressBar posts mProgressBarSuperTask 30 seconds ahead and cancelProgressBar
	 * removes it, so the timeout toast appears only if the dialog is still up after 30 seconds.
	 */
	Handler mProgressBarSuperHandler = new Handler();
	Runnable mProgressBarSuperTask = new Runnable() {
		@Override                                                                                             
		public void run() {
			Toast.makeText(CallLoginActivity.this, R.string.progress_bar_timeout, Toast.LENGTH_SHORT).show();
			cancelProgressBar();
		}
	};
	private LoadingDialog mLoadingDialog = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
		setContentView(R.layout.activity_call_login);
		setUI();
	}

	private void setUI() {
		mLlBack = (LinearLayout) findViewById(R.id.llBack);
		mEtTelePhoneNumber = (EditText) findViewById(R.id.etUserName);
		mIvClearPhoneNumber = (ImageView) findViewById(R.id.ivClearLoginUserName);
		mEtIdentifyCode = (EditText) findViewById(R.id.etCode);
		mIvClearCode = (ImageView) findViewById(R.id.ivClearCode);
		mTvLogin = (TextView) findViewById(R.id.tvLogin);
		mLlGetCode = (LinearLayout) findViewById(R.id.llGetCode);
		mTvGetCodeAndSec = (TextView) findViewById(R.id.tvGetCodeAndSecond);

		mLlBack.setOnClickListener(this);
		mIvClearPhoneNumber.setOnClickListener(this);
		mIvClearCode.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
		mLlGetCode.setOnClickListener(this);

		// Shows the clear icon only while the trimmed number is non-empty, so text made only of
		// spaces counts as empty.
		mEtTelePhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String ss = s.toString().trim();
				if (ss == null || ss.length() == 0) {
					mIvClearPhoneNumber.setVisibility(View.GONE);
				} else {
					mIvClearPhoneNumber.setVisibility(View.VISIBLE);
				}
			}
		});

		// On focus the icon comes back only for non-empty text, and losing focus always hides it,
		// so the icon shows only on the focused field.
		mEtTelePhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			   @Override
			   public void onFocusChange(View v, boolean hasFocus) {
				   if (hasFocus) {
					   String username = mEtTelePhoneNumber.getText().toString().trim();
					   if (username != null && !username.isEmpty()) {
						   mIvClearPhoneNumber.setVisibility(View.VISIBLE);
					   }
				   } else {
					   mIvClearPhoneNumber.setVisibility(View.GONE);
				   }
			   }
		});

		mEtIdentifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String ss = s.toString().trim();
				if (ss == null || ss.length() == 0) {
					mIvClearCode.setVisibility(View.GONE);
				} else {
					mIvClearCode.setVisibility(View.VISIBLE);
				}
			}
		});


		mEtIdentifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String username = mEtIdentifyCode.getText().toString().trim();
					if (username != null && !username.isEmpty()) {
						mIvClearCode.setVisibility(View.VISIBLE);
					}
				} else {
					mIvClearCode.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Counts down on a Timer thread that starts at once and ticks each second. Values 60 down to 1
	 * send AFTER_SECOND. The tick that sees 0, about 60 seconds in, cancels the timer and sends
	 * GET_CODE_AGAIN, for 61 ticks in all.
	 */
	private void showTime() {
		mSendCodeTime = 60;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (mSendCodeTime <= 0) {
					timer.cancel();
					SendMessage(GET_CODE_AGAIN, null, -1, -1);
				} else {
					SendMessage(AFTER_SECOND, null, -1, -1);
				}
				// Decremented after the check, so the final tick leaves the field at -1 with the
				// timer already cancelled.
				mSendCodeTime--;
			}
		}, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llBack:
			finish();
			break;
		case R.id.ivClearLoginUserName:
			mEtTelePhoneNumber.setText("");
			mIvClearPhoneNumber.setVisibility(View.GONE);
			break;
		case R.id.ivClearCode:
			mEtIdentifyCode.setText("");
			mIvClearCode.setVisibility(View.GONE);
			break;
		case R.id.llGetCode:
			getIdentifyCode();
			break;
		case R.id.tvLogin:
			login();
			break;
		default:
			break;
		}
	}

	private void getIdentifyCode() {
		// Kept in the field so login uses the number the code was sent to, even if the text is
		// edited afterwards.
		mPhoneNum = mEtTelePhoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(mPhoneNum)) {
			showToast(R.string.login_user_name_should_not_null);
			return;
		}

		if (!InputStringCheckUtils.isMobileNO(mPhoneNum)) {
			showToast(R.string.user_name_should_format);
		} else { 
			// Without a connection nothing is requested, and the handler shows the network error
			// toast.
			boolean isNetConnected = BmobControlManager.getInstance().isNetworkConnected();
			if (!isNetConnected) {
				SendMessage(NET_ERROR, null, -1, -1);
				return;
			}
			showProgressBar(R.string.progress_send_code);
			// The results are passed back through SendMessage instead of touching views directly
			// in this callback.
			BmobSMS.requestSMSCode(mPhoneNum,"sad",new QueryListener<Integer>() {

				@Override
				public void done(Integer smsId, BmobException ex) {
					if(ex==null){//验证码发送成功
						Log.i("smile", "短信id：" + smsId);//用于查询本次短信发送详情
						cancelProgressBar();
						// MSG_GET_CODE makes the handler disable the get-code area and start
						// showTime.
						SendMessage(MSG_GET_CODE, null, 0, 0);
					} else {
						Log.e("smile", "短信验证码请求失败");
						ex.printStackTrace();
						cancelProgressBar();
						SendMessage(GET_ERROR, ex.getMessage(), -1, -1);
					}
				}
			});
		}
	}

	/**
	 * Uses the number that getIdentifyCode saved; without one, the number in the field.
	 */
	private void login() {
		if (mPhoneNum == null) {
			mPhoneNum = mEtTelePhoneNumber.getText().toString().trim();
		}
		// An empty code stops here with a toast. The phone number's format is not checked in this
		// method.
		final String verificationCode = mEtIdentifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verificationCode)) {
			showToast(R.string.register_step2_verify_should_not_null);
			return;
		}
		Log.d(TAG, "mPhoneNum : " + mPhoneNum);
		BmobUser.signOrLoginByMobilePhone(mPhoneNum, verificationCode,new LogInListener<MyUser>() {

			@Override
			public void done(MyUser o, BmobException e) {
				if(e==null) {
					Log.i("smile","用户登陆成功");
					// The success steps touch views and start an activity, so they are posted to
					// the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SPWristbandConfigInfo.setName(CallLoginActivity.this, mPhoneNum);
							showProgressBar(R.string.mine_mydevice_syncing_user_profile);
							// The home screen is started and this activity finished right after
							// the sync begins, without waiting for its callback, which only
							// dismisses the dialog.
							BmobControlManager.getInstance().syncUserInfo(new UpdateListener() {
								@Override
								public void done(BmobException e) {
									cancelProgressBar();
								}
							});
							JebuleApplication app = (JebuleApplication) getApplication();
							app.startHomeActivity();
							finish();
						}
					});
				} else {
					Log.e("smile","登录失败");
					// The error goes through the handler, which shows the message only if it is
					// non-empty.
					SendMessage(GET_ERROR, e.getMessage(), -1, -1);
				}
			}
		});
	}

	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queuing another toast.
	 */
	private void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	private void showToast(int message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * Builds a pooled Message. An arg of -1 leaves arg1 or arg2 at the obtained default, and a
	 * null obj is left unset. For example, SendMessage(MSG_GET_CODE, null, 0, 0) sets both args to
	 * 0, while SendMessage(NET_ERROR, null, -1, -1) sets neither.
	 */
	private void SendMessage(int msgType, Object obj, int arg1, int arg2) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = msgType;
			if (arg1 != -1) {
				msg.arg1 = arg1;
			}
			if (arg2 != -1) {
				msg.arg2 = arg2;
			}
			if (obj != null) {
				msg.obj = obj;
			}
			mHandler.sendMessage(msg);
		} else {
			if (mDebug) {
				Log.e(TAG, "handler is null, can't send message");
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog and arms the 30-second timeout; the String overload below does
	 * the same.
	 */
	private void showProgressBar(int message) {
		mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
		mLoadingDialog.show(message);
		mLoadingDialog.setCancelable(false);
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}

	private void showProgressBar(String message) {
		mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
		mLoadingDialog.show(message);
		mLoadingDialog.setCancelable(false);
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}

	/**
	 * Does nothing to the dialog when none is set, but still removes any pending timeout, so the
	 * handler can call it for every message.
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
