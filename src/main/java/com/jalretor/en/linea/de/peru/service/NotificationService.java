/*
 * Runs as a service that mirrors radio playback state in an ongoing custom notification and turns
 * that notification's buttons into app broadcasts. onCreate registers one receiver for fifteen
 * state actions, but only four change anything. CONNECTING and STARTED set the current radio from
 * the "id" extra and show the pause icon, while STOPPED and PAUSED reuse that radio and show the
 * play icon. Each button is a PendingIntent back to this service: onStartCommand turns prev, play
 * and next into MODE_BACK, MODE_START and MODE_NEXT broadcasts, and close removes the notification
 * and stops the service. Bound clients reach the instance through NotificationBinder.
 */
package com.jalretor.en.linea.de.peru.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalretor.en.linea.de.peru.MainActivity;
import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.utils.Constants;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

public class NotificationService extends Service {
    /**
     * Action names of the broadcasts onStartCommand sends for the prev, play and next buttons;
     * MODE_STOP is not sent by this class.
     */
    public static final String MODE_START="START";
    public static final String MODE_STOP="STOP";
    public static final String MODE_NEXT="NEXT";
    public static final String MODE_BACK="BACK";

    private final IBinder binder = new NotificationBinder();
    private final String LOG_TAG="NotificationService";
    /**
     * Last notification built by showNotification, replaced on every call.
     */
    Notification status;
    private RadioUpdateReceiver radioUpdateReceiver;
    /**
     * Index into ListaRadio's list of the radio last announced by CONNECTING or STARTED; it starts
     * at 0, so a STOPPED or PAUSED arriving before either of those shows radio 0.
     */
    private int radioActual;

