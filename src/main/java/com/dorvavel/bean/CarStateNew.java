/*
 * Holds one snapshot of car state as plain String properties, each reached only through its own
 * getter and setter. Nothing here parses, checks or links values. Whoever fills the object writes
 * a field as its data arrives, and whoever reads it must interpret the text itself. Fields that
 * share a prefix are grouped together but stay independent, so setting one never changes another.
 * The class is Serializable, so a whole snapshot can be written out and read back as one object.
 */
package com.dorvavel.bean;

import java.io.Serializable;

/**
 * Last known state of the car as the module reports it. Every value is text: single bits "0"/"1",
 * multi-bit fields as decimal digits, window positions as "NN%", passcode results as bit pairs
 * ("01" = authenticated). Empty until a frame carrying the field arrives.
 */
public class CarStateNew implements Serializable {
    /**
     * Each field starts as the empty string rather than null, so a getter called before any data
     * arrived returns "" and the reader can call equals or isEmpty on it without a null check.
     * This holds only until a setter is given null, because no setter checks its argument.
     */
    private String Auth805 = "";
    /**
     * This field is separate from PEPS_AuthPassCode further down. Each has its own setter, and
     * writing one leaves the other at its old value. To test for the authenticated pair, write
     * "01".equals(value) rather than value.equals("01"); the first form also copes with a null
     * stored by a setter.
     */
    private String Authenticatte_Passcode = "";
    /**
     * The fields from here to BCM_WiperLowSpeedStatus share one prefix. The whole field list is in
     * case-sensitive character order, so "LR" sorts before "Le" and "PKEU" before "PKEl". The
     * accessors below follow the same order, so adding a field at its sorted place keeps its
     * getter and setter easy to find.
     */
    private String BCM_AlarmModeStatus = "";
    private String BCM_ArmingIndicatorStatus = "";
    private String BCM_AtmosphereLightStatus = "";
    private String BCM_Controlmode = "";
    private String BCM_DefrosStatus = "";
    /**
     * This field and BCM_DriverDoorLockStatus on the next line are set independently. Neither is
     * derived from the other here, so a reader that needs both lock values must call both getters.
     */
    private String BCM_DoorLockStatus = "";
    private String BCM_DriverDoorLockStatus = "";
    /**
     * BCM_FLDoorAjarStatus and BCM_FLDoorAjarStatusValid are two independent strings. The class
     * never clears or holds back one when the other changes, so any rule that combines them
     * belongs to the reader.
     */
    private String BCM_FLDoorAjarStatus = "";
    private String BCM_FLDoorAjarStatusValid = "";
    private String BCM_FRDoorAjarStatus = "";
    /**
     * The accessors repeat the field name exactly, letter for letter and in the same case. Callers
     * must use getBCM_HighBeamtStatus and setBCM_HighBeamtStatus as written, and so must any code
     * that finds properties from accessor names.
     */
    private String BCM_HighBeamtStatus = "";
    private String BCM_HoodAjarStatus = "";
    private String BCM_IMMOStatus = "";
    private String BCM_KeyStatus = "";
    private String BCM_LFDoorHandlesStatus = "";
    private String BCM_LFFogLightStatus = "";
    private String BCM_LFWarmLightStatus = "";
    private String BCM_LRWarmLightStatus = "";
    private String BCM_LeftDRLStatus = "";
    private String BCM_LeftPositionLightStatus = "";
    private String BCM_LeftTurnLightStatus = "";
    private String BCM_LowBeamStatus = "";
    private String BCM_LowBrightness = "";
    private String BCM_PKEUnlockStatus = "";
    /**
     * This name differs from BCM_PKEUnlockStatus in the case of its "l" as well as the "Un". The
     * accessors keep that case, so the getter is getBCM_PKElockStatus with a lower-case l.
     */
    private String BCM_PKElockStatus = "";
    private String BCM_Park_Light_Warning = "";
    private String BCM_RFDoorHandlesStatus = "";
    private String BCM_RFFogLightStatus = "";
    private String BCM_RFWarmLightStatus = "";
    private String BCM_RKELmcStatus = "";
    private String BCM_RKELockStatus = "";
    private String BCM_RKETrunkUnlock = "";
    private String BCM_RKEUnlockStatus = "";
    /**
     * This field and BCM_RKEWinUpStatus are stored separately. Nothing here clears one when the
     * other is set, so both can hold the same value at once.
     */
    private String BCM_RKEWinDownStatus = "";
    private String BCM_RKEWinUpStatus = "";
    private String BCM_RLDoorAjarStatus = "";
    private String BCM_RRDoorAjarStatus = "";
    private String BCM_RRWarmLightStatus = "";
    private String BCM_RVMChooseIndicatorLightStatus = "";
    private String BCM_RVMChooseSwitchStatus = "";
    private String BCM_RVMDirectionSwitchStatus = "";
    private String BCM_RearFogLightStatus = "";
    private String BCM_RearMirrorStatus = "";
    private String BCM_RearWiperStatus = "";
    private String BCM_ReartWashingMotorStatus = "";
    private String BCM_RemoteReleasedStatus = "";
    private String BCM_RightDRLStatus = "";
    private String BCM_RightPositionLightStatus = "";
    private String BCM_RightTurnLightStatus = "";
    private String BCM_SystemWarning = "";
    private String BCM_TrunkAjarStatus = "";
    private String BCM_TrunkAlarmModeStatus = "";
    private String BCM_VirtualKeyStartStatus = "";
    private String BCM_WashingMotorStatus = "";
    /**
     * The two wiper speed fields are independent, like every other pair here. Whatever combination
     * the setters store is what the getters return.
     */
    private String BCM_WiperHighSpeedStatus = "";
    private String BCM_WiperLowSpeedStatus = "";
    /**
     * The nine PEPS fields run from PEPS_AllErr to PEPS_Vincheck and are written independently.
     * PEPS_AllErr is not computed from the other *Err fields here, so a reader cannot assume it
     * agrees with them.
     */
    private String PEPS_AllErr = "";
    private String PEPS_AuthPassCode = "";
    private String PEPS_ChecksumErr = "";
    /**
     * This value is kept as text like every other field. No parsing or comparison happens here, so
     * ordering two values needs the reader's own rule.
     */
    private String PEPS_HostMCUsoftwareVersion = "";
    private String PEPS_KeyCountHighErr = "";
    private String PEPS_KeyCountLowErr = "";
    private String PEPS_ResponseIndexErr = "";
    private String PEPS_SkTimeErr = "";
    private String PEPS_Vincheck = "";
    /**
     * Twelve window fields follow, three for each of the prefixes LF, LR, RF and RR. Each group of
     * three holds a learning, a position and a status string.
     */
    private String PWU_LFWindLearningStatus = "";
    /**
     * To get a number from a position, strip the trailing % and parse. For example, "45%" gives
     * substring(0, 2) = "45", then 45. An empty field, which is what you get before any frame
     * arrives, makes Integer.parseInt throw NumberFormatException, so check isEmpty first.
     */
    private String PWU_LFWindPositionStatus = "";
    private String PWU_LFWindStatus = "";
    private String PWU_LRWindLearningStatus = "";
    private String PWU_LRWindPositionStatus = "";
    private String PWU_LRWindStatus = "";
    private String PWU_RFWindLearningStatus = "";
    private String PWU_RFWindPositionStatus = "";
    private String PWU_RFWindStatus = "";
    private String PWU_RRWindLearningStatus = "";
    private String PWU_RRWindPositionStatus = "";
    /**
     * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing
     * or renaming a field changes it, and a snapshot serialized before such a change then fails to
     * read back with InvalidClassException.
     */
    private String PWU_RRWindStatus = "";

