package com.ixsatro.streamingplayer;

/**
 * Player events relayed by StreamingPlayer; they may arrive on the player's thread.
 */
public interface StreamingPlayerListener {
    void onConnecting();

    void onConnected();

    void onBuffering(int percent);

    void onPlaying();

    void onSeekFinished();

    void onSeekFailed();

    void onTimeout();

    void onReconnecting();

    void onConnectionFailed();

    void onStoppedByError();

    void onStoppedByEOF();

    void onPlayTimeChanged(float time);
}
