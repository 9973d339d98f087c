/*
 * Holds one personnel record as fifty-one String fields, each with one getter and one setter that
 * store and return the value unchanged. Nothing converts, validates or cross-checks values: dates,
 * counts, flags and the balance all stay text, and a field never set reads as null. Accessors
 * appear in a different order from the field declarations, so a field's accessor pair must be
 * found by name, not by position.
 */
package com.zallelio.xmldata;

public class PersonnelInfodata {
    /**
     * Nothing here makes personnelIDString unique. The class does not override equals, so two
     * instances with the same id are still unequal objects.
     */
    private String personnelIDString;
    /**
     * nameString is stored on its own and is not built from lastNameString and firstNameString, so
     * setting those two leaves it unchanged.
     */
    private String nameString;
    /**
     * Department and group ids sit next to their names as separate copies, so updating one does
     * not touch the other.
     */
    private String deptIDString;
    private String deptNameString;
    private String groupIDString;
    private String groupNameString;
    private String lastNameString;
    private String firstNameString;
    /**
     * personnelCodeString, customIDString and personnelIDString are three independent fields, and
     * no rule here relates them.
     */
    private String personnelCodeString;
    /**
     * Gender, marriage and nation are free text, and the class imposes no fixed set of values.
     */
    private String genderString;
    private String birthdayString;
    /**
     * idCardString is separate from cardNoString, so setting one does not change the other.
     */
    private String idCardString;
    private String nativeplaceString;
    private String marriageString;
    private String nationString;
    /**
     * Date-like fields are plain text with no format imposed. Comparing them with compareTo orders
     * them character by character, so "9" sorts after "10".
     */
    private String accessionDateString;
    /**
     * dimissionDateString may be set or left null independently of accessionDateString, and
     * nothing orders the two.
     */
    private String dimissionDateString;
    private String dutyString;
    private String diplomaString;
    private String schoolString;
    private String specialityString;
    /**
     * The is-prefixed flags are text, so callers decide how true and false are encoded, and tests
     * must use equals rather than ==.
     */
    private String isAreaString;
    private String isSpecialString;
    private String isLoseString;
    /**
     * Contact fields accept any text, and emailString gets no format check here.
     */
    private String addressString;
    private String isTempString;
    private String phoneString;
    private String emailString;
    private String remarkString;
    /**
     * balanceString holds a number as text, so arithmetic needs parsing. For example, new
     * BigDecimal("12.50") gives 12.50, null throws NullPointerException, and non-numeric text
     * throws NumberFormatException.
     */
    private String balanceString;
    private String isFirstString;
    private String floorNumberString;
    /**
     * No check keeps tempCardStartTimeString before tempCardEndTimeString, and either may be set
     * alone or left null.
     */
    private String tempCardStartTimeString;
    private String tempCardEndTimeString;
    /**
     * isStopString and isLoseString are flags separate from deactivateString, and none of the
     * three is derived from another.
     */
    private String isStopString;
    /**
     * deactivateString and deactivateDaysString are independent, so setting one neither fills nor
     * clears the other.
     */
    private String deactivateString;
    private String deactivateDaysString;
    /**
     * cardNoString is text, so leading zeros survive, and under equals "007" and "7" are different
     * card numbers.
     */
    private String cardNoString;
    /**
     * Area id, area name and endTimeString are stored side by side, but this class does not tie
     * them to any area record.
     */
    private String areaIDString;
    private String endTimeString;
    private String areaNameString;
    /**
     * hasPhotoString is not derived from photoString, so a record can have one set while the other
     * is null.
     */
    private String hasPhotoString;
    /**
     * getPhotoString returns the whole stored text in whatever encoding the caller used when
     * setting it.
     */
    private String photoString;
    /**
     * The card PIN id, card PIN and personnel PIN are three separate strings, and nothing ties
     * cardPINIDString to cardPINString.
     */
    private String cardPINIDString;
    /**
     * lastCardEVTimeString changes only when a caller sets it, because nothing in this class
     * updates it automatically.
     */
    private String lastCardEVTimeString;
    private String cardPINString;
    /**
     * meetingPersonString and purposeString are kept whatever value isVisitorString holds.
     */
    private String isVisitorString;
    private String customIDString;
    private String meetingPersonString;
    private String purposeString;
    private String personnelPINString;

