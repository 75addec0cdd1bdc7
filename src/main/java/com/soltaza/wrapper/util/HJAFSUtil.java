/*
 * Keeps one shared instance that stores package, user, token, key, zone and extension fields from
 * init and, when all six are non-empty, submits an init task to HJTaskServerUtil. A main-looper
 * Handler passed to the tasks drives the rest. A period message stores the interval and starts a
 * loop in which each loop message submits a report task and schedules the next. Init success or
 * failure messages clear the period and stop the loop, and a reset message retries init after ten
 * seconds. onStart, onStop and onDestroy resume, pause and tear down that loop.
 */
package com.soltaza.wrapper.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.soltaza.thread.HJAFSInitThread;
import com.soltaza.thread.HJAFSThread;
import com.soltaza.wrapper.bean.HJInitInfo;
import com.soltaza.wrapper.bean.HJRoleInfo;
import com.soltaza.wrapper.bean.HJUserInfo;

public class HJAFSUtil {
	private String hjPackageId;
	private String hjPreId;
	private String loginToken;
	private String hjPublicKey;
	private String serverId;
	private String afsExt;
	private long period;

	private static volatile HJAFSUtil instance = null;

	private HJAFSUtil() {
	}

	/**
	 * The volatile instance plus the second null check inside the lock stop two threads from each
	 * building an object.
	 */
	public static HJAFSUtil getInstance() {
		if (instance == null) {
			synchronized (HJAFSUtil.class) {
				if (instance == null) {
					instance = new HJAFSUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * A null bean turns its fields into empty strings, which then fail the check in initAFS;
	 * afsExt is stored as given.
	 */
	public void init(HJInitInfo hjInitInfo, HJUserInfo hjUserInfo, HJRoleInfo hjRoleInfo, String afsExt) {
		this.hjPackageId = hjInitInfo == null ? "" : hjInitInfo.getHjPackageId();
		this.hjPreId = hjUserInfo == null ? "" : hjUserInfo.getPreid();
		this.loginToken = hjUserInfo == null ? "" : hjUserInfo.getToken();
		this.hjPublicKey = hjInitInfo == null ? "" : hjInitInfo.getHjPublicKey();
		this.serverId = hjRoleInfo == null ? "" : hjRoleInfo.getZoneId();
		this.afsExt = afsExt;
		initAFS();
	}

	private void initAFS() {
		// TextUtils.isEmpty treats null as empty, so any null or empty field skips the init task
		// and only logs.
		if (!TextUtils.isEmpty(hjPackageId)
				&& !TextUtils.isEmpty(hjPreId)
				&& !TextUtils.isEmpty(loginToken)
				&& !TextUtils.isEmpty(hjPublicKey)
				&& !TextUtils.isEmpty(serverId)
				&& !TextUtils.isEmpty(afsExt)) {

			HJTaskServerUtil.getInstance().task(
					new HJAFSInitThread(hjPackageId, hjPreId, loginToken, hjPublicKey, serverId, afsExt, mHandler));
		} else {
			HJLog.d("account is invalid");
		}
	}

	private void afsReport() {
		// period starts at 0 and is set to -1 by init result messages or onDestroy, so reports run
		// only after a period message gives a positive value.
		if (period <= 0) {
			HJLog.d("period <= 0");
			return;
		}
		HJTaskServerUtil.getInstance().task(
				new HJAFSThread(hjPackageId, hjPreId, loginToken, hjPublicKey, mHandler));
		// Only one loop message is kept pending, so a new period or onStart never starts a second loop.
		mHandler.removeMessages(HJ_AFS_REPORT_LOOP);
		mHandler.sendEmptyMessageDelayed(HJAFSUtil.HJ_AFS_REPORT_LOOP, period);
	}

	public static final int HJ_AFS_INIT_RESET = 17005;
	public static final int HJ_AFS_REPORT_LOOP = 17004;
	public static final int HJ_AFS_REPORT_PERIOD = 17003;

	public static final int HJ_AFS_INIT_SUCCESS = 17001;
	public static final int HJ_AFS_INIT_FAILED = 17002;

	/**
	 * Bound to the main looper, so messages the tasks send from other threads are handled on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HJ_AFS_INIT_SUCCESS:
				case HJ_AFS_INIT_FAILED:
					// With -1, afsReport returns early, so the loop stays off until a new period
					// message arrives.
					period = -1;
					removeMessages(HJ_AFS_REPORT_LOOP);
					break;

				case HJ_AFS_REPORT_PERIOD:
					// msg.obj must hold a boxed Long in seconds; for example 30 becomes 30000 ms,
					// so one report goes out now and then one every 30 s.
					period = ((long) msg.obj) * 1000;
					afsReport();
					break;

				case HJ_AFS_REPORT_LOOP:
					afsReport();
					break;


				case HJ_AFS_INIT_RESET:
					// Retries initAFS with the stored fields 10 seconds later on this same
					// handler.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							initAFS();
						}
					}, 10 * 1000L);
					break;

				default:
					break;
			}
		}
	};

	public void onStart() {
		HJLog.d("afs onStart");
		// Reports at once if a positive period is stored; afsReport clears any pending loop
		// message first.
		afsReport();
	}

	public void onStop() {
		HJLog.d("afs onStop");
		// 检测到游戏所有页面不可见时，停止SDK消息循环请求
		if (mHandler.hasMessages(HJ_AFS_REPORT_LOOP)) {
			mHandler.removeMessages(HJ_AFS_REPORT_LOOP);
		}
	}

	public void onDestroy() {
		HJLog.d("afs onDestroy");
		// 游戏注销生命周期，应清空SDK状态，停止SDK消息循环请求
		if (mHandler != null && mHandler.hasMessages(HJ_AFS_REPORT_LOOP)) {
			mHandler.removeMessages(HJ_AFS_REPORT_LOOP);
			mHandler = null;
		}
		// Clearing instance makes the next getInstance build a fresh object with empty fields.
		period = -1;
		instance = null;
	}
}
