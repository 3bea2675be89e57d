/*
 * Carries one ad read from snake_case JSON keys through Gson's SerializedName mappings, and moves
 * it between Android components as a Parcelable. The four nested types are Parcelables of their
 * own, written into the outer parcel with writeTypedArray and writeParcelable. Values that a
 * Parcel cannot hold directly travel as strings: extra as its JSON text and adObject as
 * AdObject.toJson output, rebuilt by JsonParser and AdObject.parse. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel is a flat sequence
 * with no field names.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AdvertData implements Parcelable {
    @SerializedName("impid")
    String impId;
    @SerializedName("styleid")
    String styleId;
    @SerializedName("type")
    String type;

    @SerializedName("order_id")
    String orderId;
    @SerializedName("sid")
    String sid;

    @SerializedName("crid")
    String crid;

    @SerializedName("click_id")
    String clickId;

    @SerializedName("source")
    String source;
    @SerializedName("bill_type")
    String billType;
    @SerializedName("landing_page_version")
    long landingPageVersion;
    @SerializedName("extra")
    JsonObject extra;

    @SerializedName("imptrackers")
    AdImpTracker[] impTrackers;
    @SerializedName("clicktrackers")
    String[] clickTrackers;
    @SerializedName("config")
    AdConfig config;

    @SerializedName("app_ext")
    AppExt appExt;
    @SerializedName("entry_stat")
    EntryStat entryStat;

    /**
     * Marked transient so field-based serializers skip it. In a Parcel it travels as the string
     * from AdObject.toJson.
     */
    transient AdObject adObject;

    /**
     * Returns true for every instance; no field is inspected.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the array elements, with nested trackers shown through their
        // own toString, instead of array identities; a null array prints as null.
        return "AdvertData(impid=" + this.impId + ", styleId=" + this.styleId + ", type=" + this.type + ", orderId=" + this.orderId + ", sid=" + this.sid + ", crid=" + this.crid + ", clickId=" + this.clickId + ", source=" + this.source + ", billType=" + this.billType + ", landingPageVersion=" + this.landingPageVersion + ", extra=" + this.extra + ", imptrackers=" + Arrays.deepToString(this.impTrackers) + ", clickTrackers=" + Arrays.deepToString(this.clickTrackers) + ", config=" + this.config + ", appExt=" + this.appExt + ", entryStat=" + this.entryStat + ", adObject=" + this.adObject + ')';
    }

    public AdvertData() {
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; the Parcel constructor reads the same sequence,
        // so adding, removing or moving a field must change both places together.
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
        // JsonObject is not Parcelable, so it goes as its JSON text, and null stays null; for
        // example extra {"k":1} is written as the string {"k":1} and parsed back to an equal
        // object.
        String extraStr = null;
        if (this.extra != null) {
            extraStr = this.extra.toString();
        }
        dest.writeString(extraStr);
        // Each element is written through its own writeToParcel and read back with
        // AdImpTracker.CREATOR; a null array reads back as null.
        dest.writeTypedArray(this.impTrackers, flags);
        dest.writeStringArray(this.clickTrackers);
        // writeParcelable records the class name before the contents, which is why the reading
        // side passes a class loader that can find that class.
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.appExt, flags);
        dest.writeParcelable(this.entryStat, flags);
        // adObject is carried as AdObject.toJson text; writing an explicit null string when it is
        // absent keeps the read sequence aligned.
        if (this.adObject != null) {
            dest.writeString(AdObject.toJson(this.adObject));
        } else {
            dest.writeString(null);
        }
    }

    /**
     * Called by CREATOR; it reads in exactly the order writeToParcel writes.
     */
    protected AdvertData(Parcel in) {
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
        String extraStr = in.readString();
        if (extraStr != null) {
            // getAsJsonObject throws if the text is not a JSON object; text written by
            // writeToParcel came from a JsonObject, so it is one.
            this.extra = JsonParser.parseString(extraStr).getAsJsonObject();
        }
        this.impTrackers = in.createTypedArray(AdvertData.AdImpTracker.CREATOR);
        this.clickTrackers = in.createStringArray();
        this.config = in.readParcelable(AdvertData.AdConfig.class.getClassLoader());
        this.appExt = in.readParcelable(AppExt.class.getClassLoader());
        this.entryStat = in.readParcelable(AdvertData.EntryStat.class.getClassLoader());
        String adObjectStr = in.readString();
        if (adObjectStr != null) {
            // styleId is restored earlier in this constructor, so parse receives the value that
            // was written along with the object.
            this.adObject = AdObject.parse(adObjectStr, this.styleId);
        }
    }

    /**
     * Android looks up this public static field by name to rebuild AdvertData instances and arrays
     * from a Parcel.
     */
    public static final Creator<AdvertData> CREATOR = new Creator<AdvertData>() {
        @Override
        public AdvertData createFromParcel(Parcel source) {
            return new AdvertData(source);
        }

        @Override
        public AdvertData[] newArray(int size) {
            return new AdvertData[size];
        }
    };

    public AdObject getAdObject() {
        return adObject;
    }

    /**
     * Holds three numbers keyed imp_min_rate, imp_min_time and imp_dup_time plus a urls array,
     * parcelled as float, int, int, then string array.
     */
    public static class AdImpTracker implements Parcelable {
        @SerializedName("imp_min_rate")
        private float impMinRate;
        @SerializedName("imp_min_time")
        private int impMinTime;

        @SerializedName("imp_dup_time")
        private int impDupTime;
        @SerializedName("urls")
        private String[] urls;

        @Override
        public String toString() {
            return "AdvertData.AdImpTracker(impMinRate=" + this.impMinRate + ", impMinTime=" + this.impMinTime + ", impDupTime=" + this.impDupTime + ", urls=" + Arrays.deepToString(this.urls) + ')';
        }

        public AdImpTracker() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.impMinRate);
            dest.writeInt(this.impMinTime);
            dest.writeInt(this.impDupTime);
            dest.writeStringArray(this.urls);
        }

        /**
         * Reads in the order writeToParcel writes; a null urls array comes back as null.
         */
        protected AdImpTracker(Parcel in) {
            this.impMinRate = in.readFloat();
            this.impMinTime = in.readInt();
            this.impDupTime = in.readInt();
            this.urls = in.createStringArray();
        }

        public static final Creator<AdImpTracker> CREATOR = new Creator<AdImpTracker>() {
            @Override
            public AdImpTracker createFromParcel(Parcel source) {
                return new AdImpTracker(source);
            }

            @Override
            public AdImpTracker[] newArray(int size) {
                return new AdImpTracker[size];
            }
        };

        public float getImpMinRate() {
            return impMinRate;
        }

        public int getImpMinTime() {
            return impMinTime;
        }

        public String[] getUrls() {
            return urls;
        }
    }

    /**
     * Holds a single int read from show_time, parcelled as one int.
     */
    public static class AdConfig implements Parcelable {
        @SerializedName("show_time")
        private int showTime;

        public AdConfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.showTime);
        }

        protected AdConfig(Parcel in) {
            this.showTime = in.readInt();
        }

        public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
            @Override
            public AdConfig createFromParcel(Parcel source) {
                return new AdConfig(source);
            }

            @Override
            public AdConfig[] newArray(int size) {
                return new AdConfig[size];
            }
        };

    }

    /**
     * Wraps the entry_play string; unlike the other nested types it also has a setter, so the
     * value can be changed after parsing.
     */
    public static class EntryStat implements Parcelable {

        @Override
        public String toString() {
            return "AdvertData.EntryStat(entryPlay=" + this.entryPlay + ")";
        }

        @SerializedName("entry_play")
        private String entryPlay;

        public EntryStat() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.entryPlay);
        }

        protected EntryStat(Parcel in) {
            this.entryPlay = in.readString();
        }

        public String getEntryPlay() {
            return entryPlay;
        }

        public void setEntryPlay(String entryPlay) {
            this.entryPlay = entryPlay;
        }

        public static final Creator<EntryStat> CREATOR = new Creator<EntryStat>() {
            @Override
            public EntryStat createFromParcel(Parcel source) {
                return new EntryStat(source);
            }

            @Override
            public EntryStat[] newArray(int size) {
                return new EntryStat[size];
            }
        };
    }

    /**
     * Holds the bundle, app_name and icon strings, parcelled in that order; the Parcel constructor
     * must keep the same order.
     */
    public static class AppExt implements Parcelable {
        @SerializedName("bundle")
        private String bundle;
        @SerializedName("app_name")
        private String appName;
        @SerializedName("icon")
        private String icon;

        public AppExt() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.bundle);
            dest.writeString(this.appName);
            dest.writeString(this.icon);
        }

        protected AppExt(Parcel in) {
            this.bundle = in.readString();
            this.appName = in.readString();
            this.icon = in.readString();
        }

        public static final Creator<AppExt> CREATOR = new Creator<AppExt>() {
            @Override
            public AppExt createFromParcel(Parcel source) {
                return new AppExt(source);
            }

            @Override
            public AppExt[] newArray(int size) {
                return new AppExt[size];
            }
        };

    }

    public String getClickId() {
        return clickId;
    }

    /**
     * The getters return the held references, so a caller that changes a returned array also
     * changes this object's array.
     */
    public String[] getClickTrackers() {
        return clickTrackers;
    }

    public String getCrid() {
        return crid;
    }

    public EntryStat getEntryStat() {
        return entryStat;
    }

    public AdImpTracker[] getImpTrackers() {
        return impTrackers;
    }

    public String getSid() {
        return sid;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getType() {
        return type;
    }
}