    /**
     * Every getter returns the stored reference, and since String is immutable, callers cannot
     * alter the record through it.
     */
    public String getPersonnelIDString() {
        return personnelIDString;
    }
    /**
     * Setters accept null and empty text alike and overwrite the previous value outright, keeping
     * no history.
     */
    public void setPersonnelIDString(String personnelIDString) {
        this.personnelIDString = personnelIDString;
    }
    public String getNameString() {
        return nameString;
    }
    public void setNameString(String nameString) {
        this.nameString = nameString;
    }
    public String getDeptIDString() {
        return deptIDString;
    }
    public void setDeptIDString(String deptIDString) {
        this.deptIDString = deptIDString;
    }
    public String getDeptNameString() {
        return deptNameString;
    }
    public void setDeptNameString(String deptNameString) {
        this.deptNameString = deptNameString;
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
    public String getLastNameString() {
        return lastNameString;
    }
    public void setLastNameString(String lastNameString) {
        this.lastNameString = lastNameString;
    }
    public String getFirstNameString() {
        return firstNameString;
    }
    public void setFirstNameString(String firstNameString) {
        this.firstNameString = firstNameString;
    }
    public String getPersonnelCodeString() {
        return personnelCodeString;
    }
    public void setPersonnelCodeString(String personnelCodeString) {
        this.personnelCodeString = personnelCodeString;
    }
    public String getGenderString() {
        return genderString;
    }
    public void setGenderString(String genderString) {
        this.genderString = genderString;
    }
    public String getBirthdayString() {
        return birthdayString;
    }
    public void setBirthdayString(String birthdayString) {
        this.birthdayString = birthdayString;
    }
    public String getIdCardString() {
        return idCardString;
    }
    public void setIdCardString(String idCardString) {
        this.idCardString = idCardString;
    }
    public String getNativeplaceString() {
        return nativeplaceString;
    }
    public void setNativeplaceString(String nativeplaceString) {
        this.nativeplaceString = nativeplaceString;
    }
    public String getMarriageString() {
        return marriageString;
    }
    public void setMarriageString(String marriageString) {
        this.marriageString = marriageString;
    }
    public String getNationString() {
        return nationString;
    }
    public void setNationString(String nationString) {
        this.nationString = nationString;
    }
    public String getAccessionDateString() {
        return accessionDateString;
    }
    public void setAccessionDateString(String accessionDateString) {
        this.accessionDateString = accessionDateString;
    }
    public String getDimissionDateString() {
        return dimissionDateString;
    }
    public void setDimissionDateString(String dimissionDateString) {
        this.dimissionDateString = dimissionDateString;
    }
    public String getDutyString() {
        return dutyString;
    }
    public void setDutyString(String dutyString) {
        this.dutyString = dutyString;
    }
    public String getDiplomaString() {
        return diplomaString;
    }
    public void setDiplomaString(String diplomaString) {
        this.diplomaString = diplomaString;
    }
    public String getSchoolString() {
        return schoolString;
    }
    public void setSchoolString(String schoolString) {
        this.schoolString = schoolString;
    }
    public String getSpecialityString() {
        return specialityString;
    }
    public void setSpecialityString(String specialityString) {
        this.specialityString = specialityString;
    }
    public String getAddressString() {
        return addressString;
    }
    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }
    public String getPhoneString() {
        return phoneString;
    }
    public void setPhoneString(String phoneString) {
        this.phoneString = phoneString;
    }
    public String getEmailString() {
        return emailString;
    }
    public void setEmailString(String emailString) {
        this.emailString = emailString;
    }
    public String getRemarkString() {
        return remarkString;
    }
    public void setRemarkString(String remarkString) {
        this.remarkString = remarkString;
    }
    public String getFloorNumberString() {
        return floorNumberString;
    }
    public void setFloorNumberString(String floorNumberString) {
        this.floorNumberString = floorNumberString;
    }
    public String getHasPhotoString() {
        return hasPhotoString;
    }
    public void setHasPhotoString(String hasPhotoString) {
        this.hasPhotoString = hasPhotoString;
    }
    public String getPhotoString() {
        return photoString;
    }
    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }
    public String getIsLoseString() {
        return isLoseString;
    }
    public void setIsLoseString(String isLoseString) {
        this.isLoseString = isLoseString;
    }
    /**
     * Returns the balance text exactly as stored, with no rounding or currency formatting.
     */
    public String getBalanceString() {
        return balanceString;
    }
    public void setBalanceString(String balanceString) {
        this.balanceString = balanceString;
    }
    public String getIsStopString() {
        return isStopString;
    }
    public void setIsStopString(String isStopString) {
        this.isStopString = isStopString;
    }
    public String getCardNoString() {
        return cardNoString;
    }
    public void setCardNoString(String cardNoString) {
        this.cardNoString = cardNoString;
    }
    public String getAreaIDString() {
        return areaIDString;
    }
    public void setAreaIDString(String areaIDString) {
        this.areaIDString = areaIDString;
    }
    public String getEndTimeString() {
        return endTimeString;
    }
    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }
    public String getAreaNameString() {
        return areaNameString;
    }
    public void setAreaNameString(String areaNameString) {
        this.areaNameString = areaNameString;
    }
    public String getCardPINIDString() {
        return cardPINIDString;
    }
    public void setCardPINIDString(String cardPINIDString) {
        this.cardPINIDString = cardPINIDString;
    }
    /**
     * Flag accessors start with getIs and return String, so bean introspection sees String
     * properties such as isTempString, not boolean ones.
     */
    public String getIsTempString() {
        return isTempString;
    }
    public void setIsTempString(String isTempString) {
        this.isTempString = isTempString;
    }
    public String getIsSpecialString() {
        return isSpecialString;
    }
    public void setIsSpecialString(String isSpecialString) {
        this.isSpecialString = isSpecialString;
    }
    public String getIsFirstString() {
        return isFirstString;
    }
    public void setIsFirstString(String isFirstString) {
        this.isFirstString = isFirstString;
    }
    public String getIsAreaString() {
        return isAreaString;
    }
    public void setIsAreaString(String isAreaString) {
        this.isAreaString = isAreaString;
    }
    public String getDeactivateString() {
        return deactivateString;
    }
    public void setDeactivateString(String deactivateString) {
        this.deactivateString = deactivateString;
    }
    public String getLastCardEVTimeString() {
        return lastCardEVTimeString;
    }
    public void setLastCardEVTimeString(String lastCardEVTimeString) {
        this.lastCardEVTimeString = lastCardEVTimeString;
    }
    public String getDeactivateDaysString() {
        return deactivateDaysString;
    }
    public void setDeactivateDaysString(String deactivateDaysString) {
        this.deactivateDaysString = deactivateDaysString;
    }
    public String getTempCardStartTimeString() {
        return tempCardStartTimeString;
    }
    public void setTempCardStartTimeString(String tempCardStartTimeString) {
        this.tempCardStartTimeString = tempCardStartTimeString;
    }
    public String getTempCardEndTimeString() {
        return tempCardEndTimeString;
    }
    public void setTempCardEndTimeString(String tempCardEndTimeString) {
        this.tempCardEndTimeString = tempCardEndTimeString;
    }
    public String getCardPINString() {
        return cardPINString;
    }
    public void setCardPINString(String cardPINString) {
        this.cardPINString = cardPINString;
    }
    public String getCustomIDString() {
        return customIDString;
    }
    public void setCustomIDString(String customIDString) {
        this.customIDString = customIDString;
    }
    public String getIsVisitorString() {
        return isVisitorString;
    }
    public void setIsVisitorString(String isVisitorString) {
        this.isVisitorString = isVisitorString;
    }
    public String getMeetingPersonString() {
        return meetingPersonString;
    }
    public void setMeetingPersonString(String meetingPersonString) {
        this.meetingPersonString = meetingPersonString;
    }
    public String getPurposeString() {
        return purposeString;
    }
    public void setPurposeString(String purposeString) {
        this.purposeString = purposeString;
    }
    public String getPersonnelPINString() {
        return personnelPINString;
    }
    public void setPersonnelPINString(String personnelPINString) {
        this.personnelPINString = personnelPINString;
    }

}
