/*
 * Lists the lifecycle callbacks a plugin receives, each given the Activity as ctx, plus getName to
 * label it; the example reaches onCreate with a null saved state.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A plugin of the engine's Java side, which forwards its Activity's lifecycle to each one.
 */
public interface IPlugin {
	String getName();

	void onCreate(Activity ctx, Bundle save);

	void onRestart(Activity ctx);

	void onStop(Activity ctx);

	void onPause(Activity ctx);

	void onResume(Activity ctx);

	void onNewIntent(Activity ctx, Intent intent);

	void onSaveInstanceState(Activity ctx, Bundle outState);

	void onConfigurationChanged(Activity ctx, Configuration newConfig);

	void onBackPressed(Activity ctx);

	void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data);

	void onWindowFocusChanged(Activity ctx, boolean hasFocus);
}
