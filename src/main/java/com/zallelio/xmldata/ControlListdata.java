/*
 * Holds one controller record with every value as a plain string. Each setter stores its argument
 * exactly as given, null included, with no parsing or checks. Numbers and yes/no values therefore
 * stay in text form, and a field never set reads back as null. Callers fill it through the setters
 * and read back only the values that have getters.
 */
package com.zallelio.xmldata;

/**
 * One controller row of GetControllers, each field a string that stays null until its setter runs.
 */
public class ControlListdata {
    /**
     * Read back with dPUIDString to identify the controller; both stay text, so compare them as
     * strings or parse them before doing arithmetic.
     */
    private String lineidString;
    private String lineNameString;
    /**
     * Returned unchanged by getdPUIDString; no check ties it to lineidString.
     */
    private String dPUIDString;
    private String dPUNameString;
    /**
     * Stored as text; no address format is checked.
     */
    private String dpuIPString;
    /**
     * A count in text form that stays null when never set, so parse it, and handle null, before
     * using it as a number.
     */
    private String doorCountString;
    private String dpuTypeString;
    private String modelString;
    private String versionString;
    /**
     * This field and the five after it have setters but no getters, so outside this class they can
     * be written but never read back.
     */
    private String hostNameString;
    private String isLiftCtrlString;
    private String isTimeCtrlString;
    private String isLinkCtrlString;
    private String supportTempCardString;
    private String supportSuperPINString;
    /**
     * Returned as the raw string that was set. Callers that show an online or offline state must
     * interpret that text themselves, and null means the setter never ran.
     */
    private String connectedString;
    public String getLineidString() {
        return lineidString;
    }
    public void setLineidString(String lineidString) {
        this.lineidString = lineidString;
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
    public String getDpuIPString() {
        return dpuIPString;
    }
    public void setDpuIPString(String dpuIPString) {
        this.dpuIPString = dpuIPString;
    }
    public String getDoorCountString() {
        return doorCountString;
    }
    public void setDoorCountString(String doorCountString) {
        this.doorCountString = doorCountString;
    }
    public String getDpuTypeString() {
        return dpuTypeString;
    }
    public void setDpuTypeString(String dpuTypeString) {
        this.dpuTypeString = dpuTypeString;
    }
    public String getModelString() {
        return modelString;
    }
    public void setModelString(String modelString) {
        this.modelString = modelString;
    }
    public String getVersionString() {
        return versionString;
    }
    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }
    public void setHostNameString(String hostNameString) {
        this.hostNameString = hostNameString;
    }
    public void setIsLiftCtrlString(String isLiftCtrlString) {
        this.isLiftCtrlString = isLiftCtrlString;
    }
    public void setIsTimeCtrlString(String isTimeCtrlString) {
        this.isTimeCtrlString = isTimeCtrlString;
    }
    public void setIsLinkCtrlString(String isLinkCtrlString) {
        this.isLinkCtrlString = isLinkCtrlString;
    }
    public void setSupportTempCardString(String supportTempCardString) {
        this.supportTempCardString = supportTempCardString;
    }
    public void setSupportSuperPINString(String supportSuperPINString) {
        this.supportSuperPINString = supportSuperPINString;
    }
    public String getConnectedString() {
        return connectedString;
    }
    public void setConnectedString(String connectedString) {
        this.connectedString = connectedString;
    }
}
