/*
 * Holds one post as strings plus three non-string fields, with a getter and a setter for each
 * field except Category, which has only a setter. The class implements Serializable with no
 * declared serialVersionUID, so changing the fields changes the computed identifier and earlier
 * serialized forms stop matching. Strings start null; IsAd starts at 0 and Image at false.
 */
package com.brivero.gujarat.Modes;

import java.io.Serializable;

public class PostModel implements Serializable {
    /**
     * An int, unlike the boolean Ad flags of the other models in this package, so its value is not
     * limited to two states.
     */
    int IsAd;
    String ID;
    String UserID;
    String Category;
    String Title;
    String Description;
    String District;
    String Taluka;
    String CreationDate;
    String Email;
    String Website;
    /**
     * Count and Like are kept as text. Any arithmetic on them needs parsing first, and a null or
     * non-numeric value would fail that parse.
     */
    String Count;
    String Like;
    String Mobile;
    String Address;
    String UserName;
    /**
     * Image is a boolean kept apart from Photo; the two are set independently and nothing keeps
     * them consistent.
     */
    boolean Image;
    String Photo;

    public int getIsAd() {
        return IsAd;
    }

    public void setIsAd(int isAd) {
        IsAd = isAd;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setCategory(String category) {
        Category = category;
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

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getTaluka() {
        return Taluka;
    }

    public void setTaluka(String taluka) {
        Taluka = taluka;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getWebsite() {
        return Website;
    }

    public void setWebsite(String website) {
        Website = website;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getLike() {
        return Like;
    }

    public void setLike(String like) {
        Like = like;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public boolean isImage() {
        return Image;
    }

    public void setImage(boolean image) {
        Image = image;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
