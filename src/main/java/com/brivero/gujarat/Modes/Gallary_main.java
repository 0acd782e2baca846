/*
 * Plain holder of five string fields for a gallery, all null until set. CreatoinDate, spelled as
 * it stands, has a setter only. Photos is a single string, not a collection.
 */
package com.brivero.gujarat.Modes;

public class Gallary_main {
    String Id;
    String GalleryName;
    String CreatoinDate;
    String Description;
    String Photos;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getGalleryName() {
        return GalleryName;
    }

    public void setGalleryName(String galleryName) {
        GalleryName = galleryName;
    }

    public void setCreatoinDate(String creatoinDate) {
        CreatoinDate = creatoinDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPhotos() {
        return Photos;
    }

    public void setPhotos(String photos) {
        Photos = photos;
    }
}
