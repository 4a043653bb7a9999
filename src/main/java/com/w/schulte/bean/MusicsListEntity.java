/*
 * One track of the music list, passed between components as a Parcelable. The parcel carries all
 * four fields in a fixed order, including state. Because state is transient, Java serialization
 * and serializers that skip transient fields leave it out, so such copies read state back as 0,
 * not downloaded.
 */
package com.w.schulte.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the music list. state is kept on the device only: -1 downloading, 0 not
 * downloaded, 1 downloaded, and url then holds the local path.
 */
public class MusicsListEntity implements Parcelable {

    private String title;
    private String picture;
    private String url;
    /**
     * Written to and read from the parcel, so state survives passing through an Intent or Bundle
     * even though it is transient.
     */
    private transient int state;

    public MusicsListEntity() {
    }

    /**
     * Reads in the same order that writeToParcel writes; changing one without the other shifts
     * every later field.
     */
    protected MusicsListEntity(Parcel in) {
        title = in.readString();
        picture = in.readString();
        url = in.readString();
        state = in.readInt();
    }

    public static final Creator<MusicsListEntity> CREATOR = new Creator<MusicsListEntity>() {
        @Override
        public MusicsListEntity createFromParcel(Parcel in) {
            return new MusicsListEntity(in);
        }

        @Override
        public MusicsListEntity[] newArray(int size) {
            return new MusicsListEntity[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(picture);
        dest.writeString(url);
        dest.writeInt(state);
    }
}
