/*
 * Renders the base player's video into an OpenGL texture through a SurfaceTexture. bindTexture
 * attaches the texture once, onFrameAvailable marks new frames under the object lock, and
 * updateTexture latches the latest frame and returns an adjusted texture transform.
 */
package com.netease.neox;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class NeoXVideoPlayerTextured extends NeoXVideoPlayerBase
			implements
			SurfaceTexture.OnFrameAvailableListener
{
	private boolean m_update_texture = false;
	private int m_texture_id = 0;
	private SurfaceTexture m_surface_texture = null;
	/**
	 * Column-major 4x4 matrix reused by every updateTexture call, so callers get the same array
	 * back each time.
	 */
	private float[] m_transform = new float[16];

    public NeoXVideoPlayerTextured(Activity context) {
		super(context);
	}
	
	/**
	 * Binds only once: fails if a texture is already bound, the id is 0 or the player is released.
	 */
	public boolean bindTexture(int textureid) {
		if (m_player == null) {
			return false;
		}
		if (m_texture_id == 0 && textureid != 0) {
			try {
				m_surface_texture = new SurfaceTexture(textureid);
				m_texture_id = textureid;
				Surface surface = new Surface(m_surface_texture);
				m_player.setSurface(surface);
				surface.release();
				m_surface_texture.setOnFrameAvailableListener(this);
				return true;
			} catch (Surface.OutOfResourcesException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isTextureBound() {
		return m_texture_id != 0;
	}

	/**
	 * updateTexImage must run on the thread whose GL context owns the texture, and is skipped when
	 * no frame has arrived since the last call.
	 */
	public float[] updateTexture() {
		synchronized(this) {
			if (m_update_texture && m_surface_texture != null) {
				m_surface_texture.updateTexImage();
				m_update_texture = false;
			}
			if (m_surface_texture != null) {
				m_surface_texture.getTransformMatrix(m_transform);
	            // Replaces each column's y term with w minus y; starting from the identity, row 1
	            // becomes 0, -1, 0, 1, so v maps to 1 - v.
	            m_transform[1] = m_transform[3] - m_transform[1];
	            m_transform[5] = m_transform[7] - m_transform[5];
	            m_transform[9] = m_transform[11] - m_transform[9];
	            m_transform[13] = m_transform[15] - m_transform[13];

	            // For portrait video rows 0 and 1 become w minus x and w minus y; traced from the
	            // flipped identity, u maps to 1 - u and v returns to v.
	            if (m_player.getVideoWidth() < m_player.getVideoHeight()) {
	                float fv = m_transform[3];
	                m_transform[0] = fv - m_transform[0];
	                m_transform[1] = fv - m_transform[1];

	                fv = m_transform[7];
	                m_transform[4] = fv - m_transform[4];
	                m_transform[5] = fv - m_transform[5];

	                fv = m_transform[11];
	                m_transform[8] = fv - m_transform[8];
	                m_transform[9] = fv - m_transform[9];

	                fv = m_transform[15];
	                m_transform[12] = fv - m_transform[12];
	                m_transform[13] = fv - m_transform[13];
	            }

				nativeRotate(m_transform, getRotation());
				return m_transform;
			}
			return null;
		}
	}
    
    @Override
    public void destroy() {
        super.destroy();
        if (m_surface_texture != null) {
            m_surface_texture.release();
        }
        m_surface_texture = null;
    }

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized(this) {
			m_update_texture = true;
		}
	}
}
