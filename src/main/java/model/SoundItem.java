package model;

import java.io.Serializable;

/**
 * One sound of R.raw.data. ressId is the name of the sound's raw resource and serves as its id in
 * favourites, unlocks and the widget; locked sounds need an unlock before they play.
 */
public class SoundItem implements Serializable {
    public String name;
    public String duration;
    public String credit;
    /**
     * The sort key that PositionComparator orders lists by.
     */
    public int position;
    public String type;
    public boolean locked;
    /**
     * Must match a key of RingtoneResources.resourceIds, or AdsManager.play plays nothing.
     */
    public String ressId;

    public SoundItem(String name, String duration, String credit, int position, String type, boolean locked, String ressId) {
        this.name = name;
        this.duration = duration;
        this.credit = credit;
        this.position = position;
        this.type = type;
        this.locked = locked;
        this.ressId = ressId;
    }
}
