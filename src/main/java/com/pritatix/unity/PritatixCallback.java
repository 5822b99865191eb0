/*
 * Forwards each SDK result string unchanged to one fixed Unity game object through
 * UnitySendMessage, with one Unity method name per callback.
 */
package com.pritatix.unity;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;

/**
 * Sends each SDK result (a JSON string) to the "PritatixSdk" game object in Unity.
 */
public class PritatixCallback implements IPritaTixCallback {

	/**
	 * Unity looks up the receiving object by this exact name.
	 */
	private static final String GAME_OBJECT = "PritatixSdk";

	@Override
	public void loginCallBack(String result) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "LoginCallBack", result);
	}

	@Override
	public void loginOutCallBack(String result) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "LoginOutCallBack", result);
	}

	@Override
	public void payCallBack(String result) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "PayCallBack", result);
	}

	@Override
	public void quitCallBack(String result) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "QuitCallBack", result);
	}
}
