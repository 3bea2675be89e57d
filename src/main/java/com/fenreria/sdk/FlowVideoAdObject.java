/*
 * Native video ad model whose annotated asset fields are set by reflection. isValid accepts it
 * only when the video asset has a non-empty URL, and getters expose five of the eight assets.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.annotation.FieldId;

/**
 * Fields are filled by asset id in AdObjectAdapter.readNativeAd. Ids 1, 3, 6 and 8 match those
 * used by RewardedVideoAdObject.
 */
public class FlowVideoAdObject extends AdObject {
    @FieldId(id = 1)
    private AdAsset.AdAssetText title;
    @FieldId(id = 2)
    private AdAsset.AdAssetTag tag;
    @FieldId(id = 3)
    private AdAsset.AdAssetButton button;
    @FieldId(id = 6)
    private AdAsset.AdAssetVideo video;
    @FieldId(id = 8)
    private AdAsset.AdAssetText desc;
    @FieldId(id = 20)
    private AdAsset.AdAssetText social;
    @FieldId(id = 21)
    private AdAsset.AdAssetAdChoices adchoices;
    @FieldId(id = 23)
    private AdAsset.AdAssetSponsor sponsor;

    /**
     * Every other asset may be missing without making the ad invalid; a video whose URL is null or
     * empty does make it invalid.
     */
    @Override
    public boolean isValid() {
        return video != null && !TextUtils.isEmpty(video.getUrl());
    }

    @Override
    public String toString() {
        // Prints every asset field, including those that have no getter.
        return "FlowVideoAdObject(" +
                "title=" + title +
                ", tag=" + tag +
                ", button=" + button +
                ", video=" + video +
                ", desc=" + desc +
                ", social=" + social +
                ", adchoices=" + adchoices +
                ", sponsor=" + sponsor +
                ')';
    }

    public AdAsset.AdAssetButton getButton() {
        return button;
    }

    public AdAsset.AdAssetText getDesc() {
        return desc;
    }

    public AdAsset.AdAssetTag getTag() {
        return tag;
    }

    public AdAsset.AdAssetText getTitle() {
        return title;
    }

    public AdAsset.AdAssetVideo getVideo() {
        return video;
    }
}
