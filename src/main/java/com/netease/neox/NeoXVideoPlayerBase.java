/*
 * Wraps an Android MediaPlayer for native code: the caller opens a source, prepares and starts it,
 * and the player's prepared, completion, size, seek and error events go to static native methods
 * tagged with the handle set through setHandle. Playback control calls are posted to the
 * activity's UI thread, so they run later and in the order they were posted, while open and the
 * getters run on the caller's thread. The handle is guarded by the object lock, and a zero handle
 * stops forwarding; destroy zeroes it before releasing the player. onStop and onResume remember
 * and restore playback across an activity stop.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NeoXVideoPlayerBase implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener
{
	/**
	 * Rotation flags kept by setRotation and passed unchanged to nativeRotate along with the
	 * texture transform.
	 */
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 1;
	public static final int ROTATION_180 = 2;
	public static final int ROTATION_270 = 3;

	/**
	 * Native peer handle; zero means no listener, so every event callback checks it under the
	 * object lock before calling native code.
	 */
	protected long m_handle = 0;
	protected Activity m_context;
	protected MediaPlayer m_player = null;
	/**
	 * Set by prepareAndStart and cleared by prepare, it tells onPrepared whether to start playback
	 * itself once asynchronous preparation finishes.
	 */
	private boolean m_start_after_prepare = false;
	private int m_rotation = 0;
	/**
	 * Set by onStop so onResume restarts only what was playing, at the position saved in
	 * m_playing_time in milliseconds.
	 */
	private boolean m_is_playing_when_stop = false;
	private int m_playing_time = 0;

    public NeoXVideoPlayerBase(Activity context) {
		m_context = context;
		m_player = new MediaPlayer();
		m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_player.setOnPreparedListener(this);
		m_player.setOnCompletionListener(this);
		m_player.setOnVideoSizeChangedListener(this);
		m_player.setOnSeekCompleteListener(this);
		m_player.setOnErrorListener(this);
	}

	/**
	 * Tries three sources in turn: an absolute URI with a scheme, then a path to an existing file,
	 * then an asset of the same name; any failure is printed and reported as false.
	 */
	public boolean open(String filepath) {
		if (m_player == null) {
			return false;
		}
		try {
			Uri uri = Uri.parse(filepath);
			if (uri != null && uri.isAbsolute()) {
				m_player.setDataSource(m_context, uri);
				return true;
			}
			
			File file = new File(filepath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				try {
					FileDescriptor fd = fis.getFD();
					m_player.setDataSource(fd);
				} finally {
					// The stream is closed only after setDataSource has returned or thrown.
					fis.close();
				}
				return true;
			}

		// Reached only for relative names that are not existing files; a missing asset throws
		// FileNotFoundException, which the catch below turns into false.
		AssetFileDescriptor fd = m_context.getAssets().openFd(filepath);

		try {
			// The offset and length select the asset's slice of the file the descriptor points
			// into.
			m_player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		} finally {
			fd.close();
		}
		
		return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * These getters return 0 once destroy has released the player and set it to null.
	 */
	public int getCurrentPosition() {
		if (m_player != null) {
			return m_player.getCurrentPosition();
		} else {
			return 0;
		}
	}

	public int getDuration() {
		if (m_player != null) {
			return m_player.getDuration();
		} else {
			return 0;
		}
	}
	
	public int getVideoWidth() {
		if (m_player != null) {
			return m_player.getVideoWidth();
		} else {
			return 0;
		}
	}

	public int getVideoHeight() {
		if (m_player != null) {
			return m_player.getVideoHeight();
		} else {
			return 0;
		}
	}

	public void setLooping(boolean looping) {
		if (m_player != null) {
			m_player.setLooping(looping);
		}
	}
	
	public boolean isLooping() {
		if (m_player != null) {
			return m_player.isLooping();
		}
		return false;
	}
	
	/**
	 * MediaPlayer.isPlaying throws IllegalStateException in some states, such as the error state;
	 * that is caught and read as not playing.
	 */
	public boolean isPlaying() {
		if (m_player == null) {
			return false;
		}

		try {
			return m_player.isPlaying();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The pause happens after this returns; an IllegalStateException, such as pausing before
	 * preparation, is only printed.
	 */
	public void pause() {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					try {
						m_player.pause();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Clears the auto-start flag, then prepares asynchronously; completion is reported through
	 * onPrepared.
	 */
	public void prepare() {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					try {
						m_start_after_prepare = false;
						m_player.prepareAsync();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void reset() {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					m_player.reset();
				}
			}
		});
	}
	
	public void seekTo(final int msec) {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					try {
						m_player.seekTo(msec);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void start() {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					try {
						m_player.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void stop() {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					try {
						m_player.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Like prepare, except that the flag makes onPrepared start playback as soon as preparation
	 * ends.
	 */
	public void prepareAndStart() {
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					try {
						m_start_after_prepare = true;
						m_player.prepareAsync();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void setRotation(int rotationflag) {
		m_rotation = rotationflag;
	}

	public int getRotation() {
		return m_rotation;
	}

	/**
	 * Locked so a callback that has already checked the handle finishes its native call before the
	 * handle changes.
	 */
	public void setHandle(long handle) {
		synchronized(this) {
			m_handle = handle;
		}
    }

	/**
	 * The handle is zeroed at once so no later event reaches native code, while reset and release
	 * run afterwards on the UI thread and the player then becomes null, which the guarded methods
	 * treat as closed.
	 */
	void destroy() {
        setHandle(0);
		if (m_context == null) {
			return;
		}
		m_context.runOnUiThread(new Runnable() {
			public void run() {
				if (m_player != null) {
					m_player.reset();
					m_player.release();
					m_player = null;
				}
			}
		});
	}

	/**
	 * Reads the playing state and position right away on the calling thread, but the pause itself
	 * is posted.
	 */
	void onStop() {
		if (isPlaying()) {
			m_is_playing_when_stop = true;
			m_playing_time = getCurrentPosition();
			pause();
		}
	}

	/**
	 * start and seekTo are posted in that order, so playback resumes and then jumps back to the
	 * saved position; the flag is cleared whether or not it was set.
	 */
	void onResume() {
		if (m_is_playing_when_stop) {
			start();
			seekTo(m_playing_time);
		}
		m_is_playing_when_stop = false;
	}

	public void onSeekComplete(MediaPlayer mp) {
		synchronized(this) {
			if (m_handle != 0) {
				nativeOnSeekComplete(m_handle);
			}
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		synchronized(this) {
			if (m_handle != 0) {
				nativeOnVideoSizeChanged(m_handle, width, height);
			}
		}
	}

	public void onCompletion(MediaPlayer mp) {
		synchronized(this) {
			if (m_handle != 0) {
				nativeOnCompletion(m_handle);
			}
		}
	}

	/**
	 * Native code is told of preparation before playback starts; with a zero handle neither the
	 * notice nor the auto-start happens, and the flag stays set.
	 */
	public void onPrepared(MediaPlayer mp) {
		synchronized(this) {
			if (m_handle != 0) {
				nativeOnPrepared(m_handle);
				if (m_start_after_prepare) {
					m_start_after_prepare = false;
					try {
						mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returning false tells MediaPlayer the error was not handled, so it goes on to call
	 * onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized(this) {
			if (m_handle != 0) {
				nativeOnError(m_handle, what, extra);
			}
		}
		return false;
	}

	public static native void nativeOnSeekComplete(long handle);
	public static native void nativeOnVideoSizeChanged(long handle, int width, int height);
	public static native void nativeOnCompletion(long handle);
	public static native void nativeOnPrepared(long handle);
	public static native void nativeOnError(long handle, int what, int extra);
	public static native void nativeRotate(float[] transform, int rotationflag);
}