    /**
     * Returns the stored reference as it is. String is immutable, so a caller cannot change the
     * snapshot through the returned value.
     */
    public String getAuth805() {
        return Auth805;
    }

    /**
     * Stores the argument without any check. A null is accepted and replaces the "" default, so
     * later readers get null from getAuth805.
     */
    public void setAuth805(String Auth805) {
        this.Auth805 = Auth805;
    }

    public String getAuthenticatte_Passcode() {
        return Authenticatte_Passcode;
    }

    public void setAuthenticatte_Passcode(String Authenticatte_Passcode) {
        this.Authenticatte_Passcode = Authenticatte_Passcode;
    }

    /**
     * Like every getter here, this returns raw text. Multi-bit values come as decimal digits, so a
     * two-bit field with both bits set reads "3", not "11". Compare against the decimal text, or
     * parse it only after checking it is not empty.
     */
    public String getBCM_AlarmModeStatus() {
        return BCM_AlarmModeStatus;
    }

    /**
     * Setters simply overwrite, so the last call wins. No earlier value or time of change is kept,
     * so a caller that wants to detect a change must read the getter before calling the setter.
     */
    public void setBCM_AlarmModeStatus(String BCM_AlarmModeStatus) {
        this.BCM_AlarmModeStatus = BCM_AlarmModeStatus;
    }

