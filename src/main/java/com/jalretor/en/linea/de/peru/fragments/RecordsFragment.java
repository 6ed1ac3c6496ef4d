/*
 * Shows the files in the shared recordings folder on external storage as a list, and deletes one
 * after the user confirms. onCreateView builds the RecyclerView with an adapter over
 * listaGrabaciones, makes sure the folder exists, then fills that list from the folder through
 * crearLista. The adapter's delete callback opens a confirmation dialog, and its Yes button
 * removes the file and calls crearLista again. The folder name comes from RecordHelper.folder, so
 * the fragment lists what RecordHelper records.
 */
package com.jalretor.en.linea.de.peru.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.adapter.ListaGrabacionesAdapter;
import com.jalretor.en.linea.de.peru.helpers.RecordHelper;
import com.jalretor.en.linea.de.peru.models.RadioEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the recordings stored in the recordings folder and lets the user delete them.
 */
public class RecordsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String LOG = "RecordsFragment";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView and handed to the adapter. crearLista refills this same instance
     * instead of replacing it, which is why notifyDataSetChanged is enough for the view to show
     * new entries. It stays null until the view is created.
     */
    private ArrayList<RadioEntity> listaGrabaciones;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public RecordsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_records, container, false);

        listaGrabaciones = new ArrayList<>();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclerGrabaciones);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The callback receives a row position, which eliminarGrabacion later uses as an index
        // into listaGrabaciones.
        mAdapter = new ListaGrabacionesAdapter(listaGrabaciones, getContext(), new ListaGrabacionesAdapter.ListenerGrabaciones() {
            @Override
            public void eliminar(int position) {
                eliminarGrabacion(position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The folder is created before listing so that listFiles finds a directory on first
        // launch; otherwise crearLista would get null and leave the list empty.
        crearCarpeta();
        crearLista();

        return view;
    }

    /**
     * Asks for confirmation before deleting the recording at position; position is resolved
     * against listaGrabaciones only when Yes is pressed. Both buttons share one listener, and only
     * BUTTON_POSITIVE has a case, so No just dismisses the dialog.
     */
    private void eliminarGrabacion(final int position) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        final RadioEntity radio = listaGrabaciones.get(position);

                        // radio.url holds only the file name, because crearLista sets it from
                        // File.getName, so the full path is rebuilt from the storage root and the
                        // folder.
                        File file = new File(Environment.getExternalStorageDirectory()+"/" + RecordHelper.folder, radio.url);
                        final boolean eliminado = file.delete();

                        // The list is rebuilt from disk whatever delete returned, so a file that
                        // could not be deleted shows up again. After a successful delete the entry
                        // disappears and every later row gets an id one lower.
                        crearLista();

                        Log.i("ListaGrabacionesAdapter","folder " + RecordHelper.folder);
                        Log.i("ListaGrabacionesAdapter","radio.url " + radio.url);
                        Log.i("ListaGrabacionesAdapter","eliminado " + eliminado);
                        Log.i("ListaGrabacionesAdapter","-----------------------------------------");
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Seguro de querer eliminarlo?").setPositiveButton("Si", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * mkdir creates only the last path element and its result is ignored; if it fails, crearLista
     * finds no directory and shows nothing.
     */
    private void crearCarpeta() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + RecordHelper.folder);

        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Rebuilds listaGrabaciones from the folder contents. It does nothing before onCreateView has
     * created the list. When listFiles returns null (folder missing or unreadable), the list and
     * the adapter are left as they were. An empty folder yields an empty list and a refresh.
     */
    public void crearLista() {

        if (listaGrabaciones != null){

            String path =  Environment.getExternalStorageDirectory() + "/" + RecordHelper.folder;
            File directory = new File(path);
            final File[] files = directory.listFiles();

            if (files!=null){

                final ArrayList<String> nombres = new ArrayList<>();
                listaGrabaciones.clear();

                for (int i = 0; i < files.length; i++) {
                    nombres.add(files[i].getName());
                }

                // newest recordings first (names start with the date)
                Collections.sort(nombres, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // The arguments are swapped to sort in descending order, ignoring case: of
                        // two names that differ first in the seconds field, such as ..._05 and
                        // ..._30, the one ending _30 comes first.
                        return rhs.compareToIgnoreCase(lhs);
                    }
                });

                // Loops over files.length, which equals nombres.size because nombres has one name
                // per file.
                for (int i = 0; i < files.length; i++) {

                    RadioEntity radio = new RadioEntity();
                    radio.url = nombres.get(i);
                    // The display name drops every ".3gp" occurrence, while url keeps the full
                    // file name for deleting and playing.
                    radio.nombre = nombres.get(i).replace(".3gp","");
                    // id is the row's position after sorting, not a stable key, so it changes
                    // whenever the folder contents change.
                    radio.id = i;
                    radio.imagenRes = R.drawable.station_default;
                    radio.tipo = "3gp";
                    listaGrabaciones.add(radio);
                }


                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Forwards to the listener if one is set; onDetach clears mListener, so calls after detaching
     * do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for communicating interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
