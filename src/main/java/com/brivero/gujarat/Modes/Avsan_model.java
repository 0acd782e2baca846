/*
 * Holds one record of ten string fields, each null until its setter runs. The class implements
 * Serializable, so every field must stay serializable. It declares no serialVersionUID, so adding
 * or renaming a field changes the computed one and older serialized copies no longer read back. Id
 * and CreationDate have setters but no getters, so code outside this package can write them but
 * not read them.
 */
package com.brivero.gujarat.Modes;

import java.io.Serializable;

public class Avsan_model implements Serializable {
    String Id;
    String CreationDate;
    String DeathDate;
    String Name;
    String Description;
    String Photo;
    String Age;
    String Native;
    String FamilyMember;
    String MobileNo;

    public void setId(String id) {
        Id = id;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getDeathDate() {
        return DeathDate;
    }

    public void setDeathDate(String deathDate) {
        DeathDate = deathDate;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getNative() {
        return Native;
    }

    public void setNative(String aNative) {
        Native = aNative;
    }

    public String getFamilyMember() {
        return FamilyMember;
    }

    public void setFamilyMember(String familyMember) {
        FamilyMember = familyMember;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }
}