    public String getBCM_ArmingIndicatorStatus() {
        return BCM_ArmingIndicatorStatus;
    }

    public void setBCM_ArmingIndicatorStatus(String BCM_ArmingIndicatorStatus) {
        this.BCM_ArmingIndicatorStatus = BCM_ArmingIndicatorStatus;
    }

    public String getBCM_AtmosphereLightStatus() {
        return BCM_AtmosphereLightStatus;
    }

    public void setBCM_AtmosphereLightStatus(String BCM_AtmosphereLightStatus) {
        this.BCM_AtmosphereLightStatus = BCM_AtmosphereLightStatus;
    }

    public String getBCM_Controlmode() {
        return BCM_Controlmode;
    }

    public void setBCM_Controlmode(String BCM_Controlmode) {
        this.BCM_Controlmode = BCM_Controlmode;
    }

    public String getBCM_DefrosStatus() {
        return BCM_DefrosStatus;
    }

    public void setBCM_DefrosStatus(String BCM_DefrosStatus) {
        this.BCM_DefrosStatus = BCM_DefrosStatus;
    }

    public String getBCM_DoorLockStatus() {
        return BCM_DoorLockStatus;
    }

    /**
     * No method sets several fields at once. A frame that carries several lock values needs one
     * setter call per field, and a reader between those calls sees some fields already updated and
     * others not.
     */
    public void setBCM_DoorLockStatus(String BCM_DoorLockStatus) {
        this.BCM_DoorLockStatus = BCM_DoorLockStatus;
    }

    public String getBCM_DriverDoorLockStatus() {
        return BCM_DriverDoorLockStatus;
    }

    public void setBCM_DriverDoorLockStatus(String BCM_DriverDoorLockStatus) {
        this.BCM_DriverDoorLockStatus = BCM_DriverDoorLockStatus;
    }

    public String getBCM_FLDoorAjarStatus() {
        return BCM_FLDoorAjarStatus;
    }

    public void setBCM_FLDoorAjarStatus(String BCM_FLDoorAjarStatus) {
        this.BCM_FLDoorAjarStatus = BCM_FLDoorAjarStatus;
    }

    public String getBCM_FLDoorAjarStatusValid() {
        return BCM_FLDoorAjarStatusValid;
    }

    public void setBCM_FLDoorAjarStatusValid(String BCM_FLDoorAjarStatusValid) {
        this.BCM_FLDoorAjarStatusValid = BCM_FLDoorAjarStatusValid;
    }

    public String getBCM_FRDoorAjarStatus() {
        return BCM_FRDoorAjarStatus;
    }

    public void setBCM_FRDoorAjarStatus(String BCM_FRDoorAjarStatus) {
        this.BCM_FRDoorAjarStatus = BCM_FRDoorAjarStatus;
    }

