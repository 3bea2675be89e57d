/*
 * Holds the assets of one rewarded video ad: title, button, description, video, countdown timer
 * and avatar icon. Each asset is tagged with a FieldId number, and read-only getters expose them.
 */
package com.fenreria.sdk;

import android.os.Parcelable;

import com.fenreria.sdk.annotation.FieldId;

public class RewardedVideo4AdObject extends AdObject implements Parcelable {
    // 标题
    @FieldId(id = 1)
    private AdAsset.AdAssetText title;

    // 按钮
    @FieldId(id = 3)
    private AdAsset.AdAssetButton button;

    // 描述
    @FieldId(id = 8)
    private AdAsset.AdAssetText desc;

    // 视频素材
    @FieldId(id = 6)
    private AdAsset.AdAssetVideo video;

    // 倒计时器
    @FieldId(id = 22)
    private AdAsset.AdAssetTimeCount timeCount;

    // 广告头像素材
    @FieldId(id = 17)
    private AdAsset.AdAssetIcon adAvatar;

    /**
     * Lists every asset field through that asset's own toString and prints "null" for any asset
     * that is not set.
     */
    @Override
    public String toString() {
        return "RewardedVideo4AdObject(title=" + this.title + ", button=" + this.button + ", desc=" + this.desc + ", video=" + this.video + ", timeCount=" + this.timeCount + ", adAvatar=" + this.adAvatar + ")";
    }

    public AdAsset.AdAssetIcon getAdAvatar() {
        return adAvatar;
    }

    public AdAsset.AdAssetButton getButton() {
        return button;
    }

    public AdAsset.AdAssetText getDesc() {
        return desc;
    }

    public AdAsset.AdAssetTimeCount getTimeCount() {
        return timeCount;
    }

    public AdAsset.AdAssetText getTitle() {
        return title;
    }

    public AdAsset.AdAssetVideo getVideo() {
        return video;
    }
}
