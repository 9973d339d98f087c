/*
 * Holds one statistics row as strings: an area id with ENG, CHS and CHT names, a group id and
 * name, and a person count. Plain accessors store and return each value unchanged.
 */
package com.zallelio.xmldata;

public class PersonnelStatisticsdata {
    private String areaIDString;
    /**
     * These accessors are spelled getAreaENGNameString, unlike getAreaEngNameString in
     * AreaListdata, so copying between the two classes must map the names by hand. AreaListdata
     * also has no CHT field to fill areaCHTNameString.
     */
    private String areaENGNameString;
    private String areaCHSNameString;
    private String areaCHTNameString;
    private String groupIDString;
    private String groupNameString;
    /**
     * The count is text, so totals need parsing: Integer.parseInt("3") + Integer.parseInt("4")
     * gives 7, whereas "3" + "4" concatenates to "34".
     */
    private String personNumString;
    public String getAreaIDString() {
        return areaIDString;
    }
    public void setAreaIDString(String areaIDString) {
        this.areaIDString = areaIDString;
    }
    public String getAreaENGNameString() {
        return areaENGNameString;
    }
    public void setAreaENGNameString(String areaENGNameString) {
        this.areaENGNameString = areaENGNameString;
    }
    public String getAreaCHSNameString() {
        return areaCHSNameString;
    }
    public void setAreaCHSNameString(String areaCHSNameString) {
        this.areaCHSNameString = areaCHSNameString;
    }
    public String getAreaCHTNameString() {
        return areaCHTNameString;
    }
    public void setAreaCHTNameString(String areaCHTNameString) {
        this.areaCHTNameString = areaCHTNameString;
    }
    public String getGroupIDString() {
        return groupIDString;
    }
    public void setGroupIDString(String groupIDString) {
        this.groupIDString = groupIDString;
    }
    public String getGroupNameString() {
        return groupNameString;
    }
    public void setGroupNameString(String groupNameString) {
        this.groupNameString = groupNameString;
    }
    public String getPersonNumString() {
        return personNumString;
    }
    public void setPersonNumString(String personNumString) {
        this.personNumString = personNumString;
    }
}
