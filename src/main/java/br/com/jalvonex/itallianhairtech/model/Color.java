/*
 * Pairs a color Media with an optional tones Media and carries both as a Parcel. writeToParcel and
 * the private Parcel constructor must keep the same order.
 */
package br.com.jalvonex.itallianhairtech.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Color
 */
public class Color implements Parcelable {

    public static final String ARG = "br.com.jalvonex.itallianhairtech.model.Color.ARG";
    public static Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {

        @Override
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };

    private Media color;
    /**
     * Null when there are no tones; the one-argument constructor leaves it that way.
     */
    private Media tones = null;

    private Color(Parcel parcel) {
        // Both entries are read with Media's class loader and stored in Media fields, so they must
        // be Media or a subclass such as Brand.
        this.color = parcel.readParcelable(Media.class.getClassLoader());
        // The flag written before tones tells the reader whether a second Parcelable follows, so
        // an absent tones value costs only one int.
        if(parcel.readInt() == 1) {
            this.tones = parcel.readParcelable(Media.class.getClassLoader());
        }
    }

    public Color(Media color) {
        this.color = color;
    }

    public Color(Media color, Media tones) {
        this.color = color;
        this.tones = tones;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(color, flags);
        if (tones != null) {
            dest.writeInt(1);
            dest.writeParcelable(tones, flags);
        } else {
            dest.writeInt(0);
        }

    }

    public Media getColor() {
        return color;
    }

    public void setColor(Media color) {
        this.color = color;
    }

    public Media getTones() {
        return tones;
    }

    public void setTones(Media tones) {
        this.tones = tones;
    }
}
