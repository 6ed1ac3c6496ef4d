package com.jalretor.en.linea.de.peru.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
 * Lists recordings. Deleting goes through ListenerGrabaciones, and playing a recording goes
 * through MainActivity.reproducirGrabado.
 */
public class ListaGrabacionesAdapter extends RecyclerView.Adapter<ListaGrabacionesAdapter.ViewHolder> {

    private ArrayList<RadioEntity> lista;
    /**
     * Must be a MainActivity, because the row click casts it to that type.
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
    /**
     * Receives the row index of the recording to delete; the owner must update the list and notify
     * the adapter.
     */
    private ListenerGrabaciones listener;
    // Provide a suitable constructor (depends on the kind of dataset)
    public ListaGrabacionesAdapter(ArrayList<RadioEntity> myDataset,Context context,ListenerGrabaciones listener) {
        lista = myDataset;
        this.context = context;
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ListaGrabacionesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grabados_list_item, parent, false);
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

        holder.imgFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index captured at bind time; if items are removed without a rebind,
                // later rows can report an index that is out of date.
                listener.eliminar(position);
            }
        });

        ((View)holder.imgRadioLogo.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i( "ListaGrabacionesAdapter" ,"setOnClickListener() "+lista.get(position).nombre+" "+lista.get(position).id);
                ((MainActivity)context).reproducirGrabado(lista.get(position));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return lista.size();
    }


    /**
     * Implemented by the owner of the list, which knows how to remove the stored recording behind
     * a row.
     */
    public interface ListenerGrabaciones{
        public void eliminar(int position);
    }
}
