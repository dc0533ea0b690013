/*
 * Finds phone numbers that have newly appeared since the last run, asks the server about only
 * those, and reports how many friends came back. Calling a(what, callback) cancels any pending run
 * and schedules a new one 5 seconds later. The handler callback then starts a worker thread that
 * runs a() and delivers the count as arg1, tagged with the stored what. Because what and callback
 * are plain fields read when the thread runs, each new call replaces the values used by the
 * pending run.
 */
package cn.smssdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import cn.smssdk.net.f;
import cn.smssdk.utils.SMSLog;
import cn.smssdk.utils.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class b_2 implements Handler.Callback {
	private cn.smssdk.contact.b_2 contactReader;
	private f server;
	private SPHelper spHelper;
	private Handler handler;
	private a_2 friendFilter; // 朋友过滤器
	private Callback callback;
	private int what;
	
	public b_2(Context context, a_2 friendFilter) {
		handler = new Handler(this);
		contactReader = cn.smssdk.contact.b_2.a(context);
		spHelper = SPHelper.getInstance(context);
		server = f.a(context);
		this.friendFilter = friendFilter;
	}
	
	/**
	 * Removing message 1 before posting it again makes calls that come within 5 seconds collapse
	 * into a single run, which uses the last what and callback.
	 */
	public void a(int what, Callback callback) {
		handler.removeMessages(1);
		this.what = what;
		this.callback = callback;
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	/**
	 * The work runs on a new thread, so the callback is invoked off the handler's thread, and
	 * exceptions from a() are only logged.
	 */
	public boolean handleMessage(Message msg) {
		new Thread() {
			public void run() {
				try {
					int n = b_2.this.a();
					if (callback != null) {
						Message message = new Message();
						message.what = what;
						message.arg1 = n;
						callback.handleMessage(message);
					}
				} catch(Throwable t) {
					SMSLog.getInstance().w(t);
				}
			}
		}.start();
		return false;
	}

	/**
	 * Example: current phones ["111","222"] with cached ["222"] gives a request of ["111"]. The
	 * result is the size of the filtered server list, or 0 when there is no new number.
	 */
	public int a() throws Throwable {
		int count = 0;
		String[] phones = contactReader.b();
		
		// 把联系人缓存到本地
		String[] bufferedPhones;
		// The current list is saved before the comparison, so the next run compares against this
		// run's numbers even if the server call below throws. If reading or saving fails, the
		// cache counts as empty and every current number is treated as new.
		try {
			bufferedPhones = spHelper.getBufferedContactPhones();
			spHelper.setBufferedContactPhones(phones);
		}catch(Throwable t) {
			SMSLog.getInstance().w(t);
			bufferedPhones = new String[0];
		}

		// 找出新加入的朋友
		ArrayList<String> requestPhones = new ArrayList<String>(); // 要拿去获取朋友的电话号码
		for (String phone : phones) {
			// Null entries are skipped, but duplicates in phones are each added to the request.
			if (phone == null) {
				continue;
			}

			boolean isNewFriend = true;
			for (String buffered : bufferedPhones) {
				if (phone.equals(buffered)) {
					isNewFriend = false;
					break;
				}
			}

			if (isNewFriend) {
				requestPhones.add(phone);
			}
		}

		// 请求新加的朋友，并进行过滤缓存
		if (requestPhones.size() > 0) {
			String[] rPhones = new String[requestPhones.size()];
			for (int i = 0; i < rPhones.length; i++) {
				rPhones[i] = requestPhones.get(i);
			}
			ArrayList<HashMap<String, Object>> newFriends = server.a(rPhones);
			newFriends = friendFilter.a(newFriends);
			// A failure to cache the friends is only logged; the count is still returned.
			try {
				spHelper.setBufferedNewFriends(newFriends);  //设置为新的新朋友
				spHelper.setRequestNewFriendsTime();
			} catch(Throwable t) {
				SMSLog.getInstance().w(t);
			}
			count = newFriends.size();
		}
		return count;
	}
}
