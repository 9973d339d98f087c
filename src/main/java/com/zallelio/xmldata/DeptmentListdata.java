/*
 * Holds one department record as strings: its own id, code and name, a director, the parent's id,
 * code and name, a person count and a remark. Accessors copy values in and out without checks, and
 * any field never set reads as null.
 */
package com.zallelio.xmldata;

public class DeptmentListdata {
    /**
     * Id and code are separate fields, and setting one leaves the other as it was.
     */
    private String deptIDString;
    private String deptCodeString;
    private String deptNameString;
    private String directorString;
    /**
     * The three parent fields are copies held on this object, so a change to the parent department
     * elsewhere does not update them here.
     */
    private String parentDeptIDString;
    private String parentDeptCodeString;
    private String parentDeptNameString;
    /**
     * The person count is text, so arithmetic needs parsing: Integer.parseInt("12") gives 12,
     * while null or non-digit text makes parseInt throw NumberFormatException.
     */
    private String personNumString;
    private String remarkString;

    public String getDeptIDString() {
        return deptIDString;
    }
    public void setDeptIDString(String deptIDString) {
        this.deptIDString = deptIDString;
    }
    public String getDeptCodeString() {
        return deptCodeString;
    }
    public void setDeptCodeString(String deptCodeString) {
        this.deptCodeString = deptCodeString;
    }
    public String getDeptNameString() {
        return deptNameString;
    }
    public void setDeptNameString(String deptNameString) {
        this.deptNameString = deptNameString;
    }
    public String getDirectorString() {
        return directorString;
    }
    public void setDirectorString(String directorString) {
        this.directorString = directorString;
    }
    public String getParentDeptIDString() {
        return parentDeptIDString;
    }
    public void setParentDeptIDString(String parentDeptIDString) {
        this.parentDeptIDString = parentDeptIDString;
    }
    public String getParentDeptCodeString() {
        return parentDeptCodeString;
    }
    public void setParentDeptCodeString(String parentDeptCodeString) {
        this.parentDeptCodeString = parentDeptCodeString;
    }
    public String getParentDeptNameString() {
        return parentDeptNameString;
    }
    public void setParentDeptNameString(String parentDeptNameString) {
        this.parentDeptNameString = parentDeptNameString;
    }
    public String getPersonNumString() {
        return personNumString;
    }
    public void setPersonNumString(String personNumString) {
        this.personNumString = personNumString;
    }
    public String getRemarkString() {
        return remarkString;
    }
    public void setRemarkString(String remarkString) {
        this.remarkString = remarkString;
    }
}
