/*
 * Checks that History keeps each URL only once, in the order it was first added, and that write
 * followed by read on a new instance brings the list back through its file.
 */
package com.jalretor.en.linea.de.peru;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void keepsDistinctUrlsThroughHistoryDat() {
        History history = new History(RuntimeEnvironment.getApplication());
        // No history.dat yet: an empty list.
        history.read();
        assertEquals(0, history.size());
        history.addUrl("http://localhost:8000/lima.aac");
        history.addUrl("http://localhost:8000/cusco.mp3");
        // A repeat of the first URL; the list read back still has two entries, with that URL
        // first.
        history.addUrl("http://localhost:8000/lima.aac");
        history.write();

        History again = new History(RuntimeEnvironment.getApplication());
        again.read();
        assertEquals(2, again.size());
        // The adapter lists the entries in the same order that read restored them.
        ArrayAdapter<String> adapter = again.getArrayAdapter();
        assertEquals("http://localhost:8000/lima.aac", adapter.getItem(0));
        assertEquals("http://localhost:8000/cusco.mp3", adapter.getItem(1));
    }
}
