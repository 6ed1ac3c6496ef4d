/*
 * Records mono 16-bit PCM audio at 8000 Hz into files in a folder on external storage, and plays
 * such files back through an AudioTrack on the music stream. Recording and playback each run a
 * loop on their own thread that keeps going while the volatile recordRunFlag or playRunFlag is
 * set. stop_rec and stop_play clear the flag, wait for the thread, and only then stop and release
 * the audio object. Starting one mode first stops the other, and playback reports its start and
 * its end through "STARTED" and "STOPPED" broadcasts.
 */
package com.jalretor.en.linea.de.peru.helpers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.jalretor.en.linea.de.peru.models.RadioEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class RecordHelper {

    /**
     * Used for both capture and playback, so a file plays at the speed it was recorded: 8000
     * frames of 2 bytes each gives 16000 bytes per second.
     */
    private static final int RECORDER_SAMPLERATE = 8000;

    private AudioManager mAudioManager = null;

    private int minPlayBuf;

    private int mPlayChannelConfig = AudioFormat.CHANNEL_OUT_MONO;  //for use with play back
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord recorder = null;
    private Thread recordingThread = null;

    private AudioTrack mAudioTrack = null;

    private boolean isRecording = false;
    public volatile boolean recordRunFlag = false;
    public volatile boolean playRunFlag = false;
    private Thread playThread = null;


    /**
     * Chunk size for each read and write in both loops: 640 bytes is 320 16-bit samples, or 40 ms
     * of audio at 8000 Hz.
     */
    private int bufferSizeInBytes = 640;
    int BufferElements2Rec = 1024; // want to play 2048 (2K) since 2 bytes we use only 1024
    int BytesPerElement = 2; // 2 bytes in 16bit format

    private String LOG = "RecordHelper";

    /**
     * Public and static so that other classes build the same path. carpeta below copies it when
     * each helper is constructed, so changing folder afterwards does not affect an existing
     * helper.
     */
    public static String folder = "radio_grabaciones";
    private String carpeta = Environment.getExternalStorageDirectory()+"/" + RecordHelper.folder;

    private int AUDIOSOURCE = MediaRecorder.AudioSource.DEFAULT;
    private int AUDIOSTREAM = AudioManager.STREAM_MUSIC;
    private int AUDIOMODE = AudioManager.MODE_NORMAL;

    /**
     * The Context is used only to get the AudioManager; start_rec and start_play set the mode
     * again each time they run.
     */
    public RecordHelper(Context context) {

        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AUDIOMODE);
    }

    /**
     * Starts a new recording, first ending any recording in progress and any playback. If the
     * recorder cannot be created, or does not reach STATE_INITIALIZED, it is left null and no
     * thread starts, so nothing is written.
     */
    public void start_rec() {

        if (recorder != null)
            stop_rec();

        mAudioManager.setMode(AUDIOMODE);

        Log.d("s@urav", " AudioSource is:" + AUDIOSOURCE
                + " Stream:" + AUDIOSTREAM
                + " Mode:" + AUDIOMODE);

        if (playRunFlag) {
            stop_play();
        }

        // The smallest buffer the platform accepts for these settings. For an unsupported
        // combination this is a negative error code, which the constructor rejects with an
        // exception caught below.
        int bufferSize = AudioRecord.getMinBufferSize(
                RECORDER_SAMPLERATE,
                RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING);
        try {
            recorder = new AudioRecord(
                    AUDIOSOURCE,
                    RECORDER_SAMPLERATE,
                    RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING,
                    bufferSize);
        } catch (Exception e) {
            Log.d("s@urav", "Exception:" + e);
            recorder = null;
            return;
        }

        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
        } else if (recorder != null) {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.startRecording();
                // Set before the thread starts, so a stop_rec called before it runs still ends it.
                recordRunFlag = true;
                recordingThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            recordAudio();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, "RECORD THREAD");

                recordingThread.start();
            }
        }
    }

    /**
     * Runs on the record thread. Names the file from the current time with a .3gp suffix and
     * writes the PCM bytes read from the recorder into it unchanged.
     */
    private void recordAudio() throws IOException {

        File folder = new File(carpeta);
        if(!folder.exists()){
            folder.mkdir();
        }
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Each part below 10 gets a leading 0, so
        // month index 2 becomes "03" and hour 7 becomes "07"; the milliseconds are appended
        // without padding.
        String name = c.get(Calendar.YEAR) + "_"
                + ((c.get(Calendar.MONTH) + 1)<10 ?"0":"")+(c.get(Calendar.MONTH) + 1) + "_"
                + (c.get(Calendar.DAY_OF_MONTH)<10 ?"0":"")+c.get(Calendar.DAY_OF_MONTH) + "__"
                + (c.get(Calendar.HOUR_OF_DAY) < 10?"0":"") + c.get(Calendar.HOUR_OF_DAY) + "_"
                + (c.get(Calendar.MINUTE)<10 ?"0":"")+ c.get(Calendar.MINUTE) + "_"
                + (c.get(Calendar.SECOND)<10 ?"0":"")+ c.get(Calendar.SECOND) + "__"
                + c.get(Calendar.MILLISECOND);

        byte capturedAudioData[] = new byte[bufferSizeInBytes];

        File capfd = new File(carpeta+"/"+name+".3gp");
        // Opened before the try, so if the file cannot be created the exception leaves recordAudio
        // with nothing to close, and the thread prints it and ends.
        FileOutputStream capFile = new FileOutputStream(capfd);

        // Runs until stop_rec clears recordRunFlag from another thread; the file is closed once
        // the loop ends, or a write fails.
        try {
            while (recordRunFlag) {

                if (recorder != null) {

                    // Blocks until audio is available. A negative result is an error code and zero
                    // means no data, and neither is written.
                    int readSize = recorder.read(capturedAudioData, 0,
                            capturedAudioData.length);

                    if (readSize > 0 && capFile!= null) {
                        capFile.write(capturedAudioData, 0, readSize);
                    }
                }
            }
        } finally {
            // close file output stream
            if (capFile != null) {
                capFile.close();
            }
        }
    }

    public void stop_rec() {
        // Cleared first, and the record loop waited for, so that it stops asking the recorder for
        // data before it is released.
        recordRunFlag = false;
        join(recordingThread);
        // stop is called only on an initialized recorder, while release frees it in either state.
        // Setting the field to null lets the record loop and start_rec see that the recorder is
        // gone.
        if (recorder != null) {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }

        if (recordingThread != null) {
            recordingThread = null;
        }
    }

    /**
     * Plays radio.url from the recordings folder after stopping any recording and any earlier
     * playback. The track is built in streaming mode with a 2048-byte buffer (1024 elements of 2
     * bytes), and playAudio feeds the file to it on its own thread.
     */
    public void start_play(final RadioEntity radio, final Context context) {
        mAudioManager.setMode(AUDIOMODE);

        if (recordRunFlag) {
            stop_rec();		//stop recording
        }

        if (mAudioTrack != null) {
            stop_play();
        }

        minPlayBuf = AudioTrack.getMinBufferSize(RECORDER_SAMPLERATE,
                RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING);

        mAudioTrack = new AudioTrack(AUDIOSTREAM,
                RECORDER_SAMPLERATE,
                mPlayChannelConfig,
                RECORDER_AUDIO_ENCODING,
                BufferElements2Rec * BytesPerElement,
                AudioTrack.MODE_STREAM);

        if (mAudioTrack != null) {
            playRunFlag = true;
            playThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        playAudio(radio,context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            },
                    "PLAY_THREAD"
            );

            playThread.start();
        }
    }

    /**
     * Runs on the play thread; reads the file in bufferSizeInBytes chunks and writes each chunk to
     * mAudioTrack.
     */
    private void playAudio(final RadioEntity radio, final Context context) throws IOException {
        byte capturedAudioData[] = new byte[bufferSizeInBytes];

        int retVal = 0;
        FileInputStream pbFileStrm;

        File pbFile = new File(carpeta+"/"+radio.url);

        // notify when playback reaches the end of the data (16-bit mono: 2 bytes per frame)
        mAudioTrack.setNotificationMarkerPosition((int) (pbFile.length()/2));
        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            public void onPeriodicNotification(AudioTrack track) {
                // nothing to do
            }
            // A 16000-byte file gives a marker at 8000 frames, which is one second at 8000 Hz, so
            // this fires once that second has played and sends "STOPPED".
            public void onMarkerReached(AudioTrack track) {

                Log.d(LOG, "terminoooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo");

                context.sendBroadcast(new Intent("STOPPED"));
            }
        });

        // The track starts before any data is written; in streaming mode it plays whatever the
        // loop writes, as the data arrives.
        mAudioTrack.play();

        // If the recording no longer exists, a fixed path is opened instead. If that path is also
        // absent, FileInputStream throws after the track has started, and the thread prints the
        // exception and ends.
        if (pbFile.exists())
            pbFileStrm = new FileInputStream(pbFile);
        else {
            File pbFile1 = new File("/mnt/sdcard/audioPB.raw");
            pbFileStrm = new FileInputStream(pbFile1);
        }

        Log.i(LOG, "playAudio() empezó el while");

        // Sent once, after the file is open and before any chunk has been written.
        context.sendBroadcast(new Intent("STARTED"));

        // Loops until stop_play clears playRunFlag. At the end of the file read returns -1, so
        // nothing more is written, but the loop keeps running until the flag is cleared; the
        // marker broadcast is the only signal that playback has reached the end.
        while (playRunFlag) {
            if (mAudioTrack!=null){

                if (pbFileStrm != null)
                    retVal = pbFileStrm.read(capturedAudioData, 0,
                            bufferSizeInBytes);

                if (retVal > 0) {
                    mAudioTrack.write(capturedAudioData, 0, retVal);
                }
            }
        }
        Log.i(LOG, "playAudio() terminó el while");
        if (pbFileStrm != null)
            pbFileStrm.close();
    }


    /**
     * Works when nothing is playing: join ignores a null thread, and the track is checked before
     * stop and release.
     */
    public void stop_play() {
        // Cleared, and the play loop waited for, before the track is released so that it stops
        // writing first.
        playRunFlag = false;
        join(playThread);
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if (recorder != null) {
            recorder = null;
        }
    }

    /**
     * Waits for the thread to finish; null means no thread was started. If the wait is
     * interrupted, the exception is printed and the method returns before the thread has ended.
     */
    private static void join(Thread thread) {
        if (thread == null) return;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
