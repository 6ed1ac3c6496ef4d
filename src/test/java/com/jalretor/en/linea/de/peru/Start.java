/*
 * Launches the app under Robolectric as a phone would. RadioService is created first, and every
 * station address is registered with the shadow MediaPlayer. The service's binder is then tied to
 * the application, so MainActivity's bind receives it. The activity is then set up and the main
 * looper drained. The start test lays the window out, draws it into a 720 x 1280 bitmap and writes
 * it as a PNG under target.
 */
package com.jalretor.en.linea.de.peru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.service.RadioService;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a phone would and saves its screen: mvn -B test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The phone's part: RadioService bound to the activity, the platform player accepting every
     * station address, then MainActivity launched.
     */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly so that its onBind result can be handed to the binding
        // below.
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        for (RadioEntity radio : ListaRadio.instance(app).lista)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Any bindService call for RadioService's component now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work the setup posted, such as the service connection callback, before
        // the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        View decor = TestApp.layOut(launch().get());
        // The size matches the one TestApp.layOut measures the window to, so the drawing fills the
        // bitmap exactly.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }
}
