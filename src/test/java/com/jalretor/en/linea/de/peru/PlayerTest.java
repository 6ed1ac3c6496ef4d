/*
 * Tests RadioService's play, pause, switch, error, destroy and notification handling, and how the
 * player tab follows its broadcasts. Before each test the app is launched fresh through
 * Start.launch. Each step calls the service directly, then polls the main looper until the current
 * station id and both playing flags agree, so asynchronous preparation has finished before
 * anything is asserted. Results are read from the Robolectric shadow of the service's MediaPlayer,
 * from private fields fetched by reflection, and from the activity's views.
 */
package com.jalretor.en.linea.de.peru;

import static com.jalretor.en.linea.de.peru.TestApp.drawableOf;
import static com.jalretor.en.linea.de.peru.TestApp.text;
import static com.jalretor.en.linea.de.peru.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.app.Service;

import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.service.RadioService;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** RadioService's state machine and what the player tab shows of it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MainActivity activity;
    private RadioService service;
    private List<RadioEntity> lista;
    private MediaPlayer player;
    private ShadowMediaPlayer platform;

    @Before
    public void launch() throws Exception {
        // Clearing first keeps the ListaRadio and FavoritoDao instances and the service of an
        // earlier test from leaking into this launch.
        TestApp.clearSingletons();
        activity = Start.launch().get();
        service = MainActivity.radioService;
        lista = ListaRadio.instance(activity).lista;
        // The service's private platform player; its shadow reports states such as PAUSED, IDLE
        // and END, which the tests compare against.
        player = ReflectionHelpers.getField(service, "mediaPlayer");
        platform = shadowOf(player);
    }

    /**
     * The station id and both playing checks must all match, so a test does not move on while one
     * of the service's two views of playback still lags; waitUntil gives up after five seconds.
     */
    private void playing(int id, boolean playing) {
        waitUntil(() -> service.radioActual.id == id && service.fusedIsPlaying() == playing && service.isPlaying() == playing);
    }

    @Test
    public void pausedStationResumesWhereItWasWithoutANewSource() {
        service.reproducir(lista.get(1));
        playing(1, true);
        // Advancing the main looper clock by five seconds moves the shadow player's position to
        // about 5000 ms, which the last check uses to show that resuming continued from there
        // instead of reopening the stream at zero.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Choosing the station that is already playing pauses it rather than restarting it.
        service.reproducir(lista.get(1));
        playing(1, false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, platform.getState());
        service.reproducir(lista.get(1));
        playing(1, true);
        assertTrue(player.getCurrentPosition() >= 5000);
    }

    @Test
    public void switchingBetweenAacAndOtherStationsStopsTheOldPlayer() {
        // Station 0 plays through multiPlayer and station 2 through the platform player, as the
        // field checks below show.
        service.reproducir(lista.get(0));
        playing(0, true);
        service.reproducir(lista.get(2));
        playing(2, true);
        assertEquals(null, ReflectionHelpers.getField(service, "multiPlayer"));
        service.reproducir(lista.get(0));
        playing(0, true);
        // IDLE means the platform player was reset when station 0 took over, so it is not left
        // playing alongside multiPlayer.
        assertEquals(ShadowMediaPlayer.State.IDLE, platform.getState());
        assertNotNull(ReflectionHelpers.getField(service, "multiPlayer"));
    }

    @Test
    public void aStationThatCannotBeOpenedShowsAnErrorAndTheNextOnePlays() {
        // Registering an IOException for station 1's address makes the shadow player's
        // setDataSource throw it, so that station can never be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(lista.get(1).url), new IOException("unreachable"));
        // From idle, then switching from a playing station.
        for (int from : new int[] {-1, 0}) {
            if (from >= 0) {
                service.reproducir(lista.get(from));
                playing(from, true);
            }
            service.reproducir(lista.get(1));
            // In both cases the status text must read Error and playback must have stopped.
            waitUntil(() -> "Error".equals(text(activity, R.id.txtEstado)) && !service.isPlaying());
            assertFalse(lista.get(1).playing);
        }
        // A later station still plays, so the failure left the service usable.
        service.reproducir(lista.get(2));
        playing(2, true);
    }

    @Test
    public void destroyingTheServiceReleasesItsPlayers() {
        service.reproducir(lista.get(0));
        playing(0, true);
        service.onDestroy();
        // END is the state a MediaPlayer enters once it is released.
        assertEquals(ShadowMediaPlayer.State.END, platform.getState());
        assertFalse((boolean) ReflectionHelpers.getField(service, "multiPlayerPlaying"));
    }

    @Test
    public void notificationActionsPlayStepBackAndClose() {
        // With nothing playing yet, ACTION_PLAY starts station 0; NEXT and PREV then step to
        // station 1 and back.
        service.onStartCommand(new Intent(RadioService.ACTION_PLAY), 0, 1);
        playing(0, true);
        service.onStartCommand(new Intent(RadioService.ACTION_NEXT), 0, 2);
        playing(1, true);
        service.onStartCommand(new Intent(RadioService.ACTION_PREV), 0, 3);
        playing(0, true);
        // A null intent, as a sticky restart delivers, must still return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 4));
        service.onStartCommand(new Intent(RadioService.ACTION_STOP), 0, 5);
        // STOP must take the service out of the foreground and cancel its notification, so the
        // manager holds none.
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void playerTabShowsTheStateAndRecordIconOfEachBroadcast() {
        // Each broadcast action is paired with the status text the tab should then show.
        String[][] states = {{"CONNECTING", "Cargando"}, {"STARTED", "Reproduciendo"}, {"PAUSED", "Pausa"},
                {"ERROR", "Error"}, {"STOPPED", "Detenido"}};
        for (String[] state : states) {
            activity.sendBroadcast(new Intent(state[0]));
            // Idling delivers the broadcast to the activity's receiver before the text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state[0], state[1], text(activity, R.id.txtEstado));
        }
        // After the last broadcast, STOPPED, the play button shows its btn_play_active image.
        assertEquals(R.drawable.btn_play_active, drawableOf(activity.findViewById(R.id.btnPlay)));
        activity.sendBroadcast(new Intent("RECORDING_START"));
        shadowOf(Looper.getMainLooper()).idle();
        // RECORDING_START swaps the record button to its stop image, and RECORDING_STOP swaps it
        // back.
        assertEquals(R.drawable.grabarstop, drawableOf(activity.findViewById(R.id.btnRec)));
        activity.sendBroadcast(new Intent("RECORDING_STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.grabar, drawableOf(activity.findViewById(R.id.btnRec)));
    }
}
