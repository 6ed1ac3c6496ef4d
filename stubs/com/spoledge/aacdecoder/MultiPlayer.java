// Stand-in for the AAC player of the AAC decoder library, which no registry here serves: it hands
// the stream to the platform's MediaPlayer, which decodes AAC itself.
package com.spoledge.aacdecoder;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class MultiPlayer {

    private final PlayerCallback callback;
    private MediaPlayer mediaPlayer;

    /** The buffer sizes are the decoder's own; MediaPlayer buffers by itself. */
    public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
    }

    public void playAsync(String url) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                callback.playerStarted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.playerException(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reported before playAsync returns; the library opens streams on its own thread.
            callback.playerException(e);
        }
    }

    /** Releasing stops playback in any state; the callback hears of it either way. */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        callback.playerStopped(0);
    }
}
