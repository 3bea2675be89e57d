/*
 * Carries an AdvertData across Android Parcels by writing its fields in one fixed order and
 * reading them back in the same order in the protected constructor, which CREATOR calls.
 * JSON-valued members travel as strings: extra as its JSON text, and adObject through
 * AdObject.toJson and AdObject.parse. Null is written when either of them is absent. A parcelled
 * ad counts as valid only when it holds an adObject that itself reports valid.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonParser;

public class AdDataParcel extends AdvertData implements Parcelable {

    public AdDataParcel() {
    }

    /**
     * Reads must match writeToParcel step for step. Adding, removing or reordering a field in one
     * method without the other shifts every later read onto the wrong value.
     */
    protected AdDataParcel(Parcel in) {
        this.impId = in.readString();
        this.styleId = in.readString();
        this.type = in.readString();
        this.orderId = in.readString();
        this.sid = in.readString();
        this.crid = in.readString();
        this.clickId = in.readString();
        this.source = in.readString();
        this.billType = in.readString();
        this.landingPageVersion = in.readLong();
        // A null string means writeToParcel had no extra, so extra keeps its default instead of
        // being parsed.
        String extStr = in.readString();
        if (extStr != null) {
            this.extra = JsonParser.parseString(extStr).getAsJsonObject();
        }
        this.impTrackers = in.createTypedArray(AdImpTracker.CREATOR);
        this.clickTrackers = in.createStringArray();
        this.config = in.readParcelable(AdConfig.class.getClassLoader());
        this.appExt = in.readParcelable(AppExt.class.getClassLoader());
        this.entryStat = in.readParcelable(EntryStat.class.getClassLoader());
        // adObject is rebuilt only after styleId has been read, because parsing takes the style id
        // as its second argument.
        String adObjectStr = in.readString();
        if (adObjectStr != null) {
            this.adObject = AdObject.parse(adObjectStr, this.styleId);
        }
    }

    public static final Creator<AdDataParcel> CREATOR = new Creator<AdDataParcel>() {
        @Override
        public AdDataParcel createFromParcel(Parcel in) {
            return new AdDataParcel(in);
        }

        @Override
        public AdDataParcel[] newArray(int size) {
            return new AdDataParcel[size];
        }
    };

    @Override
    public boolean isValid() {
        if (this.adObject == null) return false;
        if (!this.adObject.isValid()) return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.impId);
        dest.writeString(this.styleId);
        dest.writeString(this.type);
        dest.writeString(this.orderId);
        dest.writeString(this.sid);
        dest.writeString(this.crid);
        dest.writeString(this.clickId);
        dest.writeString(this.source);
        dest.writeString(this.billType);
        dest.writeLong(this.landingPageVersion);
        // extra is sent as JSON text, and the constructor turns it back into a JsonObject.
        dest.writeString(this.extra != null ? this.extra.toString() : null);
        dest.writeTypedArray(this.impTrackers, flags);
        dest.writeStringArray(this.clickTrackers);
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.appExt, flags);
        dest.writeParcelable(this.entryStat, flags);
        // Writing null when adObject is absent keeps the slot filled, so the reader's final
        // readString still consumes exactly one entry.
        if (this.adObject != null) {
            dest.writeString(AdObject.toJson(this.adObject));
        } else {
            dest.writeString(null);
        }
    }
}
