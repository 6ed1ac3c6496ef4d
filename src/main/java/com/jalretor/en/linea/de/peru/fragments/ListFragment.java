package com.jalretor.en.linea.de.peru.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.adapter.ListaRadiosAdapter;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

/**
 * Lists every station; a row plays it and its heart toggles the favourite.
 */
public class ListFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    public ListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclerRadios);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter holds the shared list, so favourite changes show after a redraw.
        mAdapter = new ListaRadiosAdapter(ListaRadio.instance(getContext()).lista, getContext());
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Redraws the rows so the hearts match the favorito flags of the shared list. Before
     * onCreateView the adapter is null and this does nothing.
     */
    public void actualizarFavoritos() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