    @Override
    public void onCreate() {
        if (radioUpdateReceiver == null)
            radioUpdateReceiver = new RadioUpdateReceiver();

        // The same receiver is registered once per action, each call adding one filter; the single
        // unregisterReceiver in onDestroy drops all fifteen registrations.
        registerReceiver(radioUpdateReceiver, new IntentFilter("CREATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("DESTROYED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("STARTED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("CONNECTING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("START_PREPARING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PREPARED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PLAYING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PAUSED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("COMPLETED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("ERROR"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_START"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_END"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("METADATA_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("ALBUM_UPDATED"));
    }
    @Override
    public void onDestroy() {
        unregisterReceiver(radioUpdateReceiver);
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The action strings must match those set on the PendingIntents in showNotification; any
        // other action, or the null intent of a sticky restart, only returns START_STICKY.
        if (intent == null || intent.getAction() == null) return START_STICKY;
        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground"))
        {
            Toast.makeText(this, "Service Started", Toast.LENGTH_SHORT).show();
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev"))
        {
            Toast.makeText(this, "Clicked Previous", Toast.LENGTH_SHORT).show();

            sendBroadcast(new Intent(MODE_BACK));
            Log.i(LOG_TAG, "Clicked Previous");
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play"))
        {
            Toast.makeText(this, "Clicked Play", Toast.LENGTH_SHORT).show();
            Log.i(LOG_TAG, "Clicked Play");
            sendBroadcast(new Intent(MODE_START));
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next"))
        {
            Toast.makeText(this, "Clicked Next", Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent(MODE_NEXT));
            Log.i(LOG_TAG, "Clicked Next");
        }
        else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground"))
        {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            Toast.makeText(this, "Service Stoped", Toast.LENGTH_SHORT).show();
            // stopForeground(true) also removes the notification; stopSelf then ends the service,
            // whose onDestroy runs once no client is still bound.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }


    /**
     * Builds the collapsed and expanded views, then starts foreground with id 101; when playing is
     * true the play button shows the pause icon.
     */
    private void showNotification(RadioEntity radio,boolean playing) {

        // The collapsed and expanded layouts are separate views, so every button and title is set
        // on both. The album name goes only on the expanded view, and the collapsed view hides the
        // album art and shows the station icon instead.
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.status_bar);
        RemoteViews bigNotificationViews = new RemoteViews(getPackageName(),R.layout.status_bar_expanded);

        //Related to bitmaps
        contentView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        contentView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        contentView.setImageViewBitmap(R.id.status_bar_icon, Constants.getDefaultAlbumArt(this,radio.imagenRes));
        bigNotificationViews.setImageViewBitmap(R.id.status_bar_album_art,Constants.getDefaultAlbumArt(this, radio.imagenRes));
        // The play button image follows playing: the pause icon while playing, the play icon
        // otherwise. For example, STARTED gives pause and PAUSED gives play.
        contentView.setImageViewBitmap(R.id.status_bar_play, Constants.getDefaultAlbumArt(this, playing?R.drawable.apollo_holo_dark_pause:R.drawable.apollo_holo_dark_play));
        bigNotificationViews.setImageViewBitmap(R.id.status_bar_play, Constants.getDefaultAlbumArt(this, playing?R.drawable.apollo_holo_dark_pause:R.drawable.apollo_holo_dark_play));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification body opens MainActivity in a fresh task, clearing any existing
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

//prev button
        Intent previousIntent = new Intent(this, NotificationService.class);
        previousIntent.setAction("com.marothiatechs.customnotification.action.prev");
        // All four service PendingIntents use request code 0 but stay distinct because their
        // actions differ and PendingIntent matching compares the action. Each action must match a
        // string that onStartCommand checks.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,previousIntent, 0);

//play button
        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,playIntent, 0);

//next button
        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction("com.marothiatechs.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,nextIntent, 0);

//close button
        Intent closeIntent = new Intent(this, NotificationService.class);
        closeIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,closeIntent, 0);


        contentView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        contentView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        contentView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        contentView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigNotificationViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        //Text related
        contentView.setTextViewText(R.id.status_bar_track_name, radio.nombre);
        bigNotificationViews.setTextViewText(R.id.status_bar_track_name, radio.nombre);
        // The artist and album lines are fixed literals and do not come from the radio.
        contentView.setTextViewText(R.id.status_bar_artist_name, "Artist Name");
        bigNotificationViews.setTextViewText(R.id.status_bar_artist_name, "Artist Name");
        bigNotificationViews.setTextViewText(R.id.status_bar_album_name, "Album Name");

        status = new Notification.Builder(this).build();
        status.contentView = contentView;
        status.bigContentView = bigNotificationViews ;
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away; the close button's
        // stopForeground removes it.
        status.flags = Notification.FLAG_ONGOING_EVENT;

        // The station's image resource doubles as the status-bar small icon.
        status.icon = radio.imagenRes;


        status.contentIntent = pendingIntent;
        // Reusing id 101 on every call replaces the previous notification instead of adding
        // another; the first call also moves the service into the foreground.
        startForeground(101, status);
    }
    public void updateNotification(RadioEntity radio){

    }
    /**
     * Lets a bound client get the service object itself, so the client can call its public methods
     * directly.
     */
    public class NotificationBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }


    /**
     * Receives radio state broadcasts and refreshes the notification accordingly.
     */
    private class RadioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("loooooog","gg radioo "+intent.getAction());
            // The literal comes first in each equals, so a broadcast with a null action falls
            // through instead of throwing.
            if ("CONNECTING".equals(intent.getAction())||"STARTED".equals(intent.getAction())) {
                // A missing "id" extra reads as 0. Out-of-range ids such as -1 or the list size
                // are ignored and leave radioActual and the notification unchanged. For example,
                // STARTED with id 3 in a list of 10 stores 3 and shows radio 3 with the pause
                // icon.
                int id = intent.getIntExtra("id",0);
                if (id >= 0 && id < ListaRadio.instance(getApplicationContext()).lista.size()) {
                    radioActual = id;
                    RadioEntity radio = ListaRadio.instance(getApplicationContext()).lista.get(radioActual);
                    showNotification(radio,true);
                }
            }else if ("STOPPED".equals(intent.getAction())||"PAUSED".equals(intent.getAction())) {
                // radioActual is used unchecked: after STARTED with id 3, a PAUSED shows radio 3
                // again, now with the play icon.
                RadioEntity radio = ListaRadio.instance(getApplicationContext()).lista.get(radioActual);
                Log.i("loooooog","llega aquiiiii");
                showNotification(radio,false);
            }
            Log.i("service a service","Radio a Notif "+intent.getAction());
        }
    }
}
