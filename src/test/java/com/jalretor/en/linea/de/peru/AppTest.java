/*
 * Drives the app end to end under Robolectric: each test starts from a MainActivity launched
 * through Start after the singletons are cleared, and reaches the RadioService through the static
 * MainActivity.radioService. Tests act on views, such as clicks, tab changes and list rows, then
 * either idle the main looper or poll with waitUntil, because playback, recording and status
 * updates finish later. The @After hook stops the recorder's capture and playback so nothing one
 * test started runs into the next. The small helpers wrap the steps that most tests repeat.
 */
package com.jalretor.en.linea.de.peru;

import static com.jalretor.en.linea.de.peru.TestApp.drawableOf;
import static com.jalretor.en.linea.de.peru.TestApp.row;
import static com.jalretor.en.linea.de.peru.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jalretor.en.linea.de.peru.helpers.RecordHelper;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.service.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** One test a job of ../shared/JOBS.md, driven through MainActivity as the start joins it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Captured once per launch, so a test that sets MainActivity.radioService to null can still
     * restore it from here.
     */
    private RadioService service;

    @Before
    public void launch() throws Exception {
        // Cleared before launching so the station list and favourites are built again from storage
        // rather than reused from a previous test or launch.
        TestApp.clearSingletons();
        controller = Start.launch();
        activity = controller.get();
        service = MainActivity.radioService;
    }

    @After
    public void stopRecordings() {
        // Runs even when a test fails, so a recording or recorded-file playback that the test
        // started does not carry into the next one.
        service.recordHelper.stop_rec();
        service.recordHelper.stop_play();
    }

    private String text(int id) {
        return TestApp.text(activity, id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void waitPlaying(String station) {
        // Both conditions are needed, because the status text alone could still be showing an
        // earlier station.
        waitUntil(() -> "Reproduciendo".equals(text(R.id.txtEstado)) && station.equals(text(R.id.txtNombreRadio)));
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewpager);
    }

    private void showTab(int tab) {
        pager().setCurrentItem(tab);
        // Idling lets the pager create and attach the chosen tab's fragment before the test looks
        // up its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void checkTabs() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        int[] icons = {R.drawable.listaradios, R.drawable.playradio, R.drawable.favoritosmenu, R.drawable.rec, R.drawable.chatcito};
        assertEquals(icons.length, tabs.getTabCount());
        // Child 1 of each tab's custom view is the icon, and the order must match the pager's five
        // pages.
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], drawableOf(((ViewGroup) tabs.getTabAt(i).getCustomView()).getChildAt(1)));
        // The player tab, index 1, is the one selected at start, and it shows the first station.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Radio Lima", text(R.id.txtNombreRadio));
    }

    @Test
    public void mainScreenOpensOnThePlayerTabAndIsRebuiltWhenTheScreenTurns() throws Exception {
        assertSame(service, MainActivity.radioService);
        // The service must be started, not only bound, so that it can outlive the activity.
        assertEquals(RadioService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        checkTabs();
        ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(activity, MainActivity.class), 0);
        int turn = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        // Both flags must be declared so that Android delivers the turn to the running activity
        // instead of recreating it.
        assertEquals(turn, info.configChanges & turn);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        checkTabs();
        // The rebuilt tabs are the ones MainActivity refreshes.
        row(activity, R.id.reciclerRadios, 0).findViewById(R.id.imgFavorito).performClick();
        // The player tab's button follows a favourite toggled from the list tab, which shows that
        // both rebuilt tabs are refreshed.
        assertEquals(R.drawable.favoritos1, drawableOf(activity.findViewById(R.id.btFavorite)));
    }

    @Test
    public void tappingAStationPlaysItOnThePlayerTab() {
        View lima = row(activity, R.id.reciclerRadios, 0);
        View cusco = row(activity, R.id.reciclerRadios, 1);
        assertEquals("Radio Lima", ((TextView) lima.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.logo_lima, drawableOf(lima.findViewById(R.id.imgRadioLogo)));
        // A station without its own logo falls back to station_default, and a station that is not
        // a favourite shows the empty heart.
        assertEquals(R.drawable.station_default, drawableOf(cusco.findViewById(R.id.imgRadioLogo)));
        assertEquals(R.drawable.icono_no_guardado, drawableOf(cusco.findViewById(R.id.imgFavorito)));
        // The tap is made while the list tab is shown, so the assertion after playback shows that
        // the pager moves back to the player tab.
        showTab(0);
        cusco.performClick();
        waitPlaying("Radio Cusco");
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void playPausesAndSwitchesStationsThroughTheirPlayers() {
        click(R.id.btnPlay);
        waitPlaying("Radio Lima");
        assertEquals(R.drawable.btn_pause_active, drawableOf(activity.findViewById(R.id.btnPlay)));
        // The service's private platform player is read by reflection so that its data source can
        // be inspected.
        ShadowMediaPlayer platform = shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer"));
        // aac goes through MultiPlayer, so the service's own player is untouched.
        assertNull(platform.getDataSource());

        click(R.id.btnPlay);
        // Pausing must change both the status text and the service's combined playing state.
        waitUntil(() -> "Pausa".equals(text(R.id.txtEstado)) && !service.fusedIsPlaying());
        assertEquals(R.drawable.btn_play_active, drawableOf(activity.findViewById(R.id.btnPlay)));

        row(activity, R.id.reciclerRadios, 1).performClick();
        waitPlaying("Radio Cusco");
        // An mp3 station is given to the platform player with its own URL, and the player tab
        // takes that station's logo.
        assertEquals(DataSource.toDataSource("http://localhost:8000/cusco.mp3"), platform.getDataSource());
        assertEquals(R.drawable.station_default, drawableOf(activity.findViewById(R.id.imgRadioLogo)));
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndStopAtItsEnds() {
        // At the first station, Back leaves the id at 0 and does not start playback.
        click(R.id.btnBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.radioActual.id);
        assertFalse(service.isPlaying());
        click(R.id.btnNext);
        waitPlaying("Radio Cusco");
        click(R.id.btnNext);
        waitPlaying("Radio Arequipa");
        // The list has three stations, so Next at id 2 leaves the station unchanged instead of
        // wrapping to the start.
        click(R.id.btnNext);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.radioActual.id);
        click(R.id.btnBack);
        waitPlaying("Radio Cusco");
    }

    @Test
    public void favouriteToggleRefreshesEveryTabAndSurvivesARestart() throws Exception {
        // One tap on a row's heart must update three places: the player's button, the row's own
        // heart and the favourites tab.
        row(activity, R.id.reciclerRadios, 0).findViewById(R.id.imgFavorito).performClick();
        assertEquals(R.drawable.favoritos1, drawableOf(activity.findViewById(R.id.btFavorite)));
        assertEquals(R.drawable.icono_guardado, drawableOf(row(activity, R.id.reciclerRadios, 0).findViewById(R.id.imgFavorito)));
        assertEquals("Radio Lima", ((TextView) row(activity, R.id.reciclerFavoritos, 0).findViewById(R.id.txtTitle)).getText().toString());

        // The player's button toggles the current station, the first one, so the favourites tab
        // becomes empty again.
        click(R.id.btFavorite);
        assertEquals(R.drawable.favoritos, drawableOf(activity.findViewById(R.id.btFavorite)));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.reciclerFavoritos)).getAdapter().getItemCount());

        // Marked again before the activity is destroyed, so after a new launch the flags can only
        // have come back from stored data.
        click(R.id.btFavorite);
        controller.pause().stop().destroy();
        launch();
        assertEquals(R.drawable.favoritos1, drawableOf(activity.findViewById(R.id.btFavorite)));
        assertEquals(R.drawable.icono_guardado, drawableOf(row(activity, R.id.reciclerRadios, 0).findViewById(R.id.imgFavorito)));
    }

    @Test
    public void favouritesTabPlaysAndRemovesItsStations() {
        // The favourites tab keeps the order of the station list, so its row 0 is the second
        // station and its row 1 is the third.
        row(activity, R.id.reciclerRadios, 1).findViewById(R.id.imgFavorito).performClick();
        row(activity, R.id.reciclerRadios, 2).findViewById(R.id.imgFavorito).performClick();
        showTab(2);
        row(activity, R.id.reciclerFavoritos, 1).performClick();
        waitPlaying("Radio Arequipa");
        assertEquals(1, pager().getCurrentItem());
        // Removing row 0 moves the remaining station up, leaves no second row and clears that
        // station's heart in the list tab.
        row(activity, R.id.reciclerFavoritos, 0).findViewById(R.id.imgFavorito).performClick();
        View left = row(activity, R.id.reciclerFavoritos, 0);
        assertEquals("Radio Arequipa", ((TextView) left.findViewById(R.id.txtTitle)).getText().toString());
        assertNull(row(activity, R.id.reciclerFavoritos, 1));
        assertEquals(R.drawable.icono_no_guardado, drawableOf(row(activity, R.id.reciclerRadios, 1).findViewById(R.id.imgFavorito)));
    }

    @Test
    public void volumeBarSetsAndFollowsTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.volumebar);
        // The bar's range is the music stream's range, and moving the bar sets the stream volume
        // directly.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume keys change the volume and the system settings.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The bar reads the volume again when this settings URI reports a change, and idling the
        // looper delivers that change.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, bar.getProgress());
    }

    @Test
    public void recordingWritesAFileAndListsItWhenStopped() {
        // Each read waits 40 ms and then reports a full buffer, so the recording grows at a steady
        // pace instead of filling as fast as the loop can run; an interrupted read returns 0
        // bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        showTab(3);
        // Ending on tab 2 keeps both of its neighbours, tabs 1 and 3, attached under ViewPager's
        // default offscreen limit of one, so the recordings list exists when the file is added.
        showTab(2);
        File folder = new File(Environment.getExternalStorageDirectory(), RecordHelper.folder);
        click(R.id.btnRec);
        // Waits until exactly one file exists and it already holds data.
        waitUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        assertEquals(R.drawable.grabarstop, drawableOf(activity.findViewById(R.id.btnRec)));
        click(R.id.btnRec);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping restores the button, leaves a .3gp file and adds that file to the recordings
        // list.
        assertEquals(R.drawable.grabar, drawableOf(activity.findViewById(R.id.btnRec)));
        assertTrue(folder.listFiles()[0].getName().endsWith(".3gp"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.reciclerGrabaciones)).getAdapter().getItemCount());
        // Reset so that later tests get the default audio source again.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingsTabListsNewestFirstPlaysAndDeletesAfterAsking() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), RecordHelper.folder);
        folder.mkdirs();
        // The names sort so that the later stamp comes first, and each file holds 3200 zero bytes.
        File older = new File(folder, "2025_01_02__10_00_00__5.3gp");
        File newer = new File(folder, "2025_11_30__09_15_00__7.3gp");
        for (File f : new File[] {older, newer}) java.nio.file.Files.write(f.toPath(), new byte[3200]);
        showTab(3);
        // A row's title is the file name without its .3gp extension.
        assertEquals("2025_11_30__09_15_00__7", ((TextView) row(activity, R.id.reciclerGrabaciones, 0).findViewById(R.id.txtTitle)).getText().toString());

        // A recording handed to reproducir while a station is current plays itself.
        RadioEntity recording = new RadioEntity();
        // The url is only the file name, and tipo 3gp marks the entity as a recording rather than
        // a stream.
        recording.nombre = "2025_11_30__09_15_00__7";
        recording.url = newer.getName();
        recording.tipo = "3gp";
        recording.imagenRes = R.drawable.station_default;
        service.reproducir(recording);
        waitUntil(() -> recording.nombre.equals(text(R.id.txtNombreRadio)) && recording.playing);
        // Another recording stops this one, and leaves the idle stream player alone, as a phone would.
        shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer"))
                .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Tapping a row plays that recording through the recorder's own player, which playRunFlag
        // shows is running.
        row(activity, R.id.reciclerGrabaciones, 1).performClick();
        waitPlaying("2025_01_02__10_00_00__5");
        assertTrue(service.recordHelper.playRunFlag);
        service.recordHelper.stop_play();

        showTab(3);
        row(activity, R.id.reciclerGrabaciones, 0).findViewById(R.id.imgFavorito).performClick();
        // Deleting asks first; the negative button must leave the file in place.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Seguro de querer eliminarlo?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(newer.exists());
        row(activity, R.id.reciclerGrabaciones, 0).findViewById(R.id.imgFavorito).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button deletes only the chosen file, and the list shrinks to the one that
        // is left.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.reciclerGrabaciones)).getAdapter().getItemCount());
    }

    @Test
    public void notificationShowsTheStationAndItsButtonsReachTheService() {
        row(activity, R.id.reciclerRadios, 1).performClick();
        waitPlaying("Radio Cusco");
        android.app.Notification shown = shadowOf(service).getLastForegroundNotification();
        // The notification's remote views are inflated here so that the station name and the
        // buttons can be read and clicked.
        View views = shown.contentView.apply(app, null);
        assertEquals("Radio Cusco", ((TextView) views.findViewById(R.id.status_bar_track_name)).getText().toString());
        views.findViewById(R.id.status_bar_next).performClick();
        // The launch also started services, so the queue is skipped forward until the intent from
        // the Next button is reached.
        Intent next = shadowOf(app).getNextStartedService();
        while (!RadioService.ACTION_NEXT.equals(next.getAction())) next = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.class.getName(), next.getComponent().getClassName());
        // Started services are not run automatically here, so the intent is handed to the running
        // service by hand.
        service.onStartCommand(next, 0, 1);
        waitPlaying("Radio Arequipa");
    }

    @Test
    public void aCallPausesThePlayingStationAndItsEndResumesIt() {
        row(activity, R.id.reciclerRadios, 1).performClick();
        waitPlaying("Radio Cusco");
        ShadowLooper calls = shadowOf(Looper.getMainLooper());
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A call while the service is not connected changes nothing.
        MainActivity.radioService = null;
        // Each state is idled in turn so that the listener sees all three changes while no service
        // is reachable.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            shadowOf(phone).setCallState(state);
            calls.idle();
        }
        // Once the service is back, the station is still playing because the earlier calls were
        // ignored.
        MainActivity.radioService = service;
        assertTrue(service.fusedIsPlaying());
        // Ringing pauses the station, off-hook keeps it paused, and idle resumes the same station.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitUntil(() -> "Pausa".equals(text(R.id.txtEstado)));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        calls.idle();
        assertFalse(service.fusedIsPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitPlaying("Radio Cusco");
        assertTrue(service.fusedIsPlaying());
    }

    @Test
    public void theLastStationIsRestoredWhenTheServiceStartsAgain() {
        click(R.id.btnPlay);
        waitPlaying("Radio Lima");
        row(activity, R.id.reciclerRadios, 2).performClick();
        waitPlaying("Radio Arequipa");
        // A new service instance reads the last station back, id 2, without any activity attached.
        RadioService again = Robolectric.buildService(RadioService.class).create().get();
        assertEquals(2, again.radioActual.id);
    }

    @Test
    public void playerShowsABannerAndTheInterstitialComesEightSecondsAfterLoading() {
        RelativeLayout ads = activity.findViewById(R.id.layoutAdmobPlayer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // At 7 seconds the toast has not shown yet, and after one more second it has, which fixes
        // the delay at 8 seconds.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertFalse(ShadowToast.showedToast("Anuncio"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast("Anuncio"));
    }

    @Test
    public void chatTabOpensTheChatPage() {
        showTab(4);
        WebView chat = activity.findViewById(R.id.webChat);
        // The chat tab loads the url_chat string as given.
        assertEquals(activity.getString(R.string.url_chat), shadowOf(chat).getLastLoadedUrl());
    }

    @Test
    public void leavingStopsTheServiceOnlyWhenNothingPlays() {
        click(R.id.btnPlay);
        waitPlaying("Radio Lima");
        // Leaving while a station plays unbinds the service but does not stop it.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // Handing the current station to reproducir again stops it, so nothing is playing when the
        // second activity leaves.
        service.reproducir(service.radioActual);
        waitUntil(() -> !service.fusedIsPlaying());
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        second.pause().stop().destroy();
        // With nothing playing, leaving makes the service stop itself; the count now includes the
        // unbind from both activities.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
