/*
 * Ad object for a rewarded video, holding title, button, description, video and countdown assets,
 * each tagged with a FieldId number. Only the video and the countdown have getters, while toString
 * prints all five fields.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;

public class RewardedVideoAdObject extends AdObject {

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

    @Override
    public String toString() {
        return "RewardedVideoAdObject(" +
                "title=" + title +
                ", button=" + button +
                ", desc=" + desc +
                ", video=" + video +
                ", timeCount=" + timeCount +
                ')';
    }

    public AdAsset.AdAssetTimeCount getTimeCount() {
        return timeCount;
    }

    public AdAsset.AdAssetVideo getVideo() {
        return video;
    }
}
