package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (Unity's classes.jar is not served by any registry).
 * The real one hosts the Unity engine view; here it is a plain Activity so that AppActivity runs.
 */
public class UnityPlayerActivity extends Activity {
}
