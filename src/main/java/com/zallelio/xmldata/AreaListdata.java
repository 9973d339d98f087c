/*
 * Holds one area record as three strings: an id, an Eng name and a CHS name. The getters and
 * setters store and return values as given, null included.
 */
package com.zallelio.xmldata;

public class AreaListdata {
    /**
     * The id is text, so sorting or comparing ids numerically needs parsing first.
     */
    private String areaIDString;
    private String areaEngNameString;
    private String areaCHSNameString;
    public String getAreaIDString() {
        return areaIDString;
    }
    public void setAreaIDString(String areaIDString) {
        this.areaIDString = areaIDString;
    }
    public String getAreaEngNameString() {
        return areaEngNameString;
    }
    public void setAreaEngNameString(String areaEngNameString) {
        this.areaEngNameString = areaEngNameString;
    }
    public String getAreaCHSNameString() {
        return areaCHSNameString;
    }
    public void setAreaCHSNameString(String areaCHSNameString) {
        this.areaCHSNameString = areaCHSNameString;
    }
}
