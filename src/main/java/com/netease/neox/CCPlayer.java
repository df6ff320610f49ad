/*
 * A textured player with a single addition, onPause, which delegates to the inherited onStop.
 */
package com.netease.neox;

import android.app.Activity;

/**
 * A live-stream player: open takes the stream's URL, and the engine draws it into its texture.
 */
public class CCPlayer extends NeoXVideoPlayerTextured {

	public CCPlayer(Activity context) {
		super(context);
	}

	/**
	 * Saves the position and pauses, as onStop does, so that onResume goes on from there.
	 */
	void onPause() {
		onStop();
	}
}
