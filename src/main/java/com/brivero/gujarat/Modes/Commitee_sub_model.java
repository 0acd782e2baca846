/*
 * Plain holder of seven string fields, each null until its setter runs. Id and CommitteeId have
 * only setters, so code outside this package can store them but not read them back. The other five
 * fields have getter and setter pairs, and no value is validated.
 */
package com.brivero.gujarat.Modes;

public class Commitee_sub_model {
    String Id;
    String CommitteeId;
    String Designation;
    String ContactNo;
    String City;
    String Photograph;
    String Name;

    public void setId(String id) {
        Id = id;
    }

    public void setCommitteeId(String committeeId) {
        CommitteeId = committeeId;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getPhotograph() {
        return Photograph;
    }

    public void setPhotograph(String photograph) {
        Photograph = photograph;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
