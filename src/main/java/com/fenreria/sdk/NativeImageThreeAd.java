/*
 * Native ad model holding a title, tag, button, image set, description, ad-choices and sponsor
 * asset, each tagged with a FieldId number. The model has getters for five of them, a toString
 * listing all seven, and an isValid check that only looks at the images.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.AdAsset.AdAssetAdChoices;
import com.fenreria.sdk.AdAsset.AdAssetButton;
import com.fenreria.sdk.AdAsset.AdAssetImage;
import com.fenreria.sdk.AdAsset.AdAssetImages;
import com.fenreria.sdk.AdAsset.AdAssetSponsor;
import com.fenreria.sdk.AdAsset.AdAssetTag;
import com.fenreria.sdk.AdAsset.AdAssetText;
import com.fenreria.sdk.annotation.FieldId;

public class NativeImageThreeAd extends AdObject {

    @FieldId(id = 1)
    private AdAssetText title;
    @FieldId(id = 2)
    private AdAssetTag tag;
    @FieldId(id = 3)
    private AdAssetButton button;
    @FieldId(id = 4)
    private AdAssetImages images;
    @FieldId(id = 8)
    private AdAssetText desc;
    @FieldId(id = 21)
    private AdAssetAdChoices adChoices;
    @FieldId(id = 23)
    private AdAssetSponsor sponsor;

    public AdAssetButton getButton() {
        return button;
    }

    public AdAssetText getDesc() {
        return desc;
    }

    public AdAssetImages getImages() {
        return images;
    }

    public AdAssetTag getTag() {
        return tag;
    }

    public AdAssetText getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "FlowImgSThreeAdObject(title=" + title + ", tag=" + tag + ", button=" + button
                + ", images=" + images + ", desc=" + desc
                + ", adchoices=" + adChoices + ", sponsor=" + sponsor +")";
    }

    /**
     * Valid only with an image set of at least three entries whose URLs are all non-empty. For
     * example, two images give false, and four images with one empty URL also give false. Title,
     * button and the other assets are not checked.
     */
    @Override
    public boolean isValid() {
        if (images == null || images.getImages() == null || images.getImages().length < 3) {
            return false;
        }
        for (AdAssetImage assetImage : images.getImages()) {
            if (TextUtils.isEmpty(assetImage.getUrl())) {
                return false;
            }
        }
        return true;
    }
}
