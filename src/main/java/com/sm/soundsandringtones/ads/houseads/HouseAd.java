/*
 * Holds one promotional app entry as a plain mutable bean. It has seven text fields and a shown
 * flag. It can be filled either through the no-argument constructor and the setters, or all at
 * once through the seven-argument constructor.
 */
package com.sm.soundsandringtones.ads.houseads;

public class HouseAd {
    private String   id;
    private String   appName;
    private String   shortText;
    private String   imageRes;
    private String   link;
    private String   rating;
    private String   priority;
    /**
     * False until setShown is called: the no-argument constructor leaves the boolean default and
     * the full constructor sets it explicitly.
     */
    private boolean isShown;

    /**
     * Leaves every string field null, so callers using this path must set each field they later
     * read.
     */
    public HouseAd() {};

    public String getAppName() {
        return this.appName;
    }

    public String getId() {
        return this.id;
    }

    public String getLink() {
        return this.link;
    }

    /**
     * Priority and rating are kept as raw strings; nothing here parses or validates them.
     */
    public String getPriority() {
        return this.priority;
    }

    public String getRating() {
        return this.rating;
    }

    public String getShortText() {
        return this.shortText;
    }

    public String getimageRes() {
        return this.imageRes;
    }

    public boolean isShown() {
        return this.isShown;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public void setShown(boolean shown) {
        this.isShown = shown;
    }

    public void setimageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * Stores the given values as they are, with no null checks.
     */
    public HouseAd(String id, String appName, String shortText, String imageRes, String link, String rating, String priority) {
        this.id = id;
        this.appName = appName;
        this.shortText = shortText;
        this.imageRes = imageRes;
        this.link = link;
        this.rating = rating;
        this.priority = priority;
        this.isShown = false;
    }

}
