/*
 * Shows video from the base player inside a full-screen, non-cancelable dialog whose only content
 * is a TextureView, and keeps that view sized, rotated and scaled to match the video. The
 * constructor builds the dialog and view on the UI thread, so every later method null-checks them,
 * and most changes are posted back to the UI thread. Surface texture callbacks hand the player a
 * Surface on the view. Changes to window size, rotation, scale mode and video size all go through
 * updateScaleMode. Touches on the dialog window are forwarded to native code with the base class
 * handle.
 */
package com.netease.neox;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class NeoXVideoPlayerWindowed extends NeoXVideoPlayerBase implements View.OnTouchListener, TextureView.SurfaceTextureListener {
    private Dialog m_dialog;
    private TextureView m_view;
    /**
     * Holds one of the SM_ constants and defaults to SM_SHOW_ALL; onPrepared reapplies it once the
     * video size is known.
     */
    private int m_scale_mode;
    /**
     * This class owns the surface: useSurface replaces and releases it, and it is released and
     * cleared when the surface texture is destroyed.
     */
    private Surface m_surface;

    /**
     * delayedHide creates the handler and runnable lazily and then reuses them, so removeCallbacks
     * can cancel a pending run of the same runnable.
     */
    private Handler m_hideHandler;
    private Runnable m_hideRunnable;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000; // 3 seconds
    /**
     * Applied to the texture view when it is created, and applied again by the delayed hide
     * runnable after each system UI visibility change.
     */
    private static final int KITKAT_UI_OPTION = 3846;
    private static final int OTHER_UI_OPTION = 1285;

    /**
     * Valid scale modes run from 0 to 3; setScaleMode ignores values outside this range.
     */
    public static final int SM_NO_SCALE = 0;
    public static final int SM_SHOW_ALL = 1;
    public static final int SM_EXACT_FIT = 2;
    public static final int SM_NO_BORDER = 3;

    public NeoXVideoPlayerWindowed(Activity ctx) {
        super(ctx);
        m_dialog = null;
        m_view = null;
        m_scale_mode = SM_SHOW_ALL;
        m_hideHandler = null;
        m_hideRunnable = null;

        final NeoXVideoPlayerWindowed player = this;
        // Creation is posted to the UI thread, so if the constructor is called from another thread
        // the dialog and view can still be null after it returns.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_dialog = new Dialog(m_context, android.R.style.Theme);
                m_dialog.setCancelable(false);
                m_dialog.setCanceledOnTouchOutside(false);
                m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_view = new TextureView(m_context);
                m_dialog.setContentView(m_view);

                // Touches anywhere on the dialog window go to onTouch, which reports them to
                // native code.
                m_dialog.getWindow().getDecorView().setOnTouchListener(player);
                WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
                {
                    lp.x = 0;
                    lp.y = 0;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.alpha = 1.0f;
                    lp.dimAmount = 0.0f;
                    lp.gravity = Gravity.START | Gravity.TOP;
                    // Because dimAmount is zero, the dim-behind flag leaves the activity behind
                    // the dialog undarkened.
                    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    // Not-touch-modal lets touches outside the dialog reach the windows behind it,
                    // and watch-outside-touch still delivers them to onTouch as ACTION_OUTSIDE.
                    lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    lp.verticalMargin = 0f;
                    lp.horizontalMargin = 0f;
                }
                m_dialog.getWindow().setAttributes(lp);

                m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
                // Each visibility change, such as the system bars being revealed, schedules the
                // flags to be applied again after three seconds.
                m_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int visibility) {
                        delayedHide(AUTO_HIDE_DELAY_MILLIS);
                    }
                });
                // Once the texture becomes available, useSurface runs and attaches the texture to
                // the player.
                m_view.setSurfaceTextureListener(player);
            }
        });
    }

    private void delayedHide(int delayMillis) {
        // The Handler binds to the looper of the calling thread; the only caller here is the
        // visibility listener, which runs on the UI thread.
        if (m_hideHandler == null) {
            m_hideHandler = new Handler();
        }
        if (m_hideRunnable == null) {
            m_hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (m_view != null) {
                        m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
                    }
                }
            };
        }
        // Cancelling first restarts the delay instead of queuing another run, so a burst of
        // changes leads to a single reapply three seconds after the last one.
        m_hideHandler.removeCallbacks(m_hideRunnable);
        m_hideHandler.postDelayed(m_hideRunnable, delayMillis);
    }

    /**
     * Position and size are window layout values in pixels; they are applied on the UI thread, and
     * then the video layout is recomputed for them.
     */
    public void setVideoPlayerSize(final int x, final int y, final int width, final int height) {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_dialog != null) {
                        WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
                        lp.x = x;
                        lp.y = y;
                        lp.width = width;
                        lp.height = height;
                        m_dialog.getWindow().setAttributes(lp);

                        updateScaleMode();
                    }
                }
            });
        }
    }

    /**
     * Reads the dialog attributes directly on the calling thread, without posting to the UI
     * thread.
     */
    public Rect getVideoPlayerSize() {
        if (m_context != null && m_dialog != null) {
            WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
            int x = lp.x;
            int y = lp.y;
            int w = lp.width;
            int h = lp.height;
            View decorView = m_context.getWindow().peekDecorView();
            if (decorView == null) {
                return null;
            }
            // A non-positive size such as MATCH_PARENT (-1) is replaced by the activity's decor
            // view size, and the origin is reset to zero. For example, a full-screen dialog over a
            // 1920 by 1080 decor gives the rect 0, 0, 1920, 1080.
            if (w <= 0) {
                w = decorView.getWidth();
                x = 0;
            }
            if (h <= 0) {
                h = decorView.getHeight();
                y = 0;
            }
            // Returns null before layout, while the decor view still measures zero.
            if (w > 0 && h > 0) {
                return new Rect(x, y, x + w, y + h);
            }
        }
        return null;
    }

    public boolean isVideoPlayerFullScreen() {
        if (m_dialog != null) {
            WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
            // True only when both values are the MATCH_PARENT marker; an explicit size equal to
            // the screen reports false.
            return (lp.width == WindowManager.LayoutParams.MATCH_PARENT) && (lp.height == WindowManager.LayoutParams.MATCH_PARENT);
        }
        return false;
    }

    public void requestVideoPlayerFullScreen() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_dialog != null) {
                        WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
                        lp.x = 0;
                        lp.y = 0;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        m_dialog.getWindow().setAttributes(lp);

                        updateScaleMode();
                    }
                }
            });
        }
    }

    public void setScaleMode(int mode) {
        // Modes outside the range are ignored, and the current mode stays in effect.
        if (mode >= SM_NO_SCALE && mode <= SM_NO_BORDER) {
            m_scale_mode = mode;
            updateScaleMode();
        }
    }

    public int getScaleMode() {
        return m_scale_mode;
    }

    public void show(final boolean bShow) {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null) {
                        // Toggles both the view and the dialog; hide keeps the dialog for a later
                        // show, while destroy dismisses it.
                        m_view.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (m_dialog != null) {
                        if (bShow) {
                            m_dialog.show();
                        } else {
                            m_dialog.hide();
                        }
                    }
                }
            });
        }
    }

    public void setRotation(int rotation) {
        super.setRotation(rotation);
        // The base class stores the rotation first, so updateScaleMode reads the new value through
        // getRotation.
        updateScaleMode();
    }

    void destroy() {
        // Base teardown runs at once; the view and dialog are released later on the UI thread.
        super.destroy();
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null) {
                        // Unregistering before dropping the view stops any further surface
                        // callbacks from reaching this object.
                        m_view.setSurfaceTextureListener(null);
                        m_view = null;
                    }
                    if (m_dialog != null) {
                        m_dialog.dismiss();
                        m_dialog = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // m_handle is read under this object's lock, and events are forwarded only while it is
        // nonzero.
        synchronized(this) {
            if (m_handle != 0) {
                int action = motionEvent.getActionMasked();
                // ACTION_DOWN on the dialog counts as a touch inside; ACTION_OUTSIDE arrives only
                // because of FLAG_WATCH_OUTSIDE_TOUCH. All other actions are dropped.
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        nativeOnTouchInside(m_handle);
                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE: {
                        nativeOnTouchOutside(m_handle);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        return view.performClick();
    }

    /**
     * Hands the player a surface on the texture and releases the one it held before.
     */
    private void useSurface(SurfaceTexture surfaceTexture) {
        // When there is no player, nothing is created. Otherwise the new surface is attached
        // before the old one is released, so the player never holds a released surface.
        if (m_player != null) {
            Surface previous = m_surface;
            m_surface = new Surface(surfaceTexture);
            m_player.setSurface(m_surface);
            if (previous != null) {
                previous.release();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        useSurface(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // A size change also gets a fresh Surface on the same texture, which replaces and releases
        // the previous one.
        useSurface(surfaceTexture);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (m_player != null) {
            // The player is detached first, so it never renders into the surface released below.
            m_player.setSurface(null);
        }
        if (m_surface != null) {
            m_surface.release();
            m_surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        super.onPrepared(mediaPlayer);
        // Reapplying the current mode runs updateScaleMode now that the player reports a video
        // size. The view and dialog are then shown, even if show(false) was called earlier.
        setScaleMode(m_scale_mode);
        if (m_view != null) {
            m_view.setVisibility(View.VISIBLE);
        }
        if (m_dialog != null) {
            m_dialog.show();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        super.onVideoSizeChanged(mediaPlayer, width, height);
        updateScaleMode();
    }

    /**
     * Every recompute is posted to the UI thread and does nothing until the player reports a
     * positive video width and height.
     */
    private void updateScaleMode() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null && m_player != null) {
                        int videoWidth = m_player.getVideoWidth();
                        int videoHeight = m_player.getVideoHeight();
                        if (videoWidth > 0 && videoHeight > 0) {
                            Rect rect = getVideoPlayerSize();
                            // quarter turns swap the width and height of the player area
                            switch (getRotation()) {
                                case ROTATION_90: {
                                    if (rect != null) {
                                        // The top-left corner stays fixed, so a 1920 by 1080 rect
                                        // becomes 1080 by 1920, and the scaling below fits the
                                        // video to the area as it appears after rotation.
                                        int right = rect.left + rect.height();
                                        rect.bottom = rect.top + rect.width();
                                        rect.right = right;
                                    }
                                    m_view.setRotation(90.0f);
                                    break;
                                }
                                case ROTATION_180: {
                                    m_view.setRotation(180.0f);
                                    break;
                                }
                                case ROTATION_270: {
                                    if (rect != null) {
                                        int right = rect.left + rect.height();
                                        rect.bottom = rect.top + rect.width();
                                        rect.right = right;
                                    }
                                    m_view.setRotation(270.0f);
                                    break;
                                }
                                default: {
                                    m_view.setRotation(0.0f);
                                    break;
                                }
                            }
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_view.getLayoutParams();
                            // Centered and clipped on both axes, so a view larger than the window,
                            // as in SM_NO_BORDER, is cropped equally on each side.
                            lp.gravity = Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL;
                            // With no player area, only the rotation and gravity are changed and
                            // no size is applied.
                            if (rect == null) {
                                return;
                            }
                            switch (m_scale_mode) {
                                case SM_NO_SCALE: {
                                    lp.width = videoWidth;
                                    lp.height = videoHeight;
                                    break;
                                }
                                case SM_SHOW_ALL: {
                                    // Cross products compare aspect ratios without division. For a
                                    // 1080 by 1920 area and a 1280 by 720 video, 1080*720 = 777600
                                    // is less than 1920*1280 = 2457600, so the width fills 1080
                                    // and the height becomes 1080*720/1280 = 607 after integer
                                    // truncation, leaving bars above and below.
                                    if (rect.width() * videoHeight < rect.height() * videoWidth) {
                                        lp.width = rect.width();
                                        lp.height = lp.width * videoHeight / videoWidth;
                                    } else {
                                        lp.height = rect.height();
                                        lp.width = lp.height * videoWidth / videoHeight;
                                    }
                                    break;
                                }
                                case SM_NO_BORDER: {
                                    // Makes the opposite choice to SM_SHOW_ALL. For the same area
                                    // and video, the height fills 1920 and the width becomes
                                    // 1920*1280/720 = 3413, which the clipping gravity crops.
                                    if (rect.width() * videoHeight < rect.height() * videoWidth) {
                                        lp.height = rect.height();
                                        lp.width = lp.height * videoWidth / videoHeight;
                                    } else {
                                        lp.width = rect.width();
                                        lp.height = lp.width * videoHeight / videoWidth;
                                    }
                                    break;
                                }
                                // Reached for SM_EXACT_FIT, because setScaleMode only accepts 0 to
                                // 3; the view stretches to fill the window whatever the video
                                // aspect.
                                default: {
                                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                                    break;
                                }
                            }
                            m_view.setLayoutParams(lp);
                        }
                    }
                }
            });
        }
    }

    public static native void nativeOnTouchInside(long handle);
    public static native void nativeOnTouchOutside(long handle);
}
