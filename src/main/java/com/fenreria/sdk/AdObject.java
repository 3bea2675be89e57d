package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import c.d.c.d_2;
import c.d.c.l;

import java.util.Arrays;

/**
 * Ad payload read from JSON. Only link crosses a Parcel; assets are not written, so an unparcelled
 * copy has null assets.
 */
public class AdObject implements Parcelable {
    @c.d.c.d0.b_2("assets")
    private AdAsset[] assets;
    @c.d.c.d0.b_2("link")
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

    /**
     * Must read exactly what writeToParcel writes: just link.
     */
    protected AdObject(Parcel in) {
        link = in.readParcelable(Link.class.getClassLoader());
    }

    /**
     * Returns null on any parse or adapter failure instead of throwing. jsonName is handed to the
     * adapter unchanged.
     */
    public static AdObject parse(String json, String jsonName) {
        try {
            l gsonBuilder = new l();
            // Lower-case-with-underscores naming only affects fields without an explicit
            // serialized name. Every field here has one.
            gsonBuilder.c(d_2.LOWER_CASE_WITH_UNDERSCORES);
            c.d.c.k gson = gsonBuilder.a();

            c.d.c.q jsObject = c.d.c.v.b(json);
            return AdObjectAdapter.readNativeAd(gson, jsObject, jsonName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null if serialization throws. It uses the same naming policy as parse, so the output
     * keeps the same keys.
     */
    public static String toJson(AdObject data) {
        l gsonBuilder = new l();
        gsonBuilder.c(d_2.LOWER_CASE_WITH_UNDERSCORES);
        c.d.c.k gson = gsonBuilder.a();

        try {
            return gson.n(data).toString();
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
     * Always true; no field is checked.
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
        // Paired with the Parcel constructor; adding a field means changing both in the same
        // order.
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
     * Landing target of the ad. Parcel layout is url, landingType, trusted, checkInstall,
     * analytic, marketUrl, openType.
     */
    public static class Link implements Parcelable {

        @c.d.c.d0.b_2("url")
        private String url;
        @c.d.c.d0.b_2("landingtype")
        private int landingType;
        @c.d.c.d0.b_2("trusted")
        private boolean trusted;
        @c.d.c.d0.b_2("check_install")
        private CheckInstall checkInstall;
        @c.d.c.d0.b_2("analytic")
        private boolean analytic = true;
        @c.d.c.d0.b_2("market_url")
        private String marketUrl;
        @c.d.c.d0.b_2("open_type")
        private int openType;

        protected Link(Parcel in) {
            url = in.readString();
            landingType = in.readInt();
            // Booleans travel as one byte: 1 for true, 0 for false.
            trusted = in.readByte() != 0;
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
            dest.writeByte((byte) (trusted ? 1 : 0));
            dest.writeParcelable(checkInstall, flags);
            dest.writeByte((byte) (analytic ? 1 : 0));
            dest.writeString(marketUrl);
            dest.writeInt(openType);
        }

        /**
         * Install check settings. Parcel order is packageName, timeout, freq, on both the read and
         * the write side.
         */
        public static class CheckInstall implements Parcelable {
            @c.d.c.d0.b_2("package_name")
            private String packageName;
            @c.d.c.d0.b_2("timeout")
            private int timeout;
            @c.d.c.d0.b_2("freq")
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
