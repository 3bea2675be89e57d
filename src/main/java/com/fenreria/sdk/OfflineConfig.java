/*
 * Describes an offline bundle: a page URL, a main HTML asset and a list of resource assets, each
 * with a local path and response and update times. Gson reads it from JSON and Lombok adds
 * accessors. Resources are found by URL with TextUtils.equals. updateResource and mergeResource
 * edit the list in place, while merge builds a new config from this one and fills missing times
 * from another. lastModified is transient, so Gson neither reads nor writes it.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class OfflineConfig {

    @SerializedName("html_url")
    private String htmlUrl;

    @SerializedName("html")
    private AssetConfig html;

    @SerializedName("resources")
    private List<AssetConfig> resources;

    transient private long lastModified;

    /**
     * Returns the first resource whose URL matches; a null URL matches only a null URL, and a null
     * list gives null.
     */
    public AssetConfig findResource(String url) {
        if (resources == null) {
            return null;
        }
        for (AssetConfig config : resources) {
            if (TextUtils.equals(config.getUrl(), url)) {
                return config;
            }
        }
        return null;
    }

    /**
     * A null html or a null list entry counts as complete; any present asset with an empty or null
     * path makes the config incomplete.
     */
    public boolean isComplete() {
        if (html != null && TextUtils.isEmpty(html.getPath())) {
            return false;
        }
        if (resources != null) {
            for (AssetConfig config : resources) {
                if (config != null && TextUtils.isEmpty(config.getPath())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * htmlUrl and the set of resources come only from this config. Resources found only in the
     * argument are dropped, and a null resources list stays null. The argument must not be null
     * because its html is read directly.
     */
    public OfflineConfig merge(OfflineConfig config) {
        OfflineConfig result = new OfflineConfig();
        result.htmlUrl = htmlUrl;
        result.html = html != null ? html.mergeWith(config.html) : config.html;
        if (resources != null) {
            List<AssetConfig> entries = new ArrayList<>();
            for (AssetConfig assetConfig : resources) {
                AssetConfig other = config.findResource(assetConfig.getUrl());
                entries.add(assetConfig.mergeWith(other));
            }
            result.resources = entries;
        }
        return result;
    }

    public void addResource(AssetConfig config) {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        resources.add(config);
    }

    /**
     * Copies path and both times from config, adding a new entry when no resource has this URL;
     * unlike updateResource, a zero response time is copied as it is.
     */
    public void mergeResource(String url, AssetConfig config) {
        AssetConfig assetConfig = null;
        if (resources != null) {
            for (AssetConfig item : resources) {
                if (TextUtils.equals(item.getUrl(), url)) {
                    assetConfig = item;
                    break;
                }
            }
        } else {
            resources = new ArrayList<>();
        }
        if (assetConfig == null) {
            assetConfig = new AssetConfig();
            assetConfig.setUrl(url);
            assetConfig.setPath(config.getPath());
            assetConfig.setResponseTime(config.getResponseTime());
            assetConfig.setUpdateTime(config.getUpdateTime());
            resources.add(assetConfig);
        } else {
            assetConfig.setPath(config.getPath());
            assetConfig.setResponseTime(config.getResponseTime());
            assetConfig.setUpdateTime(config.getUpdateTime());
        }
    }

    /**
     * An existing entry with responseTime 0 gets now, while one with 500 keeps 500; updateTime
     * always becomes now.
     */
    public void updateResource(String url, String path, long now) {
        AssetConfig assetConfig = null;
        if (resources != null) {
            for (AssetConfig item : resources) {
                if (TextUtils.equals(item.getUrl(), url)) {
                    assetConfig = item;
                    break;
                }
            }
        } else {
            resources = new ArrayList<>();
        }
        if (assetConfig == null) {
            assetConfig = new AssetConfig();
            assetConfig.setUrl(url);
            assetConfig.setPath(path);
            assetConfig.setResponseTime(now);
            assetConfig.setUpdateTime(now);
            resources.add(assetConfig);
        } else {
            assetConfig.setPath(path);
            if (assetConfig.getResponseTime() == 0) {
                assetConfig.setResponseTime(now);
            }
            assetConfig.setUpdateTime(now);
        }
    }

    @Data
    public static class AssetConfig {

        @SerializedName("url")
        private String url;

        @SerializedName("path")
        private String path;

        @SerializedName("response_time")
        private long responseTime;

        @SerializedName("update_time")
        private long updateTime;

        /**
         * Keeps this url and path. It takes the other's responseTime only when that is above 0,
         * and the other's updateTime only when this one's is 0 or less. For (response, update)
         * pairs, this (0, 0) with other (5, 7) gives (5, 7), and this (3, 9) with other (5, 7)
         * gives (5, 9).
         */
        public AssetConfig mergeWith(AssetConfig config) {
            AssetConfig assetConfig = new AssetConfig();
            assetConfig.url = url;
            assetConfig.path = path;
            assetConfig.responseTime = config == null || config.responseTime <= 0 ? responseTime : config.responseTime;
            if (updateTime > 0) {
                assetConfig.updateTime = updateTime;
            } else if (config != null) {
                assetConfig.updateTime = config.updateTime;
            }
            return assetConfig;
        }

    }
}