    public String getBCM_HighBeamtStatus() {
        return BCM_HighBeamtStatus;
    }

    public void setBCM_HighBeamtStatus(String BCM_HighBeamtStatus) {
        this.BCM_HighBeamtStatus = BCM_HighBeamtStatus;
    }

    public String getBCM_HoodAjarStatus() {
        return BCM_HoodAjarStatus;
    }

    public void setBCM_HoodAjarStatus(String BCM_HoodAjarStatus) {
        this.BCM_HoodAjarStatus = BCM_HoodAjarStatus;
    }

    public String getBCM_IMMOStatus() {
        return BCM_IMMOStatus;
    }

    public void setBCM_IMMOStatus(String BCM_IMMOStatus) {
        this.BCM_IMMOStatus = BCM_IMMOStatus;
    }

    public String getBCM_KeyStatus() {
        return BCM_KeyStatus;
    }

    public void setBCM_KeyStatus(String BCM_KeyStatus) {
        this.BCM_KeyStatus = BCM_KeyStatus;
    }

    public String getBCM_LFDoorHandlesStatus() {
        return BCM_LFDoorHandlesStatus;
    }

    public void setBCM_LFDoorHandlesStatus(String BCM_LFDoorHandlesStatus) {
        this.BCM_LFDoorHandlesStatus = BCM_LFDoorHandlesStatus;
    }

    public String getBCM_LFFogLightStatus() {
        return BCM_LFFogLightStatus;
    }

    public void setBCM_LFFogLightStatus(String BCM_LFFogLightStatus) {
        this.BCM_LFFogLightStatus = BCM_LFFogLightStatus;
    }

    public String getBCM_LFWarmLightStatus() {
        return BCM_LFWarmLightStatus;
    }

    public void setBCM_LFWarmLightStatus(String BCM_LFWarmLightStatus) {
        this.BCM_LFWarmLightStatus = BCM_LFWarmLightStatus;
    }

    public String getBCM_LRWarmLightStatus() {
        return BCM_LRWarmLightStatus;
    }

    public void setBCM_LRWarmLightStatus(String BCM_LRWarmLightStatus) {
        this.BCM_LRWarmLightStatus = BCM_LRWarmLightStatus;
    }

    public String getBCM_LeftDRLStatus() {
        return BCM_LeftDRLStatus;
    }

    public void setBCM_LeftDRLStatus(String BCM_LeftDRLStatus) {
        this.BCM_LeftDRLStatus = BCM_LeftDRLStatus;
    }

    public String getBCM_LeftPositionLightStatus() {
        return BCM_LeftPositionLightStatus;
    }

    public void setBCM_LeftPositionLightStatus(String BCM_LeftPositionLightStatus) {
        this.BCM_LeftPositionLightStatus = BCM_LeftPositionLightStatus;
    }

    public String getBCM_LeftTurnLightStatus() {
        return BCM_LeftTurnLightStatus;
    }

    public void setBCM_LeftTurnLightStatus(String BCM_LeftTurnLightStatus) {
        this.BCM_LeftTurnLightStatus = BCM_LeftTurnLightStatus;
    }

    public String getBCM_LowBeamStatus() {
        return BCM_LowBeamStatus;
    }

    public void setBCM_LowBeamStatus(String BCM_LowBeamStatus) {
        this.BCM_LowBeamStatus = BCM_LowBeamStatus;
    }

    public String getBCM_LowBrightness() {
        return BCM_LowBrightness;
    }

    public void setBCM_LowBrightness(String BCM_LowBrightness) {
        this.BCM_LowBrightness = BCM_LowBrightness;
    }

    public String getBCM_PKEUnlockStatus() {
        return BCM_PKEUnlockStatus;
    }

    public void setBCM_PKEUnlockStatus(String BCM_PKEUnlockStatus) {
        this.BCM_PKEUnlockStatus = BCM_PKEUnlockStatus;
    }

