/*
 * Keeps a list of URL strings with no repeats, which read() loads from a private app file and
 * write() saves back to it. read() creates the list, so it must run before addUrl, size or
 * getArrayAdapter. The file holds a version int, an entry count, then each URL as a modified-UTF-8
 * string.
 */
package com.jalretor.en.linea.de.peru;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class History {

    private static final String FILENAME   = "history.dat";
    private static final int    VERSION    = 1;

    private Context         ctx;
    private ArrayList<String> list;

    public History(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The adapter wraps the list object as it is now; a later read() makes a new list that older
     * adapters do not see.
     */
    public ArrayAdapter<String> getArrayAdapter() {
        return new ArrayAdapter<String>(ctx, android.R.layout.simple_dropdown_item_1line, list);
    }

    public void addUrl(String url) {
        // contains compares by equals, so an identical URL string is not added a second time.
        if (!list.contains(url)) {
            list.add(url);
        }
    }

    public int size() {
        return list.size();
    }

    public void read() {
        list = new ArrayList<String>();
        int n;
        // A missing file throws FileNotFoundException, an IOException, so the list stays empty; a
        // read that fails partway keeps the entries read before it.
        try (DataInputStream dis = new DataInputStream(ctx.openFileInput(FILENAME))) {
            // first int is the file format version, then the entry count
            dis.readInt();
            n = dis.readInt();
            while (n-- > 0) {
                list.add(dis.readUTF());
            }
        } catch (IOException e) {
        }
    }

    public void write() {
        // MODE_PRIVATE replaces the whole file, so each write saves the full current list.
        try (DataOutputStream dos = new DataOutputStream(ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE))) {
            dos.writeInt(VERSION);
            dos.writeInt(list.size());
            for (String url : list) {
                dos.writeUTF(url);
            }
        } catch (IOException e) {
        }
    }
}
