/*
 * Ad object for a splash video that holds a single video asset tagged with FieldId 6.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.annotation.FieldId;

public class SplashVideoAdObject extends AdObject{

    @FieldId(id = 6)
    private AdAsset.AdAssetVideo video;

    /**
     * Valid only when the video exists and its URL is non-empty.
     */
    @Override
    public boolean isValid() {
        return video != null && !TextUtils.isEmpty(video.getUrl());
    }

    @Override
    public String toString() {
        return "SplashVideoAdObject(video=" + video + ")";
    }
}