    public String getBCM_PKElockStatus() {
        return BCM_PKElockStatus;
    }

    public void setBCM_PKElockStatus(String BCM_PKElockStatus) {
        this.BCM_PKElockStatus = BCM_PKElockStatus;
    }

    public String getBCM_Park_Light_Warning() {
        return BCM_Park_Light_Warning;
    }

    public void setBCM_Park_Light_Warning(String BCM_Park_Light_Warning) {
        this.BCM_Park_Light_Warning = BCM_Park_Light_Warning;
    }

    public String getBCM_RFDoorHandlesStatus() {
        return BCM_RFDoorHandlesStatus;
    }

    public void setBCM_RFDoorHandlesStatus(String BCM_RFDoorHandlesStatus) {
        this.BCM_RFDoorHandlesStatus = BCM_RFDoorHandlesStatus;
    }

    public String getBCM_RFFogLightStatus() {
        return BCM_RFFogLightStatus;
    }

    public void setBCM_RFFogLightStatus(String BCM_RFFogLightStatus) {
        this.BCM_RFFogLightStatus = BCM_RFFogLightStatus;
    }

    public String getBCM_RFWarmLightStatus() {
        return BCM_RFWarmLightStatus;
    }

    public void setBCM_RFWarmLightStatus(String BCM_RFWarmLightStatus) {
        this.BCM_RFWarmLightStatus = BCM_RFWarmLightStatus;
    }

    public String getBCM_RKELmcStatus() {
        return BCM_RKELmcStatus;
    }

    public void setBCM_RKELmcStatus(String BCM_RKELmcStatus) {
        this.BCM_RKELmcStatus = BCM_RKELmcStatus;
    }

    public String getBCM_RKELockStatus() {
        return BCM_RKELockStatus;
    }

    public void setBCM_RKELockStatus(String BCM_RKELockStatus) {
        this.BCM_RKELockStatus = BCM_RKELockStatus;
    }

    public String getBCM_RKETrunkUnlock() {
        return BCM_RKETrunkUnlock;
    }

    public void setBCM_RKETrunkUnlock(String BCM_RKETrunkUnlock) {
        this.BCM_RKETrunkUnlock = BCM_RKETrunkUnlock;
    }

    public String getBCM_RKEUnlockStatus() {
        return BCM_RKEUnlockStatus;
    }

    public void setBCM_RKEUnlockStatus(String BCM_RKEUnlockStatus) {
        this.BCM_RKEUnlockStatus = BCM_RKEUnlockStatus;
    }

    public String getBCM_RKEWinDownStatus() {
        return BCM_RKEWinDownStatus;
    }

    public void setBCM_RKEWinDownStatus(String BCM_RKEWinDownStatus) {
        this.BCM_RKEWinDownStatus = BCM_RKEWinDownStatus;
    }

    public String getBCM_RKEWinUpStatus() {
        return BCM_RKEWinUpStatus;
    }

    public void setBCM_RKEWinUpStatus(String BCM_RKEWinUpStatus) {
        this.BCM_RKEWinUpStatus = BCM_RKEWinUpStatus;
    }

    public String getBCM_RLDoorAjarStatus() {
        return BCM_RLDoorAjarStatus;
    }

    public void setBCM_RLDoorAjarStatus(String BCM_RLDoorAjarStatus) {
        this.BCM_RLDoorAjarStatus = BCM_RLDoorAjarStatus;
    }

    public String getBCM_RRDoorAjarStatus() {
        return BCM_RRDoorAjarStatus;
    }

    public void setBCM_RRDoorAjarStatus(String BCM_RRDoorAjarStatus) {
        this.BCM_RRDoorAjarStatus = BCM_RRDoorAjarStatus;
    }

    public String getBCM_RRWarmLightStatus() {
        return BCM_RRWarmLightStatus;
    }

    public void setBCM_RRWarmLightStatus(String BCM_RRWarmLightStatus) {
        this.BCM_RRWarmLightStatus = BCM_RRWarmLightStatus;
    }

