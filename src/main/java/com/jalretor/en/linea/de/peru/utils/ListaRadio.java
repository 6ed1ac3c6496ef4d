/*
 * Builds one shared list of radio stations from a string array resource, and marks a station as a
 * favorite when its name matches, ignoring case, a name returned by FavoritoDao. The first call to
 * instance builds the list with the Context it is given; later calls return the same object and
 * ignore their Context. actualizarFavoritos reads the favorite names again and rewrites each
 * station's favorito flag in place, so anyone holding lista sees the change.
 */
package com.jalretor.en.linea.de.peru.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.models.FavoritoDao;
import com.jalretor.en.linea.de.peru.models.RadioEntity;

import java.util.ArrayList;

public class ListaRadio
{
    private static ListaRadio instance;
    public ArrayList<RadioEntity> lista;

    public static ListaRadio instance(Context context)
    {
        if(instance==null)
            instance = new ListaRadio(context);
        return instance;
    }

    private ListaRadio(Context context)
    {
        armarListaXml(context);
    }

    private void armarListaXml(Context context)
    {
        lista = new ArrayList<>();
        ArrayList<String> listaFavoritos = new ArrayList<>();
        listaFavoritos.addAll(FavoritoDao.getInstance(context).getAll());
        String[] entradas = context.getResources().getStringArray(R.array.lista_radios);
        Resources rs = context.getResources();
        for(int i=0;i<entradas.length;i++)
        {
            // Each entry has the form "nombre-_-url;tipo_-_imagen"
            RadioEntity r = new RadioEntity();
            // The id is the entry's position in the resource array.
            r.id = i;
            // For example, "Radio A-_-stream;mp3_-_logo_a" gives the name "Radio A", the url
            // "stream", the type "mp3" and the drawable name "logo_a".
            r.nombre = entradas[i].substring(0,entradas[i].indexOf("-_-"));
            r.url = entradas[i].substring(entradas[i].indexOf("-_-")+3,entradas[i].indexOf(";"));
            r.tipo = entradas[i].substring(entradas[i].indexOf(";")+1,entradas[i].indexOf("_-_"));
            r.imagenRes = rs.getIdentifier(entradas[i]
                    .substring(entradas[i].indexOf("_-_")+3,entradas[i].length()), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so the station gets the
            // default image.
            r.imagenRes = r.imagenRes == 0 ? R.drawable.station_default : r.imagenRes;
            // The loop goes on after a match, and a later name that does not match only logs, so
            // the flag stays true once it is set.
            for(String nombre : listaFavoritos)
            {
                if(r.nombre.toLowerCase().equals(nombre.toLowerCase()))
                {
                    r.favorito = true;
                    Log.i("favorito ini",r.id+" True "+r.nombre);
                }
                else
                    Log.i("favorito ini",r.id+" False "+r.nombre);
            }
            lista.add(r);
        }
    }

    public void actualizarFavoritos(Context context)
    {
        ArrayList<String> listaFavoritos = new ArrayList<>();
        listaFavoritos.addAll(FavoritoDao.getInstance(context).getAll());
        Log.i("favorito","size lista "+lista.size());
        Log.i("favorito","size fav "+listaFavoritos.size());
        for(RadioEntity r : lista)
        {
            // With no favorites, every station's flag is cleared.
            if(listaFavoritos.size() > 0)
            {
                // A match sets the flag true and breaks, while each mismatch sets it false, so the
                // flag ends true only if some name matched.
                for(String nombre : listaFavoritos)
                    if(r.nombre.toLowerCase().equals(nombre.toLowerCase()))
                    {
                        r.favorito = true;
                        Log.i("favorito act",r.id+" True "+r.nombre);
                        break;
                    }
                    else
                    {
                        r.favorito = false;
                        Log.i("favorito act",r.id+" False "+r.nombre);
                    }
            }
            else
                r.favorito = false;
        }
        for(RadioEntity r : lista)
        {
            if(r.favorito)
                Log.i("favorito queda",r.id+" True "+r.nombre);
        }
    }
}
