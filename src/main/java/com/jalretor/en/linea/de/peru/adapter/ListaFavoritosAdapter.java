package com.jalretor.en.linea.de.peru.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.en.linea.de.peru.MainActivity;
import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.models.RadioEntity;

import java.util.ArrayList;

/**
 * Lists the user's favourite stations; a tap on the heart toggles the favourite and a tap on the
 * row plays the station, both handled by MainActivity.
 */
public class ListaFavoritosAdapter extends RecyclerView.Adapter<ListaFavoritosAdapter.ViewHolder> {

    private ArrayList<RadioEntity> lista;
    /**
     * Must be a MainActivity, because both click handlers cast it to that type.
     */
    private Context context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgRadioLogo;
        public ImageView imgFavorito;

        public ViewHolder(View v,TextView t,ImageView i,ImageView f) {
            super(v);
            txtTitle = t;
            imgRadioLogo = i;
            imgFavorito = f;
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ListaFavoritosAdapter(ArrayList<RadioEntity> myDataset,Context context) {
        // The list is kept by reference, so any change the caller makes shows after
        // notifyDataSetChanged.
        lista = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ListaFavoritosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_list_item, parent, false);
        TextView t = (TextView)v.findViewById(R.id.txtTitle);
        ImageView i = (ImageView)v.findViewById(R.id.imgRadioLogo);
        ImageView f = (ImageView)v.findViewById(R.id.imgFavorito);
        ViewHolder vh = new ViewHolder(v,t,i,f);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.imgFavorito.setTag(lista.get(position).id);
        holder.txtTitle.setText(lista.get(position).nombre);
        holder.imgRadioLogo.setImageResource(lista.get(position).imagenRes);
        // The icon comes from the flag on the entity, so a toggle shows only after the row is
        // bound again.
        holder.imgFavorito.setImageResource(lista.get(position).favorito?R.drawable.icono_guardado:R.drawable.icono_no_guardado);

        // The position is captured when the row is bound; if rows move without a rebind, a click
        // acts on whatever entry now sits at that index.
        holder.imgFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).actualizarFavoritos(lista.get(position).id);
            }
        });
        ((View)holder.imgFavorito.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).reproducir(lista.get(position));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return lista.size();
    }
}
