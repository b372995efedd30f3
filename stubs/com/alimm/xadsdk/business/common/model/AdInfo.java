/*
 * Stand-in for the splash ad SDK's AdInfo (com.alimm.xadsdk): one splash ad, its asset ("img" or
 * "video") and how long it shows.
 */
package com.alimm.xadsdk.business.common.model;

import java.io.Serializable;

public class AdInfo implements Serializable {

    private String identifier;
    private String mainTitle;
    private String assetUrl;
    private String assetType;
    private int duration;
    private String clickUrl;

    public String getIdentifier() {
        return identifier;
    }

    public AdInfo setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public AdInfo setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
        return this;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public AdInfo setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
        return this;
    }

    public String getAssetType() {
        return assetType;
    }

    public AdInfo setAssetType(String assetType) {
        this.assetType = assetType;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public AdInfo setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public AdInfo setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
        return this;
    }

    @Override
    public String toString() {
        return "AdInfo{" + identifier + ", " + assetType + ", " + assetUrl + "}";
    }
}
