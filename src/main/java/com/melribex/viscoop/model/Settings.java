/*
 * Public-field settings entry holding name, URL, image address and id strings, plus two boxed
 * Boolean flags, with plain accessors.
 */
package com.melribex.viscoop.model;

public class Settings {
    public String name;
    public String urlAddress;
    public String imageAddress;
    public String id;
    /**
     * Boolean, not boolean: getDataSetting and getFastMode return null until set, so check before
     * unboxing or the conversion throws NullPointerException.
     */
    public Boolean isDataSetting;
    public Boolean isFastMode;

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public Boolean getDataSetting() {
        return isDataSetting;
    }

    public Boolean getFastMode() {
        return isFastMode;
    }

    public void setDataSetting(Boolean dataSetting) {
        isDataSetting = dataSetting;
    }

    public void setFastMode(Boolean fastMode) {
        isFastMode = fastMode;
    }

    public String getId() {
        return id;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public void setName(String name) {
        this.name = name;
    }
}
