/*
 * Holds a group id and a group name as strings, set and read through plain accessors with no
 * checks. Both fields start as null.
 */
package com.zallelio.xmldata;

public class GroupListdata {
    private String groupIDString;
    private String groupNameString;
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
}
