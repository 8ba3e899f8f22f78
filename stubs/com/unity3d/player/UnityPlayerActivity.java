// Stand-in for the Unity engine's player activity, which the game brings; not shipped in the jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * Starts no Unity player, unlike Unity's.
 */
public class UnityPlayerActivity extends Activity {
}