    public String getBCM_RVMChooseIndicatorLightStatus() {
        return BCM_RVMChooseIndicatorLightStatus;
    }

    public void setBCM_RVMChooseIndicatorLightStatus(String BCM_RVMChooseIndicatorLightStatus) {
        this.BCM_RVMChooseIndicatorLightStatus = BCM_RVMChooseIndicatorLightStatus;
    }

    public String getBCM_RVMChooseSwitchStatus() {
        return BCM_RVMChooseSwitchStatus;
    }

    public void setBCM_RVMChooseSwitchStatus(String BCM_RVMChooseSwitchStatus) {
        this.BCM_RVMChooseSwitchStatus = BCM_RVMChooseSwitchStatus;
    }

    public String getBCM_RVMDirectionSwitchStatus() {
        return BCM_RVMDirectionSwitchStatus;
    }

    public void setBCM_RVMDirectionSwitchStatus(String BCM_RVMDirectionSwitchStatus) {
        this.BCM_RVMDirectionSwitchStatus = BCM_RVMDirectionSwitchStatus;
    }

    public String getBCM_RearFogLightStatus() {
        return BCM_RearFogLightStatus;
    }

    public void setBCM_RearFogLightStatus(String BCM_RearFogLightStatus) {
        this.BCM_RearFogLightStatus = BCM_RearFogLightStatus;
    }

    public String getBCM_RearMirrorStatus() {
        return BCM_RearMirrorStatus;
    }

    public void setBCM_RearMirrorStatus(String BCM_RearMirrorStatus) {
        this.BCM_RearMirrorStatus = BCM_RearMirrorStatus;
    }

    public String getBCM_RearWiperStatus() {
        return BCM_RearWiperStatus;
    }

    public void setBCM_RearWiperStatus(String BCM_RearWiperStatus) {
        this.BCM_RearWiperStatus = BCM_RearWiperStatus;
    }

    public String getBCM_ReartWashingMotorStatus() {
        return BCM_ReartWashingMotorStatus;
    }

    public void setBCM_ReartWashingMotorStatus(String BCM_ReartWashingMotorStatus) {
        this.BCM_ReartWashingMotorStatus = BCM_ReartWashingMotorStatus;
    }

    public String getBCM_RemoteReleasedStatus() {
        return BCM_RemoteReleasedStatus;
    }

    public void setBCM_RemoteReleasedStatus(String BCM_RemoteReleasedStatus) {
        this.BCM_RemoteReleasedStatus = BCM_RemoteReleasedStatus;
    }

    public String getBCM_RightDRLStatus() {
        return BCM_RightDRLStatus;
    }

    public void setBCM_RightDRLStatus(String BCM_RightDRLStatus) {
        this.BCM_RightDRLStatus = BCM_RightDRLStatus;
    }

    public String getBCM_RightPositionLightStatus() {
        return BCM_RightPositionLightStatus;
    }

    public void setBCM_RightPositionLightStatus(String BCM_RightPositionLightStatus) {
        this.BCM_RightPositionLightStatus = BCM_RightPositionLightStatus;
    }

    public String getBCM_RightTurnLightStatus() {
        return BCM_RightTurnLightStatus;
    }

    public void setBCM_RightTurnLightStatus(String BCM_RightTurnLightStatus) {
        this.BCM_RightTurnLightStatus = BCM_RightTurnLightStatus;
    }

    public String getBCM_SystemWarning() {
        return BCM_SystemWarning;
    }

    public void setBCM_SystemWarning(String BCM_SystemWarning) {
        this.BCM_SystemWarning = BCM_SystemWarning;
    }

    public String getBCM_TrunkAjarStatus() {
        return BCM_TrunkAjarStatus;
    }

    public void setBCM_TrunkAjarStatus(String BCM_TrunkAjarStatus) {
        this.BCM_TrunkAjarStatus = BCM_TrunkAjarStatus;
    }

