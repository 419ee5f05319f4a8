/*
 * Pairs a bitmap drawable with the image URL it belongs to, and bases hashing and equality on the
 * URL alone, so the drawable never affects whether two instances match.
 */
package com.renvefen.renvefen.adapter;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

public class Bean implements Serializable{
    public BitmapDrawable drawable;
    public String urlImage;

    public Bean(BitmapDrawable drawable,String urlImage){
        this.drawable = drawable;
        this.urlImage = urlImage;
    }

    private static final long serialVersionUID = 336864987788062612L;
    @Override
    public int hashCode() {
        return (urlImage == null) ? 0 : urlImage.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // An instance whose URL is null equals only itself. Otherwise a match needs the same
        // runtime class and an equal URL string.
        if (urlImage == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Bean other = (Bean) obj;
        if (!urlImage.equals(other.urlImage))
            return false;
        return true;
    }



}
