/*
 * Checks NotificationService from both sides: broadcasts about the radio's state set the station
 * shown in its foreground notification, and notification actions delivered to onStartCommand are
 * sent on as broadcasts. The station name is read by inflating the notification's remote views,
 * and each broadcast is followed by idling the main looper so that the receiver runs before the
 * check.
 */
package com.jalretor.en.linea.de.peru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalretor.en.linea.de.peru.service.NotificationService;
import com.jalretor.en.linea.de.peru.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationService> controller;
    private NotificationService service;

    @Before
    public void create() throws Exception {
        TestApp.clearSingletons();
        controller = Robolectric.buildService(NotificationService.class).create();
        service = controller.get();
    }

    private String shownStation() {
        // Returns null while the service has not put up any foreground notification.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        if (shown == null) return null;
        return ((TextView) shown.contentView.apply(app, null).findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void radioBroadcastsShowTheirStationAndIdsOutsideTheListAreIgnored() {
        // The list holds ids 0 to 2, so id 3 is ignored and no notification appears.
        broadcast(new Intent("CONNECTING").putExtra("id", 3));
        assertNull(shownStation());
        broadcast(new Intent("STARTED").putExtra("id", 2));
        assertEquals("Radio Arequipa", shownStation());
        // An out-of-range id and a PAUSED broadcast both leave the last station shown.
        broadcast(new Intent("STARTED").putExtra("id", -1));
        broadcast(new Intent("PAUSED"));
        assertEquals("Radio Arequipa", shownStation());
        // A destroyed service hears no more broadcasts.
        controller.destroy();
        // After destroy, the earlier notification is gone and a new broadcast does not bring one
        // back.
        broadcast(new Intent("STARTED").putExtra("id", 0));
        assertNull(shownStation());
    }

    @Test
    public void notificationButtonsAreRelayedAsBroadcasts() {
        // Each pair maps a notification action to the broadcast action that onStartCommand must
        // send; the last broadcast sent is checked after each action.
        String[][] relays = {{RadioService.ACTION_PREV, NotificationService.MODE_BACK},
                {RadioService.ACTION_PLAY, NotificationService.MODE_START},
                {RadioService.ACTION_NEXT, NotificationService.MODE_NEXT}};
        for (String[] relay : relays) {
            service.onStartCommand(new Intent(relay[0]), 0, 1);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(relay[1], sent.get(sent.size() - 1).getAction());
        }
        // The null intent of a sticky restart.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // The stop action makes the service stop itself.
        service.onStartCommand(new Intent(RadioService.ACTION_STOP), 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
