package com.ixsatro.streamingplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The video picture. The Player whose onVideoRefresh calls requestRender renders into this view's
 * surface. Fill modes: 0 whole picture with its aspect kept (bars), 1 the frame filled with the
 * aspect kept (edges cut), 2 stretched to the frame.
 */
public class PlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final int MODE_FILL = 1;
    private static final int MODE_STRETCH = 2;

    private int mMode = 0;
    private Player mPlayer;
    private Surface mSurface;

    private final Runnable mUpdateTransform = new Runnable() {
        public void run() {
            updateTransform();
        }
    };

    public PlayerView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setScreenFillMode(int mode) {
        mMode = mode;
        post(mUpdateTransform);
    }

    /**
     * A new frame (or size) from the player: it is bound to this view's surface on the first call.
     */
    public void requestRender() {
        Player player = Player.refreshing();
        if (player != null && player != mPlayer) {
            mPlayer = player;
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
        }
        post(mUpdateTransform);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
        updateTransform();
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    /**
     * The texture is stretched to the view; the matrix scales it back to the mode's size, centred.
     */
    private void updateTransform() {
        int videoWidth = mPlayer != null ? mPlayer.getVideoWidth() : 0;
        int videoHeight = mPlayer != null ? mPlayer.getVideoHeight() : 0;
        int width = getWidth();
        int height = getHeight();
        Matrix matrix = new Matrix();
        if (mMode != MODE_STRETCH && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scaleX = (float) width / videoWidth;
            float scaleY = (float) height / videoHeight;
            float scale = mMode == MODE_FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        }
        setTransform(matrix);
    }
}
