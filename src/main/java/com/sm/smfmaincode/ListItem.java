/*
 * Holds one sound entry: an id, a display name, two image resources for the normal and playing
 * looks, and an int for the sound that is passed to playback.
 */
package com.sm.smfmaincode;

class ListItem {

    private final String name;
    private final int imageNormal;
    private final int imagePlaying;
    private final int itemId;
    private final int soundFile;

    /**
     * The id comes first among the arguments, unlike the field order; values are stored without
     * checks.
     */
    public ListItem(int itemId, String name, int imageNormal, int imagePlaying, int soundFile) {

        this.name = name;
        this.imageNormal = imageNormal;
        this.imagePlaying = imagePlaying;
        this.itemId = itemId;
        this.soundFile = soundFile;
    }

    public String getName() {
        return name;
    }

    public int getImageNormal() {
        return imageNormal;
    }

    public int getImagePlaying() {
        return imagePlaying;
    }

    public int getItemId() {
        return itemId;
    }

    public int getSoundFile() {
        return soundFile;
    }
}