    public String getBCM_TrunkAlarmModeStatus() {
        return BCM_TrunkAlarmModeStatus;
    }

    public void setBCM_TrunkAlarmModeStatus(String BCM_TrunkAlarmModeStatus) {
        this.BCM_TrunkAlarmModeStatus = BCM_TrunkAlarmModeStatus;
    }

    public String getBCM_VirtualKeyStartStatus() {
        return BCM_VirtualKeyStartStatus;
    }

    public void setBCM_VirtualKeyStartStatus(String BCM_VirtualKeyStartStatus) {
        this.BCM_VirtualKeyStartStatus = BCM_VirtualKeyStartStatus;
    }

    public String getBCM_WashingMotorStatus() {
        return BCM_WashingMotorStatus;
    }

    public void setBCM_WashingMotorStatus(String BCM_WashingMotorStatus) {
        this.BCM_WashingMotorStatus = BCM_WashingMotorStatus;
    }

    public String getBCM_WiperHighSpeedStatus() {
        return BCM_WiperHighSpeedStatus;
    }

    public void setBCM_WiperHighSpeedStatus(String BCM_WiperHighSpeedStatus) {
        this.BCM_WiperHighSpeedStatus = BCM_WiperHighSpeedStatus;
    }

    public String getBCM_WiperLowSpeedStatus() {
        return BCM_WiperLowSpeedStatus;
    }

    public void setBCM_WiperLowSpeedStatus(String BCM_WiperLowSpeedStatus) {
        this.BCM_WiperLowSpeedStatus = BCM_WiperLowSpeedStatus;
    }

    /**
     * Returns only the stored text. It does not look at the other PEPS error fields, even when
     * this one is still empty.
     */
    public String getPEPS_AllErr() {
        return PEPS_AllErr;
    }

    public void setPEPS_AllErr(String PEPS_AllErr) {
        this.PEPS_AllErr = PEPS_AllErr;
    }

    /**
     * Returns only this field and never falls back to Authenticatte_Passcode when this one is
     * empty.
     */
    public String getPEPS_AuthPassCode() {
        return PEPS_AuthPassCode;
    }

    public void setPEPS_AuthPassCode(String PEPS_AuthPassCode) {
        this.PEPS_AuthPassCode = PEPS_AuthPassCode;
    }

    public String getPEPS_ChecksumErr() {
        return PEPS_ChecksumErr;
    }

    public void setPEPS_ChecksumErr(String PEPS_ChecksumErr) {
        this.PEPS_ChecksumErr = PEPS_ChecksumErr;
    }

    public String getPEPS_HostMCUsoftwareVersion() {
        return PEPS_HostMCUsoftwareVersion;
    }

    public void setPEPS_HostMCUsoftwareVersion(String PEPS_HostMCUsoftwareVersion) {
        this.PEPS_HostMCUsoftwareVersion = PEPS_HostMCUsoftwareVersion;
    }

    public String getPEPS_KeyCountHighErr() {
        return PEPS_KeyCountHighErr;
    }

    public void setPEPS_KeyCountHighErr(String PEPS_KeyCountHighErr) {
        this.PEPS_KeyCountHighErr = PEPS_KeyCountHighErr;
    }

    public String getPEPS_KeyCountLowErr() {
        return PEPS_KeyCountLowErr;
    }

    public void setPEPS_KeyCountLowErr(String PEPS_KeyCountLowErr) {
        this.PEPS_KeyCountLowErr = PEPS_KeyCountLowErr;
    }

    public String getPEPS_ResponseIndexErr() {
        return PEPS_ResponseIndexErr;
    }

    public void setPEPS_ResponseIndexErr(String PEPS_ResponseIndexErr) {
        this.PEPS_ResponseIndexErr = PEPS_ResponseIndexErr;
    }

    public String getPEPS_SkTimeErr() {
        return PEPS_SkTimeErr;
    }

    public void setPEPS_SkTimeErr(String PEPS_SkTimeErr) {
        this.PEPS_SkTimeErr = PEPS_SkTimeErr;
    }

