/*
 * Gson-mapped records for one ad asset: a numeric id and its unparsed "data" object, plus nested
 * classes for typed asset payloads such as images, icon, text, button, countdown, video, tag,
 * sponsor and ad-choices. Every field is filled from the JSON key named in its @SerializedName, so
 * "w" and "h" land in width and height. Only the image list and the single image implement
 * Parcelable, so they can travel in Intents or Bundles; each reads its fields back in the order it
 * wrote them. The toString methods build debug text and read nothing else.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 描述：广告资源信息
 */
public class AdAsset {

    /**
     * Primitive int, so a payload without "id" leaves it at 0 rather than null.
     */
    @SerializedName("id")
    private int id;
    /**
     * Kept as a raw JsonObject, so its layout is left to the caller; it is null when the key is
     * absent.
     */
    @SerializedName("data")
    private JsonObject data;

    public int getId() {
        return id;
    }

    public JsonObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AdAsset("
                + "id=" + id
                + ", data=" + data
                + ")";
    }

    /**
     * Parcelable wrapper for the "images" array, so a whole image list can be passed between
     * components in one piece.
     */
    public static class AdAssetImages implements Parcelable {
        @SerializedName("images")
        private AdAssetImage[] images;

        @Override
        public String toString() {
            return "AdAsset.Images("
                    + "images=" + Arrays.deepToString(images)
                    + ")";
        }

        public AdAssetImage[] getImages() {
            return images;
        }

        /**
         * Must mirror writeToParcel: writeTypedArray writes a length and then each element through
         * its own writeToParcel, and createTypedArray reads them back with AdAssetImage.CREATOR. A
         * null array is written as length -1 and comes back as null.
         */
        protected AdAssetImages(Parcel in) {
            images = in.createTypedArray(AdAssetImage.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flags are passed on to every element's writeToParcel.
            dest.writeTypedArray(images, flags);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * The Parcelable contract needs a public static final field named CREATOR; Android looks
         * it up by that name when unparceling.
         */
        public static final Creator<AdAssetImages> CREATOR = new Creator<AdAssetImages>() {
            @Override
            public AdAssetImages createFromParcel(Parcel in) {
                return new AdAssetImages(in);
            }

            @Override
            public AdAssetImages[] newArray(int size) {
                return new AdAssetImages[size];
            }
        };
    }

    /**
     * One image: source URL plus pixel size read from the short keys "w" and "h"; a missing size
     * key leaves 0.
     */
    public static class AdAssetImage implements Parcelable {
        @SerializedName("url")
        private String url;
        @SerializedName("w")
        private int width;
        @SerializedName("h")
        private int height;

        @Override
        public String toString() {
            return "AdAsset.Image("
                    + "url=" + url
                    + ", w=" + width
                    + ", h=" + height
                    + ")";
        }

        /**
         * No-argument constructor, so an image can be built in code with the setters.
         */
        public AdAssetImage() {
        }

        /**
         * Reads url, then width, then height, the exact order writeToParcel uses; changing either
         * side alone would shift the values, for example reading a width into height.
         */
        protected AdAssetImage(Parcel in) {
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        public static final Creator<AdAssetImage> CREATOR = new Creator<AdAssetImage>() {
            @Override
            public AdAssetImage createFromParcel(Parcel in) {
                return new AdAssetImage(in);
            }

            @Override
            public AdAssetImage[] newArray(int size) {
                return new AdAssetImage[size];
            }
        };

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order url, width, height is the read order of the Parcel constructor.
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }

    /**
     * Icon payload holding only an image string.
     */
    public static class AdAssetIcon {
        @SerializedName("image")
        private String image;

        public String getImage() {
            return image;
        }

        @Override
        public String toString() {
            return "AdAsset.Icon("
                    + "image=" + image
                    + ")";
        }
    }

    /**
     * Text payload; color is kept as the raw JSON string, and only text has a getter.
     */
    public static class AdAssetText {
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "AdAsset.Text("
                    + "text=" + text
                    + ", color=" + color
                    + ")";
        }
    }

    /**
     * Button payload; color and stroke are raw strings shown only through toString.
     */
    public static class AdAssetButton {
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;
        @SerializedName("stroke")
        private String stroke;

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "AdAsset.Button("
                    + "text=" + text
                    + ", color=" + color
                    + ", stroke=" + stroke
                    + ")";
        }
    }

    /**
     * Countdown payload; interval stays 0 when the key is missing.
     */
    public static class AdAssetTimeCount {
        @SerializedName("interval")
        private int interval;

        public int getInterval() {
            return interval;
        }

        @Override
        public String toString() {
            return "AdAsset.TimeCount("
                    + "interval=" + interval
                    + ")";
        }
    }

    /**
     * Video payload; duration and autoplay have no getters and appear only in toString, while
     * cover, url and size are readable.
     */
    public static class AdAssetVideo {
        @SerializedName("duration")
        private int duration;
        @SerializedName("autoplay")
        private boolean autoplay;
        @SerializedName("cover")
        private String cover;
        @SerializedName("url")
        private String url;
        @SerializedName("w")
        private int width;
        @SerializedName("h")
        private int height;

        public String getCover() {
            return cover;
        }

        @Override
        public String toString() {
            return "AdAsset.Video("
                    + "duration=" + duration
                    + ", autoplay=" + autoplay
                    + ", cover=" + cover
                    + ", url=" + url
                    + ", w=" + width
                    + ", h=" + height
                    + ")";
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Tag payload with a text and a raw color string.
     */
    public static class AdAssetTag {
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "AdAsset.Tag("
                    + "text=" + text
                    + ", color=" + color
                    + ")";
        }
    }

    /**
     * Sponsor payload; it has no getters, so its fields are visible only through toString.
     */
    public static class AdAssetSponsor {
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;

        @Override
        public String toString() {
            return "AdAsset.Sponsor("
                    + "text=" + text
                    + ", color=" + color
                    + ")";
        }
    }

    /**
     * Ad-choices payload with text, color, link and image strings, exposed only through toString.
     */
    public static class AdAssetAdChoices {
        @SerializedName("text")
        private String text;
        @SerializedName("color")
        private String color;
        @SerializedName("url")
        private String url;
        @SerializedName("img")
        private String img;

        @Override
        public String toString() {
            return "AdAsset.AdChoices("
                    + "text=" + text
                    + ", color=" + color
                    + ", url=" + url
                    + ", img=" + img
                    + ")";
        }
    }
}
