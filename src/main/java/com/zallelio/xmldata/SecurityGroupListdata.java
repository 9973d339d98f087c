/*
 * Holds one security group entry tied to a personnel id, plus a Boolean select flag. Accessors
 * store and return values unchanged.
 */
package com.zallelio.xmldata;

public class SecurityGroupListdata {
    /**
     * The id field and its accessors use the spelling sercurity, while the name accessors use
     * security, so the bean property is sercurityGroupIDString.
     */
    private String sercurityGroupIDString;
    private String securityGroupNameString;
    private String personnelIDString;
    /**
     * selectRightBoolean is a wrapper that starts as null, so unboxing it, as in if
     * (getSelectRightBoolean()), throws NullPointerException until it is set.
     */
    private Boolean selectRightBoolean;
    public String getSecurityGroupNameString() {
        return securityGroupNameString;
    }
    public void setSecurityGroupNameString(String securityGroupNameString) {
        this.securityGroupNameString = securityGroupNameString;
    }
    public String getPersonnelIDString() {
        return personnelIDString;
    }
    public void setPersonnelIDString(String personnelIDString) {
        this.personnelIDString = personnelIDString;
    }
    public String getSercurityGroupIDString() {
        return sercurityGroupIDString;
    }
    public void setSercurityGroupIDString(String sercurityGroupIDString) {
        this.sercurityGroupIDString = sercurityGroupIDString;
    }
    public Boolean getSelectRightBoolean() {
        return selectRightBoolean;
    }
    public void setSelectRightBoolean(Boolean selectRightBoolean) {
        this.selectRightBoolean = selectRightBoolean;
    }
}
