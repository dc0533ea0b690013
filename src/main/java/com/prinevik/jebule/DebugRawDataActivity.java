/*
 * Debug screen that asks the connected wristband for raw step log data and appends it to
 * STEP_DEBUG.txt on the sdcard. Checking the step box records the setting and sends the log-enable
 * command. The wristband manager then delivers log packets to mWristbandCallback, which decodes
 * each byte pair as one high-byte-first value and appends one line per value. A loading dialog
 * appears on the first packet of a session and is removed when onLogCmdEnd arrives. The callback
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.prinevik.jebule;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prinevik.jebule.applicationlayer.ApplicationLayerLogResponsePacket;
import com.prinevik.jebule.utility.LoadingDialog;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;
import com.prinevik.jebule.utility.StatusBarUtils;
import com.prinevik.jebule.utility.WristbandManager;
import com.prinevik.jebule.utility.WristbandManagerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DebugRawDataActivity extends FragmentActivity implements View.OnClickListener {

	private String TAG = "DebugRawDataActivity";
	
	private LinearLayout mLlBack;
	private RelativeLayout mRlStep;
	private CheckBox mCbStep;
	
	private WristbandManager mWristbandManager;
	/**
	 * True while a log session is running; the first packet sets it and onLogCmdEnd clears it.
	 */
	private boolean mIsFirstDebug = false;
	private String mDebugFileName = "STEP_DEBUG.txt";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtils.setWindowStatusBarColor(this, R.color.app_theme_status_bar);
		setContentView(R.layout.activity_debug);
		mWristbandManager = WristbandManager.getInstance();
		mWristbandManager.registerCallback(mWristbandCallback);
		setUI();
		 // Deletes any earlier file so each visit to this screen starts a new log, since the
		 // writes below only append.
		 File file = new File("mnt/sdcard/"+mDebugFileName);
		 if(file.exists() && file.isFile()) {
			 Log.d(TAG, "tracer xxx> STEP_DEBUG.txt is exist, now to delete.");
			 file.delete();
		 }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWristbandManager.unRegisterCallback(mWristbandCallback);
    }
    
    WristbandManagerCallback mWristbandCallback = new WristbandManagerCallback() {

        @Override
        public void onLogCmdRsp(ApplicationLayerLogResponsePacket packet) {
            // The progress dialog is shown only for the first log packet of a session; later
            // packets just append to the file. onLogCmdEnd resets the flag for the next session.
            if(mIsFirstDebug == false) {
                mIsFirstDebug = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(R.string.debug_raw_data_step);
                    }    
                });
            }
            // Each 2-byte pair is one value, high byte first. For example, bytes 0x01 and 0x2C
            // give msb 256 and lsb 44, so 300. Only the X field gets the value; Y and Z are always
            // written as 0.
            byte buf[] = packet.getData();
            Log.e(TAG, "   xxx> buf.length = " + buf.length);
            for(int i=0; i<buf.length; ) {
                int msb = (buf[i] & 0xff) * ((int)Math.pow(2, 8));
                int lsb = (buf[i+1] & 0xff);
                int xAccel = (msb + lsb);
                Log.e(TAG, "tracer xxx> " + xAccel + ", msb = " + msb + ", lsb = " + lsb);
                i += 2;
                // The file is reopened in append mode for every value.
                try {
                    writeFileSdcardFile("/sdcard/" + mDebugFileName, String.format("XAccel = %d YAccel = %d ZAccel = %d\n", xAccel, 0, 0));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLogCmdEnd() {
            super.onLogCmdEnd();
            Log.e(TAG, "tracer xxx> onLogCmdEnd");
            mIsFirstDebug = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressBar();
                }    
            });
        }
    };

	private void setUI() {
		mLlBack = (LinearLayout) findViewById(R.id.llBack);
		mRlStep = (RelativeLayout) findViewById(R.id.rlStep);
		mCbStep = (CheckBox) findViewById(R.id.cbStep);
		
		mLlBack.setOnClickListener(this);
		mRlStep.setOnClickListener(this);
		
        // Only the checked state acts. It saves the step log setting and, on a new thread, sends
        // the enable command if the wristband is connected; unchecking does nothing here.
        mCbStep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    SPWristbandConfigInfo.setDebugLogTypeStep(DebugRawDataActivity.this, true);
                    new Thread(new Runnable() {
                        public void run() {
                            if(mWristbandManager.isConnect()) {
                                mWristbandManager.SendLogEnableCommand();
                            }
                        }
                    }).start();
                }
            }
        });	
		 	// Cleared here so the first packet after the screen opens shows the dialog.
		 	mIsFirstDebug = false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the file in append mode and closes it through try-with-resources. The string is
	 * encoded with the platform default charset, and errors are printed rather than thrown.
	 */
	private void writeFileSdcardFile(String fileName, String writeStr) throws IOException {
	      try (FileOutputStream fout = new FileOutputStream(fileName, true)) {
	        byte[] bytes = writeStr.getBytes(); 
            fout.write(bytes);
	      } 
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	}
	
	/**
	 * cancelProgressBar removes mProgressBarSuperTask from this handler. If run, the task shows
	 * the timeout toast and closes the dialog.
	 */
	Handler mProgressBarSuperHandler = new Handler();
	Runnable mProgressBarSuperTask = new Runnable() {
        @Override                                                                                             
        public void run() {
            Toast.makeText(DebugRawDataActivity.this, R.string.progress_bar_timeout, Toast.LENGTH_SHORT).show();
            cancelProgressBar();
        }
    };
	
    private LoadingDialog mLoadingDialog = null;
    
    /**
     * Shows a non-cancelable dialog that stays until cancelProgressBar runs from onLogCmdEnd; no
     * timeout task is posted here.
     */
    private void showProgressBar(int message) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(message);
        mLoadingDialog.setCancelable(false);
    }
    
    private void showProgressBar(String message) {
        mLoadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        mLoadingDialog.show(message);
        mLoadingDialog.setCancelable(false);
    }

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
