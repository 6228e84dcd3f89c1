// Stand-in for the Unity engine's activity (not rebuilt): a plain Activity, nothing more.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
