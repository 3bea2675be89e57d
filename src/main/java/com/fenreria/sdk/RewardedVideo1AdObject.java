/*
 * Holds the assets of one rewarded-video ad layout, each tagged by FieldId with a numeric id.
 * Lombok generates the getters.
 */
package com.fenreria.sdk;

import android.os.Parcelable;

import com.fenreria.sdk.annotation.FieldId;

import lombok.Getter;

@Getter
public  class RewardedVideo1AdObject extends AdObject implements Parcelable {

    /**
     * FieldId ids are not in declaration order: 1, 3, 8, 6, 22, 17.
     */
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

    /**
     * Lists the assets in declaration order, not by id.
     */
    @Override
    public String toString() {
        return "RewardedVideo1AdObject(" +
                "title=" + title +
                ", button=" + button +
                ", desc=" + desc +
                ", video=" + video +
                ", timeCount=" + timeCount +
                ", adAvatar=" + adAvatar +
                ")";
    }

}
