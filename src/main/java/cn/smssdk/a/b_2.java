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

/**
 * Debounces contact checks: each request restarts a 5-second timer, so only the last of several
 * quick requests runs.
 */
public class b_2 implements Handler.Callback {
	private cn.smssdk.contact.b_2 b;
	private f d;
	private SPHelper c;
	private Handler a;
	private a_2 e; // 朋友过滤器
	private Callback g;
	private int f_2;
	
	public b_2(Context context, a_2 friendFilter) {
		a = new Handler(this);
		b = cn.smssdk.contact.b_2.a(context);
		c = SPHelper.getInstance(context);
		d = f.a(context);
		this.e = friendFilter;
	}
	
	public void a(int what, Callback callback) {
		// Drops any pending run, so the latest what and callback replace earlier ones.
		a.removeMessages(1);
		this.f_2 = what;
		this.g = callback;
		a.sendEmptyMessageDelayed(1, 5000);
	}

	public boolean handleMessage(Message msg) {
		// The work runs on a new thread. A failure is only logged, and the callback is then not
		// called.
		new Thread() {
			public void run() {
				try {
					int n = b_2.this.a();
					if (g != null) {
						Message message = new Message();
						message.what = f_2;
						message.arg1 = n;
						g.handleMessage(message);
					}
				} catch(Throwable t) {
					SMSLog.getInstance().w(t);
				}
			}
		}.start();
		return false;
	}

	/**
	 * Returns how many new friends were found. It is 0 when every phone is already in the cache.
	 */
	public int a() throws Throwable {
		int count = 0;
		String[] phones = b.b();
		
		// 把联系人缓存到本地
		String[] bufferedPhones;
		try {
			// The cache is replaced before the comparison, so the next run compares against this
			// run's list.
			bufferedPhones = c.getBufferedContactPhones();
			c.setBufferedContactPhones(phones);
		}catch(Throwable t) {
			SMSLog.getInstance().w(t);
			// With no readable cache, every non-null phone counts as new.
			bufferedPhones = new String[0];
		}

		// 找出新加入的朋友
		ArrayList<String> requestPhones = new ArrayList<String>(); // 要拿去获取朋友的电话号码
		for (String phone : phones) {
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
			ArrayList<HashMap<String, Object>> newFriends = d.a(rPhones);
			newFriends = e.a(newFriends);
			try {
				c.setBufferedNewFriends(newFriends);  //设置为新的新朋友
				c.setRequestNewFriendsTime();
			} catch(Throwable t) {
				SMSLog.getInstance().w(t);
			}
			count = newFriends.size();
		}
		return count;
	}
}
