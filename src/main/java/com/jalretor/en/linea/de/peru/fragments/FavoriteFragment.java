package com.jalretor.en.linea.de.peru.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.adapter.ListaFavoritosAdapter;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

import java.util.ArrayList;

/**
 * Lists the favourite stations; a row plays it and its heart removes it.
 */
public class FavoriteFragment extends Fragment {

    private ArrayList<RadioEntity> listaFavoritos;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        // Created before the adapter, which keeps this same instance.
        listaFavoritos = new ArrayList<>();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.reciclerFavoritos);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new ListaFavoritosAdapter(listaFavoritos, getContext());
        mRecyclerView.setAdapter(mAdapter);

        // This runs on every new view, so a rebuilt view lists the favourites again.
        actualizarFavoritos();

        return view;
    }

    /**
     * Rebuilds the list from the stations whose favorito flag is set.
     */
    public void actualizarFavoritos() {
        // The list is null until onCreateView has run, so a refresh sent before the view exists
        // does nothing.
        if (listaFavoritos != null) {
            // The list is cleared and refilled in place because the adapter holds this instance; a
            // new list would leave the adapter showing the old one.
            listaFavoritos.clear();
            for (RadioEntity radio : ListaRadio.instance(getContext()).lista)
                if (radio.favorito)
                    listaFavoritos.add(radio);
            // mAdapter is set in the same onCreateView as listaFavoritos, so it is not null here.
            mAdapter.notifyDataSetChanged();
        }
    }
}
