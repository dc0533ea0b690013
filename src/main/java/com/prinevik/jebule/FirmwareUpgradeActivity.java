/*
 * Updates the connected wristband's firmware from a downloaded .bin file. Tapping the upgrade view
 * opens a download dialog, and LoadFileInfo checks the file it returns. If the file is valid,
 * startSync asks the wristband for a data sync and shows a loading dialog with a 30 s timeout. The
 * ACTION_SYNC_DATA_OK broadcast then triggers onUploadClicked, which starts the DFU transfer. The
 * transfer's callbacks are forwarded through mHandle, which drives the progress dialog and, on the
 * final result, leaves this screen.
 */
package com.prinevik.jebule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevik.jebule.utility.ActivityUtils;
import com.prinevik.jebule.utility.FTPManager;
import com.prinevik.jebule.utility.GlobalGatt;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.OtaFtpDialog;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.utility.UpgradeDialog;
import com.prinevik.jebule.utility.WristbandManager;
import com.realsil.android.blehub.dfu.BinInputStream;
import com.realsil.android.blehub.dfu.RealsilDfu;
import com.realsil.android.blehub.dfu.RealsilDfuCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirmwareUpgradeActivity extends FragmentActivity{
	private String TAG = FirmwareUpgradeActivity.class.getSimpleName();
	/**
	 * Gates every debug and error log call in this class, so setting it false silences them all.
	 */
	private boolean D = true;
	
	private LinearLayout mLlBack;
	private TextView mTvUpgrade;
	private TextView mTvCurVersion;
	private TextView mTvLastVersion;
	private FTPManager mFtpManager;
	private WristbandManager mWristbandManager;
	private GlobalGatt mGlobalGatt;
	private SyncDataReceiver mSyncDataReceiver;
	
	private String mFilePath;
	private BinInputStream mBinInputStream;
	private int newFwVersion;
	
	/**
	 * Result codes for other screens; of these, only FIRMWARE_UPGRADE_SUCCESS is sent here, as the
	 * "FirmwareUpgrade" extra to MyDeviceActivity.
	 */
	public static int FIRMWARE_UPGRADE_DEFAULT = 0;
	public static int FIRMWARE_UPGRADE_SUCCESS = 1;
	public static int FIRMWARE_UPGRADE_FAIL = 2;
	
	/**
	 * Message codes for mHandle: 0 to 3 belong to file loading and 4 to 7 to the DFU callback,
	 * whose events are reposted so that dialogs and toasts run in handleMessage.
	 */
	private static final int OTA_GET_TARGET_VERSION_INFO_SUCCESS = 0;
	private static final int OTA_GET_TARGET_VERSION_INFO_FAIL = 1;
	private static final int OTA_GET_FILE_INFO_SUCCESS = 2;
	private static final int OTA_GET_FILE_INFO_FAIL = 3;
	private static final int OTA_CALLBACK_STATE_CHANGE = 4;
	private static final int OTA_CALLBACK_PROCESS_CHANGE = 5;
	private static final int OTA_CALLBACK_SUCCESS = 6;
	private static final int OTA_CALLBACK_ERROR = 7;
	

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(FirmwareUpgradeActivity.this, R.color.app_theme_status_bar);
		setContentView(R.layout.activity_firmware_upgrade);
		
		/** 添加Activity到堆栈 */
		ActivityUtils.getInstance().addActivity(this);
		
		setUI();
		mFtpManager = FTPManager.getInstance();
		mWristbandManager = WristbandManager.getInstance();
		mGlobalGatt = GlobalGatt.getInstance();
		
		// Binds the DFU proxy asynchronously; dfu stays null until cb reports a connected service,
		// and onUploadClicked refuses to start until then.
		RealsilDfu.getDfuProxy(FirmwareUpgradeActivity.this, cb);
		// Registered here, before any sync can be requested, so the sync-OK broadcast that starts
		// the upload is received.
		registerSyncDataBroadcast();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		/** 从堆栈中移除Activity */
		ActivityUtils.getInstance().removeActivity(FirmwareUpgradeActivity.this);
		unregisterSyncDataBroadcast();
		// dfu is non-null only while cb last reported a connected service, so the proxy is closed
		// only in that case.
		if (dfu != null) {
			dfu.close();
		}
		// Dismissing both dialogs also removes the pending 30 s timeout, so it cannot run after
		// the activity is destroyed.
		closeDialog(); 
		cancelProgressBar();
	}
	
	private void setUI(){
		mLlBack = (LinearLayout) findViewById(R.id.llBack);
		mTvCurVersion = (TextView) findViewById(R.id.tvCurVersion);
		mTvLastVersion = (TextView) findViewById(R.id.tvLastVersion);
		mLlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FirmwareUpgradeActivity.this.finish();
			}
		});
		mTvUpgrade = (TextView) findViewById(R.id.tvUpgrade);
		mTvUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports a local path once downloaded; a valid .bin posts
				// OTA_GET_FILE_INFO_SUCCESS, which starts the data sync that comes before the
				// upload.
				OtaFtpDialog mOtaFtpDialog = OtaFtpDialog.createDialog(
						FirmwareUpgradeActivity.this,
						new OtaFtpDialog.OnDownloadListener() {
							@Override
							public void onDownloadSuccess(String filePath) {
								Log.d(TAG, "filePath = " + filePath);
								if (LoadFileInfo(filePath)) {
									mHandle.sendMessage(mHandle
											.obtainMessage(OTA_GET_FILE_INFO_SUCCESS));
								} else {
									Toast.makeText(
											FirmwareUpgradeActivity.this,
											R.string.dfu_file_status_invalid,
											Toast.LENGTH_SHORT).show(); // file
																		// not
																		// confirmed
									mHandle.sendMessage(mHandle
											.obtainMessage(OTA_GET_FILE_INFO_FAIL));
								}
							}
						});
				mOtaFtpDialog.show();
			}
		});
	}
	
	private void init(){
		// A null version leaves the layout's default text in place; the same holds for the cloud
		// version below.
		String cur_version = mWristbandManager.getFirmwareVersionName();
		if(cur_version != null){
			mTvCurVersion.setText(String.format(getResources().getString(R.string.mine_upgrade_current_version), cur_version));
		}
		
		String last_version = mFtpManager.getTag();
		if(last_version != null){
			mTvLastVersion.setText(String.format(getResources().getString(R.string.mine_upgrade_cloud_version), last_version));
		}
	}
	
	/**
	 * Returns true only if the path is non-empty, its extension is bin in any case, and the file
	 * opens and closes without error. For example, "fw.BIN" passes and "fw.zip" fails. The stream
	 * is not kept open; only mFilePath is kept, for dfu.start.
	 */
	public boolean LoadFileInfo(String path) {
		boolean res = false;
		if (TextUtils.isEmpty(path)) {
			if (D)
				Log.e("TAG", "the file path string is null");
		} else {
			// A path with no extension gives a non-matching result here and is rejected like a
			// wrong type.
			String fileType = MimeTypeMap.getFileExtensionFromUrl(path);
			if (!fileType.equalsIgnoreCase("BIN")) {
				if (D)
					Log.e("TAG", "the file type is not right");
			} else {
				try {
					mBinInputStream = openInputStream(path);
				} catch (IOException e) {
					if (D) {
						Log.e(TAG, "An exception occurred while opening file",
								e);
					}
					return res;
				}
				// Stored in newFwVersion and logged.
				newFwVersion = mBinInputStream.binFileVersion();
				if (D)
				    Log.d(TAG, "newFwVersion = " + newFwVersion);
				if (mBinInputStream != null) {
					try {
						mBinInputStream.close();
						mBinInputStream = null;
					} catch (IOException e) {
						if (D) {
							Log.e(TAG, "error in close file", e);
						}
						return res;
					}
				}
				// The result and mFilePath change only after the stream has closed, so a failed
				// load leaves any earlier path in place.
				res = true;
				mFilePath = path;

			}

		}
		return res;
	}

	private BinInputStream openInputStream(String filePath) throws IOException {
		final InputStream is = new FileInputStream(filePath);
		return new BinInputStream(is);
	}
	
	/**
	 * Created as a field initializer, so it belongs to the thread that builds the activity. The
	 * three target and file-fail codes fall through with no action.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OTA_GET_TARGET_VERSION_INFO_SUCCESS:
				
				break;
			case OTA_GET_TARGET_VERSION_INFO_FAIL:
				
				break;
			case OTA_GET_FILE_INFO_SUCCESS:
				startSync();
				break;
			case OTA_GET_FILE_INFO_FAIL:
				
				break;
			case OTA_CALLBACK_STATE_CHANGE:
				handleUpgradeStateChanged(msg.arg1);
				break;
			case OTA_CALLBACK_PROCESS_CHANGE:
				handleUpgradeProgressChanged(msg.arg1);
				break;
			// On success the device screen opens with the success extra, and both
			// ConnectedDeviceActivity and this screen are finished.
			case OTA_CALLBACK_SUCCESS:
				Toast.makeText(FirmwareUpgradeActivity.this,
						R.string.dfu_status_completed_msg, Toast.LENGTH_SHORT)
						.show();
				closeDialog();

				Intent intent = new Intent(FirmwareUpgradeActivity.this, MyDeviceActivity.class);
				intent.putExtra("FirmwareUpgrade", FIRMWARE_UPGRADE_SUCCESS);
				startActivity(intent);
				JebuleApplication app = (JebuleApplication)getApplication();
				app.finishActivity(ConnectedDeviceActivity.class);
				finish();
				break;
			case OTA_CALLBACK_ERROR:
				Toast.makeText(FirmwareUpgradeActivity.this,
						R.string.dfu_status_error, Toast.LENGTH_SHORT).show();
				closeDialog();
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Created only when the DFU reports STATE_SENDING; until then, progress updates are dropped by
	 * handleUpgradeProgressChanged.
	 */
	private UpgradeDialog mUpgradeDialog = null;

	private void closeDialog() {

		// A dialog that exists but is not showing keeps its reference.
		if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
			mUpgradeDialog.dismiss();
			mUpgradeDialog = null;
		}
	}
	
	private void handleUpgradeStateChanged(int state) {
		switch (state) {
		// Only the sending state opens the progress dialog; every other state is ignored.
		case RealsilDfu.STATE_SENDING:
			mUpgradeDialog = UpgradeDialog.createDialog(this);
			mUpgradeDialog.show();
			break;
		default:

			break;
		}

	}

	private void handleUpgradeProgressChanged(int progress) {
		if(mUpgradeDialog != null && mUpgradeDialog.isShowing()){
			mUpgradeDialog.updateProgress(progress);
		}
	}
	
	/**
	 * Set only by startSync, so the receiver reacts to a sync-OK broadcast only when the sync was
	 * started from this screen.
	 */
	private boolean isInSync = false;
	private void startSync(){
		isInSync = true;
		showProgressBar(R.string.syncing_data);
		new Thread(new Runnable() {
			@Override
			public void run() {
			    // Runs on a new thread; completion is signalled only through the
			    // ACTION_SYNC_DATA_OK broadcast.
			    mWristbandManager.SendDataRequest();
			}
		}).start();
	}
	
	/**
	 * Clearing the flag first means a repeated OK broadcast cannot start a second upload; the
	 * dialog is dismissed on the UI thread.
	 */
	private void cancelSync(){
		if(isInSync){
			isInSync = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					cancelProgressBar();
				}
			});
		}
	}
	
	/**
	 * If no sync-OK arrives within 30000 ms, this toasts and dismisses the loading dialog;
	 * isInSync is left set, so a later OK broadcast still starts the upload.
	 */
	Handler mProgressBarSuperHandler = new Handler();
	Runnable mProgressBarSuperTask = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(FirmwareUpgradeActivity.this, R.string.progress_bar_timeout, Toast.LENGTH_SHORT).show();
			cancelProgressBar();
		}
	};
	
	/*************************进度条对话框************************************/
	private LoadingDialog mLoadingDialog = null;

	/**
	 * Not cancelable, so the user cannot dismiss the dialog during the sync; each call posts the
	 * timeout, which cancelProgressBar removes.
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
	 * Always removes the timeout, even with no dialog, so calling it twice, as onDestroy may, does
	 * no harm.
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
	
	private RealsilDfu dfu = null;
	
	/**
	 * Battery levels 0 to 39 block the upload, while a negative level passes the check; for
	 * example, 39 gives the low-battery toast and 40 proceeds.
	 */
	public void onUploadClicked() {
		int batteryLevel = mWristbandManager.getBatteryLevel();
		if (batteryLevel >= 0 && batteryLevel < 40) {
			Toast.makeText(
					this,
					String.format(getString(R.string.dfu_battery_not_enough),
							batteryLevel), Toast.LENGTH_SHORT).show();
			if (D)
				Log.e(TAG,
						"the battery level is too low. batteryLevel: "
								+ batteryLevel);

		} else if (dfu == null) {
			Toast.makeText(this, R.string.dfu_not_ready, Toast.LENGTH_SHORT)
					.show();
			if (D)
				Log.e(TAG, "the realsil dfu didn't ready");
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				dfu.setSpeedControl(true, 1000);
			}
			dfu.setSpeedControl(true, 1000);
			
			// Every callback GlobalGatt holds for the wristband's address is unregistered before
			// the DFU starts.
			mGlobalGatt.unRegisterAllCallback(mWristbandManager.getBluetoothAddress());
			
			// The DFU work mode is chosen by whether the wristband reports extended flash support.
			if (mWristbandManager.checkSupportedExtendFlash()) {
				dfu.setWorkMode(0x02);
			} else {
				dfu.setWorkMode(0x00);
			}
			
			if (D) Log.e(TAG, "Start OTA, address is: " + mWristbandManager.getBluetoothAddress());
			// True only means the transfer was launched; its outcome arrives later through
			// cb.onSucess or cb.onError.
			if (dfu.start(mWristbandManager.getBluetoothAddress(),
					mFilePath)) {
				Toast.makeText(this, R.string.dfu_start_ota_success_msg,
						Toast.LENGTH_SHORT).show();
				if (D)
					Log.d(TAG, "true");
                isInOta = true;
			} else {
				Toast.makeText(this, R.string.dfu_start_ota_fail_msg,
						Toast.LENGTH_SHORT).show();
				if (D)
					Log.e(TAG,
							"something error in device info or the file, false");
			}

		}

	}

    private boolean isInOta = false;

    /**
     * True from a successful dfu.start until the DFU reports success or an error.
     */
    public boolean isUpgrade() {
        return isInOta;
    }

	/**
	 * Each DFU event is wrapped in a Message with its value in arg1 and sent to mHandle; the two
	 * final events also clear isInOta before posting.
	 */
	RealsilDfuCallback cb = new RealsilDfuCallback() {

		@Override
		public void onServiceConnectionStateChange(boolean status,
				RealsilDfu d) {
			if (D)
				Log.e(TAG, "status: " + status);
			if (status) {
				// Keeps the proxy handed over by the service; a lost connection clears it so
				// onUploadClicked refuses to start.
				dfu = d;

			} else {
				dfu = null;
			}
		}

		@Override
		public void onError(int e) {
			if (D)
				Log.e(TAG, "onError: " + e);
            isInOta = false;
			Message msg = mHandle.obtainMessage(OTA_CALLBACK_ERROR);
			msg.arg1 = e;
			mHandle.sendMessage(msg);
		}

		@Override
		public void onSucess(int s) {
			if (D)
				Log.e(TAG, "onSucess: " + s);
            isInOta = false;
			Message msg = mHandle.obtainMessage(OTA_CALLBACK_SUCCESS);
			msg.arg1 = s;
			mHandle.sendMessage(msg);
		}

		@Override
		public void onProcessStateChanged(int state) {
			if (D)
				Log.e(TAG, "onProcessStateChanged: " + state);
			Message msg = mHandle.obtainMessage(OTA_CALLBACK_STATE_CHANGE);
			msg.arg1 = state;
			mHandle.sendMessage(msg);

		}

		@Override
		public void onProgressChanged(int progress) {
			if (D)
				Log.e(TAG, "onProgressChanged: " + progress);
			Message msg = mHandle.obtainMessage(OTA_CALLBACK_PROCESS_CHANGE);
			msg.arg1 = progress;
			mHandle.sendMessage(msg);

		}

	};
	
	/**
	 * Listens for the literal action "ACTION_SYNC_DATA_OK".
	 */
	public void registerSyncDataBroadcast(){
		if(D) Log.d(TAG, "registerSyncDataBroadcast");
		mSyncDataReceiver = new SyncDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYNC_DATA_OK");
		registerReceiver(mSyncDataReceiver, filter);
	}
	
	public void unregisterSyncDataBroadcast(){
		if(D) Log.d(TAG, "unregisteSyncDataBroadcast");
		// Guards against unregistering when registerSyncDataBroadcast was never run.
		if(mSyncDataReceiver != null){
			unregisterReceiver(mSyncDataReceiver);
		}
	}
	
	public class SyncDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("ACTION_SYNC_DATA_OK".equals(action)) {
				if(D)
					Log.d(TAG, "data sync ok");
				// Once a sync started here finishes, the flag is cleared and then the upload is
				// posted to the UI thread.
				if(isInSync){
					Toast.makeText(FirmwareUpgradeActivity.this, R.string.sync_data_success, Toast.LENGTH_SHORT).show();
					cancelSync();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							onUploadClicked();
						}
					});
					
				}
			}
		}

	}

}
