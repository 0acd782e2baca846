/*
 * Holds one member profile: twenty-nine string fields and two booleans, each with a getter and a
 * setter. The class implements Serializable without a declared serialVersionUID, so the identifier
 * is computed from the class shape. Any added, removed or retyped field therefore makes earlier
 * serialized copies unreadable. No method validates or converts anything, so every value is stored
 * exactly as passed.
 */
package com.brivero.gujarat.Modes;

import java.io.Serializable;

public class User_Model implements Serializable {
    /**
     * Id and Userid are two separate fields with their own accessors; setting one never changes
     * the other.
     */
    String Id;
    String Userid;
    String Surname;
    String Name;
    String Gender;
    /**
     * Birthdate is plain text, so no date format is enforced, and any comparison or age
     * calculation must parse it first.
     */
    String Birthdate;
    String MaritalStatus;
    String Bloodgroup;
    String FatherName;
    String Education;
    String EducationDetail;
    String Profession;
    String ProfessionalDetail;
    /**
     * Native and Mosal are free text like the address fields, with no length or format check.
     */
    String Native;
    String Mosal;
    /**
     * MobileNo and MobileNo2 are independent of each other, and either may be null.
     */
    String MobileNo;
    String MobileNo2;
    String EmailId;
    String Address;
    String City;
    /**
     * Pincode is a string, so leading zeros survive, but nothing checks its length or digits.
     */
    String Pincode;
    /**
     * Taluka and District are kept apart from ProfessionDistrict and ProfessionTaluka below;
     * updating one pair leaves the other unchanged.
     */
    String Taluka;
    String District;
    String ProfessionDistrict;
    String ProfessionTaluka;
    String OfficeAddress;
    String Relation;
    /**
     * MatrimonyRegister is text, not a boolean, so any yes or no reading depends on the string
     * stored.
     */
    String MatrimonyRegister;
    /**
     * Picture is stored as the string given; nothing here loads or checks it.
     */
    String Picture;
    /**
     * Privat and Ads are primitives, so they read false, never null, until their setters run.
     */
    boolean Privat;
    boolean Ads;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getBirthdate() {
        return Birthdate;
    }

    public void setBirthdate(String birthdate) {
        Birthdate = birthdate;
    }

    public String getMaritalStatus() {
        return MaritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        MaritalStatus = maritalStatus;
    }

    public String getBloodgroup() {
        return Bloodgroup;
    }

    public void setBloodgroup(String bloodgroup) {
        Bloodgroup = bloodgroup;
    }

    public String getFatherName() {
        return FatherName;
    }

    public void setFatherName(String fatherName) {
        FatherName = fatherName;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        Education = education;
    }

    public String getEducationDetail() {
        return EducationDetail;
    }

    public void setEducationDetail(String educationDetail) {
        EducationDetail = educationDetail;
    }

    public String getProfession() {
        return Profession;
    }

    public void setProfession(String profession) {
        Profession = profession;
    }

    public String getProfessionalDetail() {
        return ProfessionalDetail;
    }

    public void setProfessionalDetail(String professionalDetail) {
        ProfessionalDetail = professionalDetail;
    }

    public String getNative() {
        return Native;
    }

    public void setNative(String aNative) {
        Native = aNative;
    }

    public String getMosal() {
        return Mosal;
    }

    public void setMosal(String mosal) {
        Mosal = mosal;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getMobileNo2() {
        return MobileNo2;
    }

    public void setMobileNo2(String mobileNo2) {
        MobileNo2 = mobileNo2;
    }

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getPincode() {
        return Pincode;
    }

    public void setPincode(String pincode) {
        Pincode = pincode;
    }

    public String getTaluka() {
        return Taluka;
    }

    public void setTaluka(String taluka) {
        Taluka = taluka;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getProfessionDistrict() {
        return ProfessionDistrict;
    }

    public void setProfessionDistrict(String professionDistrict) {
        ProfessionDistrict = professionDistrict;
    }

    public String getProfessionTaluka() {
        return ProfessionTaluka;
    }

    public void setProfessionTaluka(String professionTaluka) {
        ProfessionTaluka = professionTaluka;
    }

    public String getOfficeAddress() {
        return OfficeAddress;
    }

    public void setOfficeAddress(String officeAddress) {
        OfficeAddress = officeAddress;
    }

    public String getRelation() {
        return Relation;
    }

    public void setRelation(String relation) {
        Relation = relation;
    }

    public String getMatrimonyRegister() {
        return MatrimonyRegister;
    }

    public void setMatrimonyRegister(String matrimonyRegister) {
        MatrimonyRegister = matrimonyRegister;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public boolean isPrivat() {
        return Privat;
    }

    public void setPrivat(boolean privat) {
        Privat = privat;
    }

    public boolean isAds() {
        return Ads;
    }

    public void setAds(boolean ads) {
        Ads = ads;
    }
}
