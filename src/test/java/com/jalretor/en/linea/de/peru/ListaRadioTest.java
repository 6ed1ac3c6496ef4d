/*
 * Checks that the station list built by ListaRadio has the expected ids, types and images, and how
 * favourites are stored by name in FavoritoDao and applied to the list's flags. Each test starts
 * from cleared singletons, so the list is parsed again and the favourite flags are read from the
 * database at that point.
 */
package com.jalretor.en.linea.de.peru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jalretor.en.linea.de.peru.models.FavoritoDao;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The station list and its favourites, stored through FavoritoDao. */
@RunWith(RobolectricTestRunner.class)
public class ListaRadioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FavoritoDao dao;

    @Before
    public void clear() throws Exception {
        // Cleared first so that the list and the DAO are built again for this test.
        TestApp.clearSingletons();
        dao = FavoritoDao.getInstance(app);
    }

    @Test
    public void stationsAreParsedWithTheDefaultImageForUnknownNames() {
        ArrayList<RadioEntity> lista = ListaRadio.instance(app).lista;
        // There are three test stations; ids follow list order, and a name with no matching logo
        // gets station_default.
        assertEquals(3, lista.size());
        RadioEntity lima = lista.get(0);
        assertEquals(0, lima.id);
        assertEquals("Radio Lima", lima.nombre);
        assertEquals("http://localhost:8000/lima.aac", lima.url);
        assertEquals("aac", lima.tipo);
        assertEquals(R.drawable.logo_lima, lima.imagenRes);
        assertEquals(2, lista.get(2).id);
        assertEquals("mp3", lista.get(1).tipo);
        assertEquals(R.drawable.station_default, lista.get(1).imagenRes);
    }

    @Test
    public void favouriteFlagsMatchStoredNamesIgnoringCase() {
        // Stored before the list is first built, and written in capitals, yet it still marks the
        // matching station.
        dao.add("RADIO CUSCO");
        ListaRadio lista = ListaRadio.instance(app);
        assertTrue(lista.lista.get(1).favorito);
        assertFalse(lista.lista.get(0).favorito);

        dao.add("radio arequipa");
        // A name added later takes effect only after actualizarFavoritos reads the stored names
        // again.
        lista.actualizarFavoritos(app);
        assertTrue(lista.lista.get(1).favorito);
        assertTrue(lista.lista.get(2).favorito);
        assertFalse(lista.lista.get(0).favorito);

        // None stored clears them all.
        dao.delete("RADIO CUSCO");
        dao.delete("radio arequipa");
        lista.actualizarFavoritos(app);
        for (RadioEntity radio : lista.lista) assertFalse(radio.favorito);
    }

    @Test
    public void daoTogglesByNameDeletesEveryRowOfANameAndFindsRowsByPosition() {
        ListaRadio lista = ListaRadio.instance(app);
        // procesar takes a list index and toggles that station's name: the first call stores it,
        // and after a refresh the second call removes it.
        dao.procesar(2);
        assertEquals(Arrays.asList("Radio Arequipa"), dao.getAll());
        lista.actualizarFavoritos(app);
        dao.procesar(2);
        assertEquals(0, dao.getAll().size());

        // Duplicate names are stored as separate rows, and one delete by name removes all of them.
        dao.add("Radio Lima");
        dao.add("Radio Lima");
        dao.add("Radio Cusco");
        dao.delete("Radio Lima");
        assertEquals(Arrays.asList("Radio Cusco"), dao.getAll());

        // get looks rows up by the position column, which add does not fill, so the row is written
        // directly into the database.
        assertFalse(dao.get(4));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("radios.db").getPath(), null, 0);
        db.execSQL("insert into favoritos (position, nombre) values (?, ?)", new Object[] {4, "Radio Lima"});
        db.close();
        assertTrue(dao.get(4));
    }
}
