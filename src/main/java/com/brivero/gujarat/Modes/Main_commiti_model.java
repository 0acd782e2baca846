/*
 * Holds one row of seven strings plus the boolean Ad. Ad starts false and changes only through
 * setAd, while the strings start null. Status has a setter but no getter, so code outside this
 * package can store it but not read it. No method checks or converts any value.
 */
package com.brivero.gujarat.Modes;

public class Main_commiti_model {
    boolean Ad;
    String Id;
    String CommitteeName;
    String Status;
    String ContactNo;
    String Taluko;
    String CommitteeLogo;
    String City;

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

    public String getCommitteeName() {
        return CommitteeName;
    }

    public void setCommitteeName(String committeeName) {
        CommitteeName = committeeName;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public String getTaluko() {
        return Taluko;
    }

    public void setTaluko(String taluko) {
        Taluko = taluko;
    }

    public String getCommitteeLogo() {
        return CommitteeLogo;
    }

    public void setCommitteeLogo(String committeeLogo) {
        CommitteeLogo = committeeLogo;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }
}
