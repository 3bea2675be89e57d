/*
 * Ad payload that holds an array of assets and a click Link. It is built from JSON by Gson with an
 * underscore naming policy through AdObjectAdapter and written back with the same policy. It is
 * Parcelable, but only the link travels through a Parcel. The nested Link and CheckInstall types
 * parcel their fields by position, so each writeToParcel must match its Parcel constructor field
 * for field.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AdObject implements Parcelable {
    @SerializedName("assets")
    private AdAsset[] assets;
    @SerializedName("link")
    private Link link;

    @Override
    public String toString() {
        return "AdObject(" +
                "assets=" + Arrays.deepToString(assets) +
                ", link=" + link +
                ")";
    }

    public AdObject() {
    }

    protected AdObject(Parcel in) {
        link = in.readParcelable(Link.class.getClassLoader());
    }

    /**
     * Returns null when the text is not valid JSON or the adapter throws; the exception is only
     * printed. jsonName is passed to the adapter unchanged.
     */
    public static AdObject parse(String json, String jsonName) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Fields without @SerializedName map camelCase to lower-case underscore keys, e.g.
            // marketUrl to market_url. An annotated name takes precedence over the policy.
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            Gson gson = gsonBuilder.create();

            JsonElement jsObject = JsonParser.parseString(json);
            return AdObjectAdapter.readNativeAd(gson, jsObject, jsonName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same naming policy as parse, so output keys match what parse reads. Returns null if
     * serialisation throws.
     */
    public static String toJson(AdObject data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson gson = gsonBuilder.create();

        try {
            return gson.toJsonTree(data).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public AdAsset[] getAssets() {
        return assets;
    }

    public Link getLink() {
        return link;
    }

    /**
     * Returns true for every instance without inspecting any field.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only link is written, and the Parcel constructor reads only link, so assets are null on
        // an AdObject rebuilt from a Parcel.
        dest.writeParcelable(link, flags);
    }

    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    /**
     * Click target of the ad, parceled in the order url, landingType, trusted, checkInstall,
     * analytic, marketUrl, openType.
     */
    public static class Link implements Parcelable {

        @SerializedName("url")
        private String url;
        @SerializedName("landingtype")
        private int landingType;
        @SerializedName("trusted")
        private boolean trusted;
        @SerializedName("check_install")
        private CheckInstall checkInstall;
        @SerializedName("analytic")
        private boolean analytic = true;
        @SerializedName("market_url")
        private String marketUrl;
        @SerializedName("open_type")
        private int openType;

        /**
         * Reads in exactly the order writeToParcel writes. Changing one side alone shifts and
         * corrupts every later field.
         */
        protected Link(Parcel in) {
            url = in.readString();
            landingType = in.readInt();
            trusted = in.readByte() != 0;
            // A null checkInstall round-trips as null through writeParcelable and readParcelable.
            checkInstall = in.readParcelable(CheckInstall.class.getClassLoader());
            analytic = in.readByte() != 0;
            marketUrl = in.readString();
            openType = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getMarketUrl() {
            return marketUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getOpenType() {
            return this.openType;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(landingType);
            // Each boolean travels as one byte, 1 for true and 0 for false, and the constructor
            // treats any non-zero byte as true.
            dest.writeByte((byte) (trusted ? 1 : 0));
            dest.writeParcelable(checkInstall, flags);
            dest.writeByte((byte) (analytic ? 1 : 0));
            dest.writeString(marketUrl);
            dest.writeInt(openType);
        }

        /**
         * Parcels packageName, timeout and freq in that order, matched by its Parcel constructor.
         */
        public static class CheckInstall implements Parcelable {
            @SerializedName("package_name")
            private String packageName;
            @SerializedName("timeout")
            private int timeout;
            @SerializedName("freq")
            private int freq;

            protected CheckInstall(Parcel in) {
                packageName = in.readString();
                timeout = in.readInt();
                freq = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(packageName);
                dest.writeInt(timeout);
                dest.writeInt(freq);
            }

            public static final Creator<CheckInstall> CREATOR = new Creator<CheckInstall>() {
                @Override
                public CheckInstall createFromParcel(Parcel in) {
                    return new CheckInstall(in);
                }

                @Override
                public CheckInstall[] newArray(int size) {
                    return new CheckInstall[size];
                }
            };
        }

        public static final Creator<Link> CREATOR = new Creator<Link>() {
            @Override
            public Link createFromParcel(Parcel in) {
                return new Link(in);
            }

            @Override
            public Link[] newArray(int size) {
                return new Link[size];
            }
        };
    }
}