    public String getPEPS_Vincheck() {
        return PEPS_Vincheck;
    }

    public void setPEPS_Vincheck(String PEPS_Vincheck) {
        this.PEPS_Vincheck = PEPS_Vincheck;
    }

    public String getPWU_LFWindLearningStatus() {
        return PWU_LFWindLearningStatus;
    }

    public void setPWU_LFWindLearningStatus(String PWU_LFWindLearningStatus) {
        this.PWU_LFWindLearningStatus = PWU_LFWindLearningStatus;
    }

    public String getPWU_LFWindPositionStatus() {
        return PWU_LFWindPositionStatus;
    }

    /**
     * Stores the text exactly as given and does not strip the % sign. Readers of
     * getPWU_LFWindPositionStatus therefore see the sign and must remove it before parsing.
     */
    public void setPWU_LFWindPositionStatus(String PWU_LFWindPositionStatus) {
        this.PWU_LFWindPositionStatus = PWU_LFWindPositionStatus;
    }

    public String getPWU_LFWindStatus() {
        return PWU_LFWindStatus;
    }

    public void setPWU_LFWindStatus(String PWU_LFWindStatus) {
        this.PWU_LFWindStatus = PWU_LFWindStatus;
    }

    public String getPWU_LRWindLearningStatus() {
        return PWU_LRWindLearningStatus;
    }

    public void setPWU_LRWindLearningStatus(String PWU_LRWindLearningStatus) {
        this.PWU_LRWindLearningStatus = PWU_LRWindLearningStatus;
    }

    public String getPWU_LRWindPositionStatus() {
        return PWU_LRWindPositionStatus;
    }

    public void setPWU_LRWindPositionStatus(String PWU_LRWindPositionStatus) {
        this.PWU_LRWindPositionStatus = PWU_LRWindPositionStatus;
    }

    public String getPWU_LRWindStatus() {
        return PWU_LRWindStatus;
    }

    public void setPWU_LRWindStatus(String PWU_LRWindStatus) {
        this.PWU_LRWindStatus = PWU_LRWindStatus;
    }

    public String getPWU_RFWindLearningStatus() {
        return PWU_RFWindLearningStatus;
    }

    public void setPWU_RFWindLearningStatus(String PWU_RFWindLearningStatus) {
        this.PWU_RFWindLearningStatus = PWU_RFWindLearningStatus;
    }

    public String getPWU_RFWindPositionStatus() {
        return PWU_RFWindPositionStatus;
    }

    public void setPWU_RFWindPositionStatus(String PWU_RFWindPositionStatus) {
        this.PWU_RFWindPositionStatus = PWU_RFWindPositionStatus;
    }

    public String getPWU_RFWindStatus() {
        return PWU_RFWindStatus;
    }

    public void setPWU_RFWindStatus(String PWU_RFWindStatus) {
        this.PWU_RFWindStatus = PWU_RFWindStatus;
    }

    public String getPWU_RRWindLearningStatus() {
        return PWU_RRWindLearningStatus;
    }

    public void setPWU_RRWindLearningStatus(String PWU_RRWindLearningStatus) {
        this.PWU_RRWindLearningStatus = PWU_RRWindLearningStatus;
    }

    public String getPWU_RRWindPositionStatus() {
        return PWU_RRWindPositionStatus;
    }

    public void setPWU_RRWindPositionStatus(String PWU_RRWindPositionStatus) {
        this.PWU_RRWindPositionStatus = PWU_RRWindPositionStatus;
    }

    public String getPWU_RRWindStatus() {
        return PWU_RRWindStatus;
    }

    /**
     * This is the last accessor. Because the fields are private, a new field needs its own get and
     * set methods named after it before it can be read or written like the rest.
     */
    public void setPWU_RRWindStatus(String PWU_RRWindStatus) {
        this.PWU_RRWindStatus = PWU_RRWindStatus;
    }
}
