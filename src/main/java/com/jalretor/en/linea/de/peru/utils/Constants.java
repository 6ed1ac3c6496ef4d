package com.jalretor.en.linea.de.peru.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Constants {

    /**
     * The drawable with this id as a Bitmap, for the notification's image views.
     */
    public static Bitmap getDefaultAlbumArt(Context context, int imagenRes) {
        // The bitmap is decoded anew on every call, and the result is null if the resource cannot
        // be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), imagenRes);
    }
}
