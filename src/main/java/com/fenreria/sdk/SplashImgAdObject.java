/*
 * Splash ad object holding a set of image assets. It counts as valid only when at least one image
 * is present and every image has a non-empty URL.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.annotation.FieldId;

public class SplashImgAdObject extends AdObject{

    @FieldId(id = 4)
    private AdAsset.AdAssetImages images;

    @Override
    public String toString() {
        return "SplashImgAdObject(images=" + images + ")";
    }

    @Override
    public boolean isValid() {
        if (images == null || images.getImages() == null || images.getImages().length < 1) {
            return false;
        }

        // One image without a URL rejects the whole ad, even when the other images have URLs.
        for (AdAsset.AdAssetImage image : images.getImages()) {
            if (TextUtils.isEmpty(image.getUrl())) {
                return false;
            }
        }
        return true;
    }
}
