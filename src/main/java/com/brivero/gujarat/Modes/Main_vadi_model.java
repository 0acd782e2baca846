/*
 * Holds seven string fields and the boolean Ad, each with a getter and a setter. The strings are
 * null until set, and nothing converts or checks values, so District, Taluka and Gaam keep exactly
 * the text they were given.
 */
package com.brivero.gujarat.Modes;

public class Main_vadi_model {
    /**
     * A primitive, so unlike the strings it reads false, never null, until setAd is called.
     */
    boolean Ad;
    String Id;
    String WadiName;
    String Photo;
    String ContactNo;
    String District;
    String Taluka;
    String Gaam;

    public boolean isAd() {
        return Ad;
    }

    public void setAd(boolean ad) {
        Ad = ad;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getWadiName() {
        return WadiName;
    }

    public void setWadiName(String wadiName) {
        WadiName = wadiName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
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

    public String getGaam() {
        return Gaam;
    }

    public void setGaam(String gaam) {
        Gaam = gaam;
    }
}
