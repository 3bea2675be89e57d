/*
 * Holds the assets of one rewarded video ad (title, description, button, video, time count and
 * avatar), each tagged with a FieldId number and exposed through a plain getter. Nothing here
 * checks or fills the fields; toString prints all six.
 */
package com.fenreria.sdk;

import android.os.Parcelable;

import com.fenreria.sdk.annotation.FieldId;

public class RewardedVideo3AdObject extends AdObject implements Parcelable {
    public RewardedVideo3AdObject() {
    }

    @Override
    public String toString() {
        return new StringBuilder("RewardedVideo3AdObject(title=").append(this.title)
                .append(", button=").append(this.button)
                .append(", desc=").append(this.desc)
                .append(", video=").append(this.video)
                .append(", timeCount=").append(this.timeCount)
                .append(", adAvatar=").append(this.adAvatar).append(")").toString();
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

    /**
     * Where the same asset appears in FlowImgBAdObject the FieldId matches: title is 1, button 3
     * and desc 8 in both.
     */
    @FieldId(id = 17)
    private AdAsset.AdAssetIcon adAvatar;

    @FieldId(id = 3)
    private AdAsset.AdAssetButton button;

    @FieldId(id = 8)
    private AdAsset.AdAssetText desc;

    @FieldId(id = 22)
    private AdAsset.AdAssetTimeCount timeCount;

    @FieldId(id = 1)
    private AdAsset.AdAssetText title ;

    @FieldId(id = 6)
    private AdAsset.AdAssetVideo video;
}
