/*
 * Holds one control dot record as plain strings: the line, dPU and dot it belongs to, the dot's
 * type, state and by-hand values, and sensor, lock and open-button ids. Every setter stores its
 * argument unchanged and every getter returns it, with no validation, so nulls and blank text pass
 * through.
 */
package com.zallelio.xmldata;

public class ControlDotListdata {
    private String lineidString;
    private String lineNameString;
    /**
     * The dPU fields keep a lowercase d, so their accessors are getdPUIDString, setdPUIDString and
     * the matching name pair, and callers must use that exact casing.
     */
    private String dPUIDString;
    private String dPUNameString;
    private String dotIDString;
    private String dotNameString;
    /**
     * Type, state and by-hand values are text, so tests on them must use equals rather than ==,
     * which compares string identity.
     */
    private String dotTypeString;
    private String dotStateString;
    private String dotByHandString;
    /**
     * These three ids are stored independently of dotIDString, and nothing here checks that they
     * agree with it or with each other.
     */
    private String sensorID;
    private String lockID;
    private String openButtonID;
    public String getLineidString() {
        return lineidString;
    }
    public void setLineidString(String lineidString) {
        this.lineidString = lineidString;
    }
    public String getLineNameString() {
        return lineNameString;
    }
    public void setLineNameString(String lineNameString) {
        this.lineNameString = lineNameString;
    }
    public String getdPUIDString() {
        return dPUIDString;
    }
    public void setdPUIDString(String dPUIDString) {
        this.dPUIDString = dPUIDString;
    }
    public String getdPUNameString() {
        return dPUNameString;
    }
    public void setdPUNameString(String dPUNameString) {
        this.dPUNameString = dPUNameString;
    }
    public String getDotIDString() {
        return dotIDString;
    }
    public void setDotIDString(String dotIDString) {
        this.dotIDString = dotIDString;
    }
    public String getDotNameString() {
        return dotNameString;
    }
    public void setDotNameString(String dotNameString) {
        this.dotNameString = dotNameString;
    }
    public String getDotTypeString() {
        return dotTypeString;
    }
    public void setDotTypeString(String dotTypeString) {
        this.dotTypeString = dotTypeString;
    }
    public String getDotStateString() {
        return dotStateString;
    }
    public void setDotStateString(String dotStateString) {
        this.dotStateString = dotStateString;
    }
    public String getDotByHandString() {
        return dotByHandString;
    }
    public void setDotByHandString(String dotByHandString) {
        this.dotByHandString = dotByHandString;
    }

    public String getSensorID() {
        return sensorID;
    }

    public void setSensorID(String sensorID) {
        this.sensorID = sensorID;
    }

    public String getLockID() {
        return lockID;
    }

    public void setLockID(String lockID) {
        this.lockID = lockID;
    }

    public String getOpenButtonID() {
        return openButtonID;
    }

    public void setOpenButtonID(String openButtonID) {
        this.openButtonID = openButtonID;
    }
}
