/*
 * Plain data holder for one radio station; every field is public and mutable.
 */
package com.jalretor.en.linea.de.peru.models;

public class RadioEntity {
    public String nombre;
    public int imagenRes;
    public String url;
    public String imagenUrl;
    public String tipo;
    public boolean favorito;
    public boolean playing;
    public int id;

}
