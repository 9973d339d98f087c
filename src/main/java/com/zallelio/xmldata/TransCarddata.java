/*
 * Holds one record as 29 String fields, each read and written through its own plain getter and
 * setter with no checks, conversion or side effects. Every field starts null and keeps whatever
 * reference its setter last received, so a field that was never set stays null and callers must
 * test for it. It repeats every field of TransDevicedata under the same names and adds card,
 * personnel and department fields. The two classes share no supertype, so moving data between them
 * means copying field by field. globaldata keeps one instance in its static gSelectCarddataDetail.
 */
package com.zallelio.xmldata;

public class TransCarddata {
    /**
     * Times are kept as raw text; nothing here parses or orders them, so comparing eVTimeString,
     * ackTimeString and endTimeString is left to callers.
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
     * Status and severity are free text rather than enums, so any value, including an empty string
     * or null, is stored unchanged.
     */
    private String eVStatusString ;
    private String eVSeverityString ;
    private String ackTimeString ;
    private String ackOPNameString ;
    private String endTimeString ;
    private String endOPNameString ;
    /**
     * From here through cardHexString are the fields that TransDevicedata lacks; the rest appear
     * in both classes with identical names and accessors.
     */
    private String cardZNString ;
    private String cardIDString ;
    private String cardNOString ;
    private String personnelIDString ;
    private String personnelCodeString ;
    /**
     * lastNameString, personnelNameString and nameString are three independent fields; no setter
     * fills one from another, so each must be set on its own.
     */
    private String lastNameString ;
    private String personnelNameString ;
    private String nameString;
    private String deptNameString ;
    /**
     * haveCardPhotoString and manualString are Strings, not booleans, so callers decide which text
     * counts as true, and null is a separate case from any text.
     */
    private String haveCardPhotoString ;
    private String manualString ;
    private String cardHexString ;
    private String descriptionString ;

    /**
     * Accessor names keep each field's exact casing after get or set, e.g. geteVTimeString and
     * getdPUIDString, so any code that looks them up by name must match that casing exactly.
     */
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

    public String getCardZNString() {
        return cardZNString;
    }

    public void setCardZNString(String cardZNString) {
        this.cardZNString  = cardZNString;
    }

    public String getCardIDString() {
        return cardIDString;
    }

    public void setCardIDString(String cardIDString) {
        this.cardIDString  = cardIDString;
    }

    public String getCardNOString() {
        return cardNOString;
    }

    public void setCardNOString(String cardNOString) {
        this.cardNOString  = cardNOString;
    }

    public String getPersonnelIDString() {
        return personnelIDString;
    }

    public void setPersonnelIDString(String personnelIDString) {
        this.personnelIDString  = personnelIDString;
    }

    public String getPersonnelCodeString() {
        return personnelCodeString;
    }

    public void setPersonnelCodeString(String personnelCodeString) {
        this.personnelCodeString  = personnelCodeString;
    }

    public String getLastNameString() {
        return lastNameString;
    }

    public void setLastNameString(String lastNameString) {
        this.lastNameString  = lastNameString;
    }

    public String getPersonnelNameString() {
        return personnelNameString;
    }

    public void setPersonnelNameString(String personnelNameString) {
        this.personnelNameString  = personnelNameString;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString  = nameString;
    }

    public String getDeptNameString() {
        return deptNameString;
    }

    public void setDeptNameString(String deptNameString) {
        this.deptNameString  = deptNameString;
    }

    public String getHaveCardPhotoString() {
        return haveCardPhotoString;
    }

    public void setHaveCardPhotoString(String haveCardPhotoString) {
        this.haveCardPhotoString  = haveCardPhotoString;
    }

    public String getManualString() {
        return manualString;
    }

    public void setManualString(String manualString) {
        this.manualString  = manualString;
    }

    public String getCardHexString() {
        return cardHexString;
    }

    public void setCardHexString(String cardHexString) {
        this.cardHexString  = cardHexString;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    /**
     * Setters overwrite the old value with no copy or trim. Neither equals nor hashCode is
     * overridden, so two records holding equal strings are still unequal by equals and act as
     * distinct keys in a HashMap.
     */
    public void setDescriptionString(String descriptionString) {
        this.descriptionString  = descriptionString;
    }

}
