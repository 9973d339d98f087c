/*
 * Holds one record as 17 String fields, each exposed by a plain getter and setter that store and
 * return the reference with no checks or conversion. Every field starts null until set. Its field
 * names and accessors match the shared part of TransCarddata, but with no common supertype a
 * caller must copy each value by hand to move data between them. globaldata keeps one instance in
 * its static gSelectDevicedataDetail.
 */
package com.zallelio.xmldata;

public class
TransDevicedata {

    /**
     * eVTimeString, ackTimeString and endTimeString are plain text with no ordering enforced
     * between them, so an end time may be set without any ack time.
     */
    private String eVTimeString;
    private String lineidString;
    private String lineNameString;
    private String dPUIDString;
    private String dPUNameString ;
    private String dotIDString ;
    private String dotNameString ;
    private String eVCodeString ;
    private String eVNameString ;
    private String addressNameString ;
    /**
     * Status and severity take any string, including null or empty, and are returned exactly as
     * stored.
     */
    private String eVStatusString ;
    private String eVSeverityString ;
    private String ackTimeString ;
    private String ackOPNameString  ;
    private String endTimeString ;
    private String endOPNameString ;
    /**
     * This class holds no card or personnel data; TransCarddata carries those alongside these same
     * fields.
     */
    private String descriptionString ;

    public String geteVTimeString() {
        return eVTimeString;
    }

    public void seteVTimeString(String eVTimeString) {
        this.eVTimeString  = eVTimeString;
    }

    public String getLineidString() {
        return lineidString;
    }

    public void setLineidString(String lineidString) {
        this.lineidString  = lineidString;
    }

    public String getLineNameString() {
        return lineNameString;
    }

    public void setLineNameString(String lineNameString) {
        this.lineNameString  = lineNameString;
    }

    public String getdPUIDString() {
        return dPUIDString;
    }

    public void setdPUIDString(String dPUIDString) {
        this.dPUIDString  = dPUIDString;
    }

    public String getdPUNameString() {
        return dPUNameString;
    }

    public void setdPUNameString(String dPUNameString) {
        this.dPUNameString  = dPUNameString;
    }

    public String getDotIDString() {
        return dotIDString;
    }

    public void setDotIDString(String dotIDString) {
        this.dotIDString  = dotIDString;
    }

    public String getDotNameString() {
        return dotNameString;
    }

    public void setDotNameString(String dotNameString) {
        this.dotNameString  = dotNameString;
    }

    public String geteVCodeString() {
        return eVCodeString;
    }

    public void seteVCodeString(String eVCodeString) {
        this.eVCodeString  = eVCodeString;
    }

    public String geteVNameString() {
        return eVNameString;
    }

    public void seteVNameString(String eVNameString) {
        this.eVNameString  = eVNameString;
    }

    public String getAddressNameString() {
        return addressNameString;
    }

    public void setAddressNameString(String addressNameString) {
        this.addressNameString  = addressNameString;
    }

    public String geteVStatusString() {
        return eVStatusString;
    }

    public void seteVStatusString(String eVStatusString) {
        this.eVStatusString  = eVStatusString;
    }

    public String geteVSeverityString() {
        return eVSeverityString;
    }

    public void seteVSeverityString(String eVSeverityString) {
        this.eVSeverityString  = eVSeverityString;
    }

    public String getAckTimeString() {
        return ackTimeString;
    }

    public void setAckTimeString(String ackTimeString) {
        this.ackTimeString  = ackTimeString;
    }

    public String getAckOPNameString() {
        return ackOPNameString;
    }

    public void setAckOPNameString(String ackOPNameString) {
        this.ackOPNameString  = ackOPNameString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString  = endTimeString;
    }

    public String getEndOPNameString() {
        return endOPNameString;
    }

    public void setEndOPNameString(String endOPNameString) {
        this.endOPNameString  = endOPNameString;
    }
    /**
     * As with every accessor here, nothing is overridden from Object, so equals compares instances
     * by identity, not by field values.
     */
    public String getDescriptionString() {
        return descriptionString;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString  = descriptionString;
    }

}
