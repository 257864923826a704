/*
 * The app's activity, which inherits all behavior from UnityPlayerActivity unchanged.
 */
package com.iqiyi.dlg2d;

import com.unity3d.player.UnityPlayerActivity;

public class MyActivity extends UnityPlayerActivity {
}
