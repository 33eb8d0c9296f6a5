/*
 * Mutable bean for one media item: an id, its path and the selected flag that the picker toggles.
 * Each field is null or false until it is set.
 */
package me.iwf.photopicker.entity;

/**
 * One photo of the media library: its id, its path (url) and whether it is picked.
 */
public class Photo {

    private String photo_id;
    private String path;
    private boolean selected;

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
