/*
 * A plugin named "cclive" that builds CCPlayer objects with the activity stored in onCreate. It
 * keeps each player in a list so that pause and resume reach all of them. It also wraps calls to
 * the CCMsgSdk singleton and an Ijk decoder query. onCreate must run before createCCPlayer,
 * because players are built with the stored context.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.CCMsgSdk.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PluginCCLive implements IPlugin {
	private Activity m_context;
	private ArrayList<CCPlayer> m_players;

	public PluginCCLive() {
    	m_context = null;
    	m_players = new ArrayList<>();
    }

	public String getName() {
		return "cclive";
	}

	public void onCreate(Activity ctx, Bundle save) {
		m_context = ctx;
    }

    public void onRestart(Activity ctx) {

	}

    public void onStop(Activity ctx) {

	}

    public void onPause(Activity ctx) {
		for (CCPlayer ply : m_players) {
			ply.onPause();
		}
	}

    public void onResume(Activity ctx) {
		for (CCPlayer ply : m_players) {
			ply.onResume();
		}
	}

    public void onNewIntent(Activity ctx, Intent intent) {

	}

    public void onSaveInstanceState(Activity ctx, Bundle outState) {

	}

    public void onConfigurationChanged(Activity ctx, Configuration newConfig) {

	}

    public void onBackPressed(Activity ctx) {

	}

    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {

	}

	public void onWindowFocusChanged(Activity ctx, boolean hasFocus) {

	}

	public CCPlayer createCCPlayer() {
    	CCPlayer player = new CCPlayer(m_context);
		m_players.add(player);
    	return player;
	}

	public void destroyCCPlayer(CCPlayer player) {
    	if (player != null) {
    		player.destroy();
    		// The player is destroyed even if it is not in the list; in that case removal leaves
    		// the list unchanged.
    		m_players.remove(player);
		}
	}

	public int controlMsg(String xmleventname, int bSetOpen) {
		return CCMsgSdk.shareInstance().control(xmleventname, bSetOpen);
	}

	public String[] fetchMsg() {
		List<String> list = CCMsgSdk.shareInstance().fetchMessage();
		// A null or empty message list gives null rather than an empty array.
		if (list != null && !list.isEmpty()) {
			String[] result = new String[list.size()];
			list.toArray(result);
			return result;
		}
		return null;
	}

	public boolean supportHardwareDecoder() {
		String decoder = IjkMediaPlayer.getPreferH264Decoder();
		// True only when a non-empty preferred H.264 decoder name is reported.
		return decoder != null && !decoder.isEmpty();
	}
}
