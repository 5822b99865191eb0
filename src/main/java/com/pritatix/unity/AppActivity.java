/*
 * Serves as the Unity player activity and forwards each Unity-called method to the PritatixSDK
 * singleton. onCreate initialises the SDK with one shared IPritaTixCallback, and every lifecycle
 * override passes its event on after calling super. Methods without a callback argument report
 * through that shared object. Methods that take a callback name pass the result as text to that
 * method on the "PritatixSdk" Unity object, or drop it when the name is empty. GetProperties, both
 * GetDeviceInfo overloads and QuitGame run directly on the caller's thread.
 */
package com.pritatix.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.PhoneUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

/**
 * Bridge between Unity scripts and PritatixSDK. Unity calls these public methods on its own thread,
 * so SDK calls that touch UI are posted to the main thread, and results go back through
 * UnitySendMessage to the "PritatixSdk" game object.
 */
public class AppActivity extends UnityPlayerActivity {

	/**
	 * Holds this activity for initSDK; it is assigned in onCreate.
	 */
	private Activity activity;

	/**
	 * Created once with the activity and passed to each SDK call that takes an IPritaTixCallback.
	 * Login, pay, logout, report and other results therefore all arrive at this one object.
	 */
	private IPritaTixCallback callback = new PritatixCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// The Boolean the SDK passes to the init callable is ignored, so Unity receives "success"
		// on InitCallBack whatever that value is.
		PritatixSDK.initSDK(activity, callback, new Callable<Boolean>() {
			@Override
			public void call(Boolean params) {
				UnityPlayer.UnitySendMessage("PritatixSdk", "InitCallBack", "success");
			}
		});
	}

	/**
	 * Posted to the main thread and returns at once; the login result comes later through the
	 * shared callback, not as a return value.
	 */
	public void Login(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().login(callback);
			}
		});
	}

	public void QQLogin(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().qqLogin(callback);
			}
		});
	}

	public void WxLogin(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().wxLogin(callback);
			}
		});
	}

	public void Pay(final String paramsJson) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().pay(paramsJson, callback);
			}
		});
	}

	public void AccountCenter(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().accountCenter(callback);
			}
		});
	}

	public void SwitchAccount(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().switchAccount(callback);
			}
		});
	}

	public void Logout(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().logout(callback);
			}
		});
	}

	public void Helper(final String roleLevel, final String roleName, final String zone){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().helper(roleLevel, roleName, zone, callback);
			}
		});
	}

	public void Activate(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().activate(callback);
			}
		});
	}

	public void ShowHelpPage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().showHelpPage();
			}
		});
	}

	public void Quit(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().quit(callback);
			}
		});
	}

	/**
	 * Answers synchronously on the calling thread. Four keys are resolved locally from Build or
	 * PhoneUtil, and any other key is looked up through the SDK's properties. For example, "osVer"
	 * returns Build.VERSION.RELEASE, while "channel" would go to getPropertiesValue.
	 */
	public String GetProperties(final String key) {
		if ("terminInfo".equals(key)) {
			return Build.MODEL;
		}
		if ("osVer".equals(key)) {
			return Build.VERSION.RELEASE;
		}

		if ("imei".equals(key)) {
			return PhoneUtil.getImei(this);
		}

		if ("mac".equals(key)) {
			return PhoneUtil.getMac(this);
		}

		return PritatixSDK.getInstance().getPropertiesValue(key);
	}

	public void LevelUpReport(final String paramsJson) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().levelUpReport(paramsJson, callback);
			}
		});
	}

	public void LoginReport(final String paramsJson) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().loginReport(paramsJson, callback);
			}
		});
	}

	public void CreateRoleReport(final String paramsJson) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().createRoleReport(paramsJson, callback);
			}
		});
	}

	/**
	 * Passes a null callable, so any result of the event report is dropped.
	 */
	@Deprecated
	public void EventReport(final String manner, final String eventKey, final String value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().eventReport(manner, eventKey, value, null);
			}
		});
	}

	/**
	 * callback names a method on the "PritatixSdk" object; empty or null means the result is
	 * ignored.
	 */
	public void EventReport(final String manner, final String eventKey, final String value, final String callback) {
		// The callback name is checked inside the result callable, so the SDK call always runs and
		// only the delivery to Unity depends on the name.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().eventReport(manner, eventKey, value, new Callable<Object>() {
					@Override
					public void call(Object params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(params));
						}
					}
				});
			}
		});
	}

	/**
	 * Always delivers to the fixed AdCallBack method. The three-argument overload lets Unity
	 * choose the method instead.
	 */
	@Deprecated
	public void ShowAd(final String manner, final String paramsJson) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start(manner, new Callable<Object>() {
					@Override
					public void call(Object params) {
						UnityPlayer.UnitySendMessage("PritatixSdk", "AdCallBack", String.valueOf(params));
					}
				}, paramsJson);
			}
		});
	}

	/**
	 * Goes through the same SDK start entry as Start, with manner as the method name; the result
	 * is converted with String.valueOf before being sent.
	 */
	public void ShowAd(final String manner, final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start(manner, new Callable<Object>() {
					@Override
					public void call(Object params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(params));
						}
					}
				}, paramsJson);
			}
		});
	}

	public void ShowWebView(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().showWebView(url);
			}
		});
	}

	/**
	 * Each lifecycle override calls super first, then passes the event to the SDK, so the SDK sees
	 * the event after Unity's player has handled it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PritatixSDK.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PritatixSDK.getInstance().onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PritatixSDK.getInstance().onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PritatixSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PritatixSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PritatixSDK.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PritatixSDK.getInstance().onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PritatixSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The String result is sent as is, without conversion, when a callback name is given.
	 */
	public void Share(final String platformType, final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().share(platformType, paramsJson, new Callable<String>() {
					@Override
					public void call(String params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, params);
						}
					}
				});
			}
		});
	}

	public void Invite(final String platformType, final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().invite(platformType, paramsJson, new Callable<String>() {
					@Override
					public void call(String params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, params);
						}
					}
				});
			}
		});
	}

	/**
	 * The Integer result goes through String.valueOf, so 0 becomes "0" and null becomes "null".
	 */
	public void Connect(final String cpname, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().connect(cpname, new Callable<Integer>() {
					@Override
					public void call(Integer params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(params));
						}
					}
				});
			}
		});
	}

	public void Disconnect(final String cpname, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().disconnect(cpname, new Callable<Integer>() {
					@Override
					public void call(Integer params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(params));
						}
					}
				});
			}
		});
	}

	public void PritatixLogin(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().pritatixLogin(callback);
			}
		});
	}

	public void ShowLeaderboards(final String leaderboardID) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().showLeaderboards(leaderboardID);
			}
		});
	}

	public void SubmitScore(final String leaderboardID, final String leaderboardName, final long score) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().submitScore(leaderboardID, leaderboardName, score);
			}
		});
	}

	public void UnlockAchievement(final String achievementID, final String achievementName, final int percentComplete) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().unlockAchievement(achievementID, achievementName, percentComplete);
			}
		});
	}

	public void ShowAchievements(final String achievementID) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().showAchievements(achievementID);
			}
		});
	}

	/**
	 * Runs a named SDK request with JSON parameters and forwards the SDK's String reply unchanged
	 * to the given Unity method.
	 */
	public void Request(final String method, final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().request(method, paramsJson, new Callable<String>() {
					@Override
					public void call(String params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, params);
						}
					}
				});
			}
		});
	}

	public void GetChannelExtInfo(final String method, final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().getChannelExtInfo(method, paramsJson, new Callable<String>() {
					@Override
					public void call(String params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, params);
						}
					}
				});
			}
		});
	}

	public void GetPayOrderStatus(final String orderId, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().getPayOrderStatus(orderId, new Callable<String>() {
					@Override
					public void call(String params) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, params);
						}
					}
				});
			}
		});
	}

	/**
	 * Not posted to the main thread, because Unity needs the value as a return result.
	 */
	public String GetDeviceInfo(final String method) {
		return PritatixSDK.getInstance().getDeviceInfo(method);
	}

	public String GetDeviceInfo() {
		return PritatixSDK.getInstance().getDeviceInfo();
	}

	/**
	 * Uses a raw Callable, so whatever object the SDK returns is turned into text with
	 * String.valueOf.
	 */
	public void Start(final String method, final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start(method, new Callable() {
					@Override
					public void call(Object o) {
						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, String.valueOf(o));
						}
					}
				}, paramsJson);
			}
		});
	}

	public void ShowPermissionTip(final String paramsJson, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start("ShowPermissionTip", new Callable<Map<String, String[]>>() {
					@Override
					public void call(Map<String, String[]> params) {
						// A null or empty map leaves the reply as an empty string, and it is still
						// sent when a callback name is given.
						String msg = "";
						if (params != null && params.size() > 0) {
							String[] agreeList = params.get("AGREE");
							StringBuilder stringBuilder = new StringBuilder();
							for (int i = 0; i < agreeList.length; i++) {
								if (i == agreeList.length - 1) {
									stringBuilder.append(agreeList[i]);
								} else {
									stringBuilder.append(agreeList[i]).append(",");
								}
							}
							msg = stringBuilder.append("@").toString();
							String[] disagreeList = params.get("DISAGREE");
							for (int i = 0; i < disagreeList.length; i++) {
								msg += disagreeList[i];
							}
						}

						if (!TextUtils.isEmpty(callback)) {
							UnityPlayer.UnitySendMessage("PritatixSdk", callback, msg);
						}
					}
				}, paramsJson);
			}
		});
	}

	/**
	 * Runs on the caller's thread: it finishes the activity and then kills its own process,
	 * falling back to System.exit(0) only if that throws.
	 */
	public void QuitGame(){
		try{
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}catch(Exception e){
			System.exit(0);
		}
	}
}
