package com.jalretor.en.linea.de.peru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.en.linea.de.peru.models.FavoritoDao;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helpers: clears the app's singletons and waits for its background threads. */
public final class TestApp {

    private TestApp() {
    }

    public static void clearSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {ListaRadio.class, FavoritoDao.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared; set(null, null) on an
                // instance field would throw.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        MainActivity.radioService = null;
    }

    /** Lays the activity's window out on a 720 x 1280 screen, as drawing it would. */
    public static View layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return decor;
    }

    /** The row at this position of the list with this id, once laid out. */
    public static View row(Activity activity, int listId, int position) {
        layOut(activity);
        // Counts laid-out children, so a position past the visible rows gives null.
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows. */
    public static int drawableOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idles before each check, so queued main-looper work runs even when the condition
            // already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Background threads run on real time, so the wait sleeps rather than only idling
                // the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
