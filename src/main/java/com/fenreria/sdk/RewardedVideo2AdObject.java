/*
 * Holds the assets of one rewarded video ad: title, button, description, video, a time count and
 * an avatar icon, each returned by a plain getter.
 */
package com.fenreria.sdk;

import android.os.Parcelable;

import com.fenreria.sdk.annotation.FieldId;

public class RewardedVideo2AdObject extends AdObject implements Parcelable {

    @FieldId(id = 1)
    private AdAsset.AdAssetText title;

    @FieldId(id = 3)
    private AdAsset.AdAssetButton button;

    @FieldId(id = 8)
    private AdAsset.AdAssetText desc;

    @FieldId(id = 6)
    private AdAsset.AdAssetVideo video;

    @FieldId(id = 22)
    private AdAsset.AdAssetTimeCount timeCount;

    @FieldId(id = 17)
    private AdAsset.AdAssetIcon adAvatar;

    @Override
    public String toString() {
        // Lists every asset field in declaration order, for logging.
        return new StringBuilder().append("RewardedVideo2AdObject(title=").append(this.title).append(", button=").append(this.button).append(", desc=").append(this.desc).append(", video=").append(this.video).append(", timeCount=").append(this.timeCount).append(", adAvatar=").append(this.adAvatar).append(")").toString();
    }

    public AdAsset.AdAssetIcon getAdAvatar() {
        return this.adAvatar;
    }

    public AdAsset.AdAssetButton getButton() {
        return this.button;
    }

    public AdAsset.AdAssetText getDesc() {
        return this.desc;
    }

    public AdAsset.AdAssetTimeCount getTimeCount() {
        return this.timeCount;
    }

    public AdAsset.AdAssetText getTitle() {
        return this.title;
    }

    public AdAsset.AdAssetVideo getVideo() {
        return this.video;
    }
}
