package com.example.unity3d_jpush_demo;

import android.app.Activity;

/** Stand-in for the Unity player activity (not rebuilt): a plain Activity. */
public class UnityPluginActivity extends Activity {
}
