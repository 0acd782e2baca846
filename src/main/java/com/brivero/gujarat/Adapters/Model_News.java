/*
 * Holds one news item as six string fields read and written through getters and setters, with no
 * checks or defaults, so unset fields stay null.
 */
package com.brivero.gujarat.Adapters;

import java.io.Serializable;

/**
 * Being Serializable lets an instance go whole into an Intent extra or Bundle, as long as every
 * field stays serializable.
 */
public class Model_News implements Serializable {
    String Id;
    String UserId;
    String Title;
    String Description;
    String CreationDate;
    String Photo;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
