/*
 * Plays internet radio stations and recorded clips, sending each one to a backend chosen by its
 * tipo field: "aac" goes to MultiPlayer, "3gp" to RecordHelper, and anything else to a
 * MediaPlayer. Requests arrive from bound clients or from notification buttons through
 * onStartCommand, and reproducir chooses between play, pause, resume and switch by checking the
 * STATE string against the MODE_ constants by reference. Progress is announced with broadcasts
 * whose action is a MODE_ string, and play, pause, stop and failure rebuild the foreground
 * notification. The chosen station id is saved in default shared preferences so the next onCreate
 * starts from it. The main thread, the worker threads started by reproducir and playingWait, and
 * the player callbacks all read and write the same fields.
 */
package com.jalretor.en.linea.de.peru.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jalretor.en.linea.de.peru.MainActivity;
import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.helpers.RecordHelper;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.utils.Constants;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class RadioService extends Service implements PlayerCallback {

    private final Handler handler = new Handler();
    /**
     * Returned from onBind so that a bound client can reach this instance directly.
     */
    private final IBinder binder = new RadioBinder();
    private String LOG = RadioService.class.getSimpleName();

    /**
     * These values serve both as broadcast actions and as STATE values; because STATE is compared
     * with ==, it must hold these exact constant references and not equal strings built elsewhere.
     */
    public static final String MODE_CREATED = "CREATED";
    public static final String MODE_DESTROYED =  "DESTROYED";
    public static final String MODE_STARTED = "STARTED";
    public static final String MODE_PAUSED = "PAUSED";
    public static final String MODE_STOPPED = "STOPPED";
    public static final String MODE_CONNECTING = "CONNECTING";
    public static final String MODE_PLAYING = "PLAYING";
    public static final String MODE_METADATA_UPDATED = "METADATA_UPDATED";
    public static final String MODE_ALBUM_UPDATED = "ALBUM_UPDATED";
    public static final String MODE_IDLE = "IDLE";
    public static final String MODE_INITIALIZED = "INITIALIZED";
    public static final String MODE_PREPARED = "PREPARED";
    public static final String MODE_START_PREPARING = "START_PREPARING";
    public static final String MODE_ERROR = "ERROR";
    public static final String MODE_COMPLETED = "COMPLETED";
    public static final String MODE_BUFFERING_START = "BUFFERING_START";
    public static final String MODE_BUFFERING_END = "BUFFERING_END";
    public static final String MODE_RECORDING_START = "RECORDING_START";
    public static final String MODE_RECORDING_STOP = "RECORDING_STOP";

    /**
     * Backend for "aac" stations; fusedDetener stops it and sets it to null, and waitReproducir
     * creates a new one for each play.
     */
    private MultiPlayer multiPlayer;
    /**
     * Set while a playingWait worker is running, so a second call does not start another one; it
     * is volatile because the worker thread clears it.
     */
    private volatile boolean threadPlaying;

    public RecordHelper recordHelper;
    private MediaPlayer mediaPlayer;

    /**
     * Station being played or last chosen; its id is also used as an index into the ListaRadio
     * list by establecerDefault and by the previous and next methods.
     */
    public RadioEntity radioActual;
    public int estado;
    public int estado2;
    public boolean nextOrBack;


    /**
     * Current playback mode, holding one of the MODE_ constants; it starts as MODE_IDLE in
     * onCreate.
     */
    private String STATE;

    /**
     * Set by the MultiPlayer callbacks playerStarted and playerStopped, and read by fusedIsPlaying
     * to tell whether an aac stream is still running.
     */
    private boolean multiPlayerPlaying;



    /**
     * Restores radioActual from the saved id, which is used as a list index; -1 means nothing was
     * saved and selects entry 0, while a saved 3 selects lista.get(3).
     */
    private void establecerDefault() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        int idActual = prefs.getInt("current_station_id", -1);
        if (idActual == -1) {
            radioActual = ListaRadio.instance(getApplicationContext()).lista.get(0);
        }
        else {
            radioActual = ListaRadio.instance(getApplicationContext()).lista.get(idActual);
        }

        Log.i("RadioService", "establecerDefault " + radioActual.nombre);
    }

    /**
     * commit writes synchronously; this method is called on the worker threads started by
     * reproducir, so the main thread does not wait for it.
     */
    private void guardarDefault() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("current_station_id", radioActual.id);
        editor.commit();
    }

    @Override
    public void onCreate() {
        // recordHelper and manager must be set before any showNotification or fusedIsPlaying call,
        // because both of those read them.
        recordHelper = new RecordHelper(getApplicationContext()); // record, play

        this.manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        STATE = MODE_IDLE;


        // completion listener
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });

        // prepared listener
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // When the MediaPlayer reports it is prepared, playback starts, STATE becomes
            // MODE_STARTED, the station is marked playing, and the MODE_STARTED broadcast and the
            // notification tell the UI.
            @Override
            public void onPrepared(MediaPlayer mp) {

                Log.i(LOG, "mediaPlayer isPlaying 1 " +  mediaPlayer.isPlaying());
                mediaPlayer.start();
                Log.i(LOG, "mediaPlayer isPlaying 2 " +  mediaPlayer.isPlaying());

                STATE = MODE_STARTED;

                radioActual.playing = true;

                sendBroadcast(new Intent(STATE));

                showNotification();

                Log.i(LOG, "mediaPlayer - setOnPreparedListener - start");
            }
        });

        // buffering listener
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                Log.i(LOG, "mediaPlayer isPlaying buffering " +  mediaPlayer.isPlaying());
            }
        });

        // completion listener
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.i(LOG, "stop ? mediaPlayer - setOnCompletionListener");
            }
        });

        // error listener
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning false means the error is not handled here, so MediaPlayer goes on to call
            // the completion listener, which only logs.
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });

        // The service itself receives this player's callbacks (playerStarted, playerStopped and
        // the others).
        multiPlayer = new MultiPlayer(this, 1500, 700);

        try
        {
            // this is required to make ICY (SHOUTCAST) streaming stuff work properly
            URL.setURLStreamHandlerFactory( new URLStreamHandlerFactory()
                {
                    public URLStreamHandler createURLStreamHandler( String protocol )
                    {
                        Log.d( "respuesta", "Asking for stream handler for protocol: '" + protocol + "'" );
                        if ("icy".equals(protocol)) return new IcyURLStreamHandler();
                        return null;
                    }
                });
        }
        catch (Throwable t)
        {
            Log.w( "respuesta", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t );
        }

        // radioActual must be set here, because showNotification, reproducir and the navigation
        // methods dereference it before any station is chosen.
        establecerDefault();

        sendBroadcast(new Intent(MODE_CREATED));
    }

    /**
     * The players hold native resources, released with the service.
     */
    @Override
    public void onDestroy() {
        if (multiPlayer != null) multiPlayer.stop();
        // The MediaPlayer is released without a check because onCreate always creates it; clip
        // playback is stopped only if it is running.
        mediaPlayer.release();
        if (recordHelper.playRunFlag) recordHelper.stop_play();
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        Log.i("RadioService", "onBind");
        return binder;
    }

    /**
     * Binder handed to clients; calls made through getService run on the caller's thread, not on a
     * service thread.
     */
    public class RadioBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }


    /**
     * MultiPlayer callback once an aac stream is actually playing; it performs the same state,
     * broadcast and notification steps as the MediaPlayer prepared listener.
     */
    public void playerStarted() {
        multiPlayerPlaying = true;

        STATE = MODE_STARTED;

        radioActual.playing = true;

        sendBroadcast(new Intent(STATE));


        showNotification();


        Log.i(LOG, "multiplayer - playerStarted");
    }


    /**
     * Clearing multiPlayerPlaying lets the polling loop in playingWait end; no broadcast or
     * notification update is sent here.
     */
    public void playerStopped(int perf) {
        multiPlayerPlaying = false;
        Log.i(LOG, "stop multiplayer - playerStopped");
        radioActual.playing = false;
    }

    /**
     * The buffer, exception, metadata and audio track callbacks are accepted but do nothing.
     */
    public void playerPCMFeedBuffer(boolean playing, int bufferSizeMs, int bufferCapacityMs) {
    }

    public void playerException(final Throwable t) {
    }

    public void playerMetadata(final String key, final String value) {
    }

    public void playerAudioTrackCreated(AudioTrack atrk) {
    }



    /**
     * Stops the current station's backend first, since fusedDetener chooses the backend by
     * radioActual.tipo, then starts the new one on the caller's thread; for MediaPlayer stations
     * prepare() blocks that thread.
     */
    public void reproducirGrabado(final RadioEntity radio) {
        fusedDetener();

        radioActual = radio;
        radioActual.playing = true;

        sendBroadcast(new Intent(MODE_CONNECTING));

        waitReproducir();
    }



    /**
     * Toggles playback for the given station. For "3gp" clips, a call made while any clip is
     * playing stops it; otherwise the given clip starts.
     */
    public void reproducir(final RadioEntity radio) {

        Log.i(LOG, "reproducir() " + radio.nombre + " " + radio.id + " " + radio.playing);
        Log.i(LOG, "reproducir() STATE " + STATE);
        Log.i(LOG, "reproducir() radioActual " + radioActual.nombre + " " + radioActual.id + " " + radioActual.playing);

        if (radio.tipo.equals("3gp")) {

            if (recordHelper.playRunFlag) {
                radioActual.playing = false;
                sendBroadcast(new Intent(MODE_STOPPED));
                recordHelper.stop_play();
            }
            else {
                radioActual = radio;
                radioActual.playing = true;
                recordHelper.start_play(radioActual, getApplicationContext());
                sendBroadcast(new Intent(MODE_CONNECTING));

            }
        }
        else {

            // A clip is stopped before a stream starts so that the two backends do not play at
            // once.
            if (recordHelper.playRunFlag) {
                recordHelper.stop_play();
            }

            // Runs on a new thread because MediaPlayer.prepare() blocks until the stream opens.
            Thread t = new Thread( new Runnable() {
                @Override
                public void run() {

                      // First play after onCreate. While STATE is MODE_CONNECTING no branch
                      // matches, so taps are ignored until the stream starts or fails.
                      if (STATE == MODE_IDLE)  {
                          STATE = MODE_CONNECTING;
                          sendBroadcast(new Intent(MODE_CONNECTING));
                          radioActual = radio;
                          guardarDefault();
                          if (radio.tipo.equals("aac")) {
                              multiPlayer.playAsync(radioActual.url);
                          }
                          else {
                              mediaPlayerSetDataSource(radioActual.url);
                          }

                      }
                      else if (STATE == MODE_INITIALIZED || STATE == MODE_PREPARED) {
                          // still preparing, nothing to do
                      }
                      else if (STATE == MODE_STARTED) {
                          //playing
                          if (radio.id == radioActual.id) {
                              fusedPausar();
                          }
                          else {
                              fusedReproducir(radio);
                          }
                      }
                      else if (STATE == MODE_PAUSED) {
                          sendBroadcast(new Intent(MODE_CONNECTING));
                          if (radio.id == radioActual.id) {
                              fusedReproducir(radioActual);
                          }
                          else {
                              fusedDetener();
                              fusedReproducir(radio);
                          }
                      }
                      else if (STATE == MODE_STOPPED) {
                          fusedReproducir(radio);
                      }
                      else if (STATE == MODE_ERROR) {
                      }
                  }
              });
              t.start();
        }
    }

    /**
     * Switches radioActual to the given station and starts it. The old station is stopped only if
     * it is still flagged as playing, and that stop must happen before radioActual is reassigned.
     */
    private void fusedReproducir(RadioEntity radio) {
        final RadioEntity radioBackup = radioActual;
            Log.i(LOG, "fusedReproducir() radioActual " + radioActual.nombre + " " + radioActual.id + " " + radioActual.playing);
            if (radioActual.playing) {
                fusedDetener();
            }

            radio.playing = true;
            radioActual = radio;

            sendBroadcast(new Intent(MODE_CONNECTING));

            // For aac the start is handed to playingWait, which waits for the old stream's
            // playerStopped before opening the new one.
            if (radio.tipo.equals("aac")) {
                playingWait();
            }
            else {
                try {
                    Log.i(LOG, "fusedReproducir() radioActual " + radioActual.nombre + " " + radioActual.id + " " + radioActual.playing);
                    Log.i(LOG, "fusedReproducir() radioBackup " + radioBackup.nombre + " " + radioBackup.id + " " + radioBackup.playing);

                    showNotification();

                    // Reached from reproducir's paused, same-station path: fusedPausar has already
                    // cleared playing, so nothing was stopped and start() resumes the prepared
                    // stream.
                    if (STATE == MODE_PAUSED) {
                        mediaPlayer.start();
                        STATE = MODE_STARTED;
                        sendBroadcast(new Intent(MODE_STARTED));
                    }
                    else {
                        playingWait();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // Saves the new station so that the next service creation restores it.
            guardarDefault();
    }


    /**
     * synchronized together with threadPlaying ensures that at most one waiter starts. If one is
     * already waiting, this call returns and the running waiter plays whatever radioActual holds
     * when its loop ends.
     */
    private synchronized void playingWait() {

        Log.i(LOG, "playingWait() call ----------------------------------------");

        Log.i(LOG, "playingWait() radioActual " + radioActual.nombre + " " + radioActual.id);

        Log.i(LOG, "playingWait() threadPlaying " + threadPlaying);

        if (!threadPlaying) {
            threadPlaying = true;

            Thread t = new Thread( new Runnable() {

                @Override
                public void run() {

                    Log.i(LOG, "playingWait() run() fusedIsPlaying() " + fusedIsPlaying() );

                    // wait until the previous playback has stopped
                    while (fusedIsPlaying()) {
                        Log.i(LOG, "playingWait() run() while() fusedIsPlaying() " + fusedIsPlaying() );
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    waitReproducir();

                    // Cleared only after waitReproducir returns; for MediaPlayer stations that is
                    // after prepare() has finished.
                    threadPlaying = false;
                }
            });
            t.start();
        }

    }

    /**
     * Starts radioActual on the backend for its tipo. For aac a new MultiPlayer is needed because
     * fusedDetener set the old one to null.
     */
    private void waitReproducir() {

        Log.i(LOG, "playingWait() run() waitReproducir()");
        Log.i(LOG, "playingWait() run() waitReproducir() radioActual " + radioActual.nombre + " " + radioActual.id);

        if (radioActual.tipo.equals("3gp")) {
            recordHelper.start_play(radioActual, getApplicationContext());
        }
        else if (radioActual.tipo.equals("aac")) {
            multiPlayer = new MultiPlayer(this, 1500, 700);
            multiPlayer.playAsync(radioActual.url);
        }
        else {
            try {
                mediaPlayer.setDataSource(radioActual.url);
                mediaPlayer.prepare();

                // STATE is set here after a blocking prepare(); the prepared listener also sets it
                // and starts playback.
                STATE = MODE_STARTED;
            } catch (Exception e) {
                e.printStackTrace();
                // The stream could not be opened: nothing plays, and the reset player can take the
                // next station.
                mediaPlayer.reset();
                STATE = MODE_STOPPED;
                radioActual.playing = false;
                showNotification();
                sendBroadcast(new Intent(MODE_ERROR));
            }
        }

    }


    /**
     * True while any of the three backends is active.
     */
    public boolean fusedIsPlaying() {
        Log.i(LOG, "fusedIsPlaying() multiPlayerPlaying " + multiPlayerPlaying );
        Log.i(LOG, "fusedIsPlaying() mediaPlayer.isPlaying() " + mediaPlayer.isPlaying() );
        Log.i(LOG, "fusedIsPlaying() recordHelper.playRunFlag " + recordHelper.playRunFlag );


        return multiPlayerPlaying || mediaPlayer.isPlaying() || recordHelper.playRunFlag;
    }

    /**
     * aac streams are stopped rather than paused, which leaves STATE at MODE_STOPPED, so the next
     * tap on the same station goes through the stopped branch; the MODE_PAUSED broadcast is still
     * sent.
     */
    private void fusedPausar() {
        radioActual.playing = false;
        if (radioActual.tipo.equals("aac")) {
            fusedDetener();
        }
        else {
            mediaPlayer.pause();
            STATE = MODE_PAUSED;
            showNotification();
        }
        sendBroadcast(new Intent(MODE_PAUSED));
    }

    /**
     * Chooses the backend by radioActual.tipo, so it must run before radioActual changes. For
     * MediaPlayer, reset() after stop() returns it to the idle state so setDataSource can be
     * called again.
     */
    private void fusedDetener() {
            if (radioActual.tipo.equals("aac")) {
                if (multiPlayer != null) {
                    multiPlayer.stop();
                    multiPlayer = null;
                }
            } else if (radioActual.tipo.equals("3gp")) {
                recordHelper.stop_play();
            } else {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            radioActual.playing = false;
            showNotification();

            STATE = MODE_STOPPED;
    }

    /**
     * Only IOException is caught; on success the prepared listener starts playback and moves STATE
     * on from MODE_CONNECTING.
     */
    private void mediaPlayerSetDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Stopped rather than left connecting, so that the next play opens a station again.
            mediaPlayer.reset();
            STATE = MODE_STOPPED;
            sendBroadcast(new Intent(MODE_ERROR));
        }
    }




    /**
     * Uses the current id as a list index: id 2 plays lista.get(1), and id 0 does nothing.
     */
    public void reproducirAnterior() {
        final int id = radioActual.id;
        if (id > 0) {
            reproducir(ListaRadio.instance(getApplicationContext()).lista.get(id - 1));
        }
    }

    /**
     * With a list of 5 stations, id 4 gives 5, which is not less than 5, so nothing happens at the
     * last station.
     */
    public void reproducirSiguiente() {
        final int id = radioActual.id;
        if ( (id + 1) < ListaRadio.instance(getApplicationContext()).lista.size()) {
            reproducir(ListaRadio.instance(getApplicationContext()).lista.get(id + 1));
        }
    }

    /**
     * Connecting counts as playing here; paused, stopped, idle and error do not.
     */
    public boolean isPlaying() {
        return STATE == MODE_CONNECTING || STATE == MODE_STARTED || STATE == MODE_START_PREPARING;
    }



    /**
     * Actions carried by the notification buttons' intents and handled in onStartCommand.
     */
    public static final String ACTION_PLAY = "com.marothiatechs.customnotification.action.play";
    public static final String ACTION_PREV = "com.marothiatechs.customnotification.action.prev";
    public static final String ACTION_NEXT = "com.marothiatechs.customnotification.action.next";
    public static final String ACTION_START = "com.marothiatechs.customnotification.action.startforeground";
    public static final String ACTION_STOP = "com.marothiatechs.customnotification.action.stopforeground";
    public static final String ACTION_MAIN = "com.marothiatechs.customnotification.action.main";

    private NotificationManager manager;
    private Notification status;


    /**
     * Handles notification button presses. ACTION_START does nothing, PLAY toggles the current
     * station through reproducir, and STOP removes the notification without stopping playback.
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * skips.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null) {
            Log.i(LOG, "onStartCommand " +  intent.getAction());

            try {
                if (intent.getAction().equals(
                        ACTION_START)) {
                } else if (intent.getAction().equals(
                        ACTION_PREV)) {
                    reproducirAnterior();
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                    reproducir(radioActual);
                } else if (intent.getAction().equals(
                        ACTION_NEXT)) {
                    reproducirSiguiente();
                } else if (intent.getAction().equals(
                        ACTION_STOP)) {
                    stopForeground(true);
                    manager.cancelAll();
                }
            } catch (Exception e) {
                //Could not perform operation
                e.printStackTrace();
            }

        }
        return START_STICKY;
    }



    /**
     * Rebuilds both the compact and the expanded layouts from radioActual; the play button shows
     * the pause icon while radioActual.playing is true.
     */
    private void showNotification() {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);


        views.setImageViewBitmap(R.id.status_bar_icon, Constants.getDefaultAlbumArt(this, radioActual.imagenRes));
        bigViews.setImageViewBitmap(R.id.status_bar_album_art,
                Constants.getDefaultAlbumArt(this, radioActual.imagenRes));

        int playId = R.drawable.apollo_holo_dark_play;
        int pauseId = R.drawable.apollo_holo_dark_pause;

        views.setImageViewBitmap(R.id.status_bar_play,
                Constants.getDefaultAlbumArt(this, radioActual.playing ? pauseId : playId));

        bigViews.setImageViewBitmap(R.id.status_bar_play,
                Constants.getDefaultAlbumArt(this,  radioActual.playing ? pauseId : playId));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // All the service PendingIntents use request code 0, but they stay distinct because their
        // intent actions differ.
        Intent previousIntent = new Intent(this, RadioService.class);
        previousIntent.setAction(ACTION_PREV);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, RadioService.class);
        playIntent.setAction(ACTION_PLAY);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent,
                0);

        Intent nextIntent = new Intent(this, RadioService.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent,
                0);

        Intent closeIntent = new Intent(this, RadioService.class);
        closeIntent.setAction(ACTION_STOP);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0, closeIntent,
                0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        views.setTextViewText(R.id.status_bar_track_name, radioActual.nombre);
        bigViews.setTextViewText(R.id.status_bar_track_name, radioActual.nombre);

        // The artist and album fields get fixed labels rather than stream metadata.
        views.setTextViewText(R.id.status_bar_artist_name, "Artist Name");
        bigViews.setTextViewText(R.id.status_bar_artist_name, "Artist Name");

        bigViews.setTextViewText(R.id.status_bar_album_name, "Album Name");


        status = new Notification.Builder(getApplicationContext()).build();


        status.contentView = views;
        status.bigContentView = bigViews;
        status.icon = radioActual.imagenRes;
        status.contentIntent = pendingIntent;

        // Each call promotes the service to the foreground and then updates the same notification
        // id 101 in place.
        startForeground(101, status);
        manager.notify(101, status);
    }



    /**
     * Toggles recording according to recordHelper.recordRunFlag and broadcasts the matching start
     * or stop mode.
     */
    public void grabar() {

        if (recordHelper.recordRunFlag) {
            recordHelper.stop_rec();
            sendBroadcast(new Intent(MODE_RECORDING_STOP));
            Log.i(LOG, "grabar() stop");
        }
        else {
            recordHelper.start_rec();
            sendBroadcast(new Intent(MODE_RECORDING_START));
            Log.i(LOG, "grabar() play");
        }


    }

}
