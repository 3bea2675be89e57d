/*
 * Holds the assets of one ad of this type, each field tagged with a FieldId number, and exposes
 * five of them through getters. isValid accepts the ad only when it has at least one image and
 * every image has a non-empty url; no other asset is checked.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.annotation.FieldId;

public class FlowImgBAdObject extends AdObject {
    @Override
    public boolean isValid() {
        // A null images object, a null array and an empty array all fail. Example: with two images
        // whose second url is "", the loop returns false on the second one.
        if (images != null && images.getImages() != null &&
                images.getImages().length >= 1) {
            for (AdAsset.AdAssetImage image : images.getImages()) {
                if (TextUtils.isEmpty(image.getUrl())) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    public AdAsset.AdAssetButton getButton() {
        return button;
    }

    public AdAsset.AdAssetText getDesc() {
        return desc;
    }

    public AdAsset.AdAssetImages getImages() {
        return images;
    }

    public AdAsset.AdAssetTag getTag() {
        return tag;
    }

    public AdAsset.AdAssetText getTitle() {
        return title;
    }

    @FieldId(id = 1)
    private AdAsset.AdAssetText title ;

    @FieldId(id = 2)
    private AdAsset.AdAssetTag tag ;

    @FieldId(id = 3)
    private AdAsset.AdAssetButton button;

    @FieldId(id = 4)
    private AdAsset.AdAssetImages images;

    @FieldId(id = 8)
    private AdAsset.AdAssetText desc ;

    /**
     * social, adChoices and sponsor have no getters here and are only read by toString.
     */
    @FieldId(id = 20)
    private AdAsset.AdAssetText social;

    @FieldId(id = 21)
    private AdAsset.AdAssetAdChoices adChoices;

    @FieldId(id = 23)
    private AdAsset.AdAssetSponsor sponsor;


    @Override
    public String toString() {
        return new StringBuilder("FlowImgBAdObject(title=").append(title)
                .append(", tag=").append(tag)
                .append(", button=").append(button)
                .append(", images=").append(images)
                .append(", desc=").append(desc)
                .append(", social=").append(social)
                .append(", adchoices=").append(adChoices)
                .append(", sponsor=").append(sponsor).append(")").toString();
    }

}
