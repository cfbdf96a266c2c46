/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, as a lazily created singleton for
 * storing login state, account and SIP credentials, device identifiers, top-up and referral codes,
 * live chat details, profile data and cached contact id sets. Each value has a getter that reads
 * it with a fixed default and a setter that writes through one shared Editor and commits at once,
 * so a later get sees the new value. Keys come from AppPreferencesConstants, from instance fields
 * in this class, or from inline string literals. Several keys are shared by more than one method
 * pair.
 */
package com.cyvivan.calling.common.api.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements the constants interface so key names can be used here without qualification.
 */
public class AppPreferences implements AppPreferencesConstants{
    /**
     * Set on the first call to instance(), then returned by every later call.
     */
    private static AppPreferences instance;
    private static final String TAG = "AppPreferences";
    /**
     * Static, yet assigned in the constructor, so each new AppPreferences reassigns it to the same
     * named file.
     */
    private static SharedPreferences mPreferences;
    /**
     * One Editor reused by every setter; each put is followed by commit(), which writes
     * synchronously and makes the value visible to the getters.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is opened private to this app.
     */
    private int PRIVATE_MODE = 0;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static final synchronized AppPreferences instance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Opens the preferences file at once, so AppController.getInstance() must already return a
     * usable Context when this runs.
     */
    public AppPreferences() {
        mContext = AppController.getInstance();
        mPreferences = mContext.getSharedPreferences(
                PREF_NAME, PRIVATE_MODE);
        mEditor = mPreferences.edit();
    }

    /**
     * Read from the platform's secure settings on each call and never stored; contrast
     * getDeviceIdS, which returns whatever setDeviceIdS last saved.
     */
    public String getDeviceId(){
        String deviceid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceid;
    }
    public String getImei(){
        return mPreferences.getString(IMEI, "");
    }
    public void setImei(String imei){
         mEditor.putString(IMEI, imei);
        mEditor.commit();
    }

    public String getSerialNumber(){

        // Taken from the platform Build class, not from the preferences file.
        return Build.SERIAL;
    }

    public boolean getLiveChatStatus(){
        return mPreferences.getBoolean(LIVECHATSTATUS, false);
    }

    public void setLiveChatStatus(boolean status){
         mEditor.putBoolean(LIVECHATSTATUS, status);
        mEditor.commit();
    }

    public String getDeviceIdS(){
        return mPreferences.getString(DEVICEID, "");
    }
    public void setDeviceIdS(String deviceid){
         mEditor.putString(DEVICEID, deviceid);
        mEditor.commit();
    }

    public String getRefId(){
        return mPreferences.getString(RFR_ACCOUNTID, "");
    }

    public void setRefId(String rid){
         mEditor.putString(RFR_ACCOUNTID, rid);
        mEditor.commit();
    }

    public String getRefEnc(){
        return mPreferences.getString(RFR_ACCOUNTID_ENC, "");
    }

    public void setRefEnc(String rid){
         mEditor.putString(RFR_ACCOUNTID_ENC, rid);
        mEditor.commit();
    }

    /**
     * Returns a new empty HashSet when the key has never been written.
     */
    public Set<String> getDelightContactIdSet(){
        return mPreferences.getStringSet(DELIGHTNUMBERSET, new HashSet<>());
    }

    public void setDelightContactIdSet(Set<String> numberSets){
         mEditor.putStringSet(DELIGHTNUMBERSET, numberSets);
        mEditor.commit();
    }

    /**
     * Stored as one string under its own literal key, independent of the set kept under
     * DELIGHTNUMBERSET.
     */
    public void saveDelightNumbersString(String numberSets) {
        mEditor.putString("delightNumbersStr", numberSets);
        mEditor.commit();
    }

    public String getDelightNumbersString(){
        return mPreferences.getString("delightNumbersStr", "");
    }

    /**
     * An instance field, not an interface constant; its value is the key written to the file.
     */
    String DELIGHTNUMBERSET="Delightnumberset";

    String DELIGHTSAVEDMESSAGES="Delightsavedmessages";




    /**
     * Key for the contact id set read and written by the two methods that follow.
     */
    String LOADED_DELIGHT_CONTACT_IDS="loaded_delight_contact_ids";
    public Set<String> getLoadedDelightContactIdSet(){
        return mPreferences.getStringSet(LOADED_DELIGHT_CONTACT_IDS, new HashSet<>());
    }
    public void setLoadedDelightContactIdSet(Set<String> loadedDelightContactIdSet){
        mEditor.putStringSet(LOADED_DELIGHT_CONTACT_IDS, loadedDelightContactIdSet);
        mEditor.commit();
    }


    String LOADED_ALL_CONTACT_IDS="loaded_all_contact_ids";
    public Set<String> getLoadedAllContactIdSet(){
        return mPreferences.getStringSet(LOADED_ALL_CONTACT_IDS, new HashSet<>());
    }
    public void setLoadedAllContactIdSet(Set<String> loadedContactIdSet){
        mEditor.putStringSet(LOADED_ALL_CONTACT_IDS, loadedContactIdSet);
        mEditor.commit();
    }


    /**
     * Live chat messages are stored under the DELIGHTSAVEDMESSAGES key, not under a live chat
     * constant.
     */
    public Set<String> getLiveChatSavedMessage(){
        return mPreferences.getStringSet(DELIGHTSAVEDMESSAGES, new HashSet<>());
    }

    public void setLiveChatSavedMessage(Set<String> set){
         mEditor.putStringSet(DELIGHTSAVEDMESSAGES, set);
        mEditor.commit();
    }

    public String getRefType(){
        return mPreferences.getString(RFR_SOURCE, "");
    }

    public void setRefType(String rsource){
         mEditor.putString(RFR_SOURCE, rsource);
        mEditor.commit();
    }

    public String getAccessNumber(){
        return mPreferences.getString(ACCESS_NUMBER, "");
    }
    public void setAccessNumber(String accessNumber){
        mEditor.putString(ACCESS_NUMBER, accessNumber);
        mEditor.commit();
    }


    public Set<String> getPurchaseNumber(){
        return mPreferences.getStringSet(CHILLIPURSHASENUMBERSET, new HashSet<>());
    }

    public void setPurchaseNumber(Set<String> numberSets){
        mEditor.putStringSet(CHILLIPURSHASENUMBERSET, numberSets);
        mEditor.commit();
    }

    public String getOSID(){
        return mPreferences.getString(OSID, "");
    }
    public void setOSID(String rOSID){
        mEditor.putString(OSID, rOSID);
        mEditor.commit();
    }

    public String getSimSerialNumberS(){
        return mPreferences.getString(ICCIDSIMSERIALNUMBER, "");
    }

    public void setSimSerialNumberS(String simSerialNumber){
        mEditor.putString(ICCIDSIMSERIALNUMBER, simSerialNumber);
        mEditor.commit();
    }

    public String getDeviceToken(){
        return mPreferences.getString(FCM_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String token){
        mEditor.putString(FCM_DEVICE_TOKEN, token);
        mEditor.commit();
    }

    public boolean getIsSIPStarted(){
        return mPreferences.getBoolean(IS_SIP_STARTED, false);
    }
    public void setIsSIPStarted(boolean status){
        mEditor.putBoolean(IS_SIP_STARTED, status);
        mEditor.commit();
    }


    /**
     * Defaults to null, not an empty string, so callers must handle null when no country code was
     * saved.
     */
    public String getCountryCode(){
        return mPreferences.getString(COUNTRY_CODE, null);
    }
    public void setCountryCode(String countryCode){
        mEditor.putString(COUNTRY_CODE, countryCode);
        mEditor.commit();
    }
    public String getCountryCodeInt() {
        return mPreferences.getString(COUNTRY_CODE_INT, null);
    }

    public void setCountryCodeInt(String countryCodeInt) {
        mEditor.putString(COUNTRY_CODE_INT, countryCodeInt);
        mEditor.commit();
    }

    /**
     * Reads the same IS_LOGIN key as getIsLogin, so both return the same flag.
     */
    public boolean getIsLoginSucess(){
        return mPreferences.getBoolean(IS_LOGIN, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException before
     * anything is written.
     */
    public void setIsLoginSucess(Boolean isLogin){
        mEditor.putBoolean(IS_LOGIN, isLogin);
        mEditor.commit();
    }

    /**
     * Returns null until setAccountId has been called.
     */
    public String getAccountId() {
        return mPreferences.getString(ACCOUNT_ID, null);
    }

    public void setAccountId(String accountId) {
        mEditor.putString(ACCOUNT_ID, accountId);
        mEditor.commit();
    }

    public String getSipPassword() {
        return mPreferences.getString(SIP_PASSWORD, null);
    }

    public void setSipPassword(String sipPassword) {
        mEditor.putString(SIP_PASSWORD, sipPassword);
        mEditor.commit();
    }

    /**
     * Returns 0 when no SIP status has been stored.
     */
    public int getSipStatus() {
        return mPreferences.getInt(SIP_STATUS, 0);
    }
    public void setSipStatus(int sipStatus) {
        mEditor.putInt(SIP_STATUS, sipStatus);
        mEditor.commit();
    }

    public String getDeviceDetails() {
        return mPreferences.getString(DEVICE_DETAILS, "");
    }
    public void setDeviceDetails(String deviceDetails) {
        mEditor.putString(DEVICE_DETAILS, deviceDetails);
        mEditor.commit();
    }

    public String getLoginMssIdn() {
        return mPreferences.getString(IS_LOGINID, null);
    }
    public void setLoginMssIdn(String loginMssIdn) {
        mEditor.putString(IS_LOGINID, loginMssIdn);
        mEditor.commit();
    }

    public String getAccessToken() {
        return mPreferences.getString(ACCESSTOKEN, null);
    }
    public void setAccessToken(String accessToken) {
        mEditor.putString(ACCESSTOKEN, accessToken);
        mEditor.commit();
    }

    public String getCurrencySymbol() {
        return mPreferences.getString(CURRENCYSYMBOl, "");
    }
    public void setCurrencySymbol(String currencySymbol) {
        mEditor.putString(CURRENCYSYMBOl, currencySymbol);
        mEditor.commit();
    }

    /**
     * The currency code lives under the PAYMENT_BY_CARD_PREF key.
     */
    public String getCurrencyCode() {
        return mPreferences.getString(PAYMENT_BY_CARD_PREF, null);
    }
    public void setCurrencyCode(String currencyCode) {
        mEditor.putString(PAYMENT_BY_CARD_PREF, currencyCode);
        mEditor.commit();
    }

    public String getTopupsitecode() {
        return mPreferences.getString(TOPUP_SITECODE, null);
    }
    public void setTopupsitecode(String topupsitecode) {
        mEditor.putString(TOPUP_SITECODE, topupsitecode);
        mEditor.commit();
    }

    public String getTopupappcode() {
        return mPreferences.getString(TOPUP_APPCODE, null);
    }
    public void setTopupappcode(String topupappcode) {
        mEditor.putString(TOPUP_APPCODE, topupappcode);
        mEditor.commit();
    }


    public String getIp(){
        return mPreferences.getString(DEVICE_IP, null);
    }
    /**
     * Writes the same DEVICE_IP key as setIP, so the two setters are interchangeable.
     */
    public void setIp(String setIp) {
        mEditor.putString(DEVICE_IP, setIp);
        mEditor.commit();
    }

    public void setIP(String ip){

        mEditor.putString(DEVICE_IP, ip);
        mEditor.commit();
    }


    public void setNetworkMode(String internetMode){
        // Logs the mode before storing it under NETWORKMODE.
        Logger.Print("NetworkMode", " - - - "+internetMode);
        mEditor.putString(NETWORKMODE, internetMode);
        mEditor.commit();
    }


    public boolean getSwitchComapctWifi(){
        return mPreferences.getBoolean(IS_WIFI, false);
    }

    /**
     * Unboxed like the other Boolean setters; null throws before the write.
     */
    public void setSwitchComapctWifi(Boolean status){
        mEditor.putBoolean(IS_WIFI, status);
        mEditor.commit();
    }

    public boolean getSwitchComapctMobileNetwork(){
        return mPreferences.getBoolean(IS_MOBILENETWORK, false);
    }

    public void setSwitchComapctMobileNetwork(Boolean status){
        mEditor.putBoolean(IS_MOBILENETWORK, status);
        mEditor.commit();
    }

    public String getBalanceInfo(){
        return mPreferences.getString(SET_BALANCE, "");
    }
    public void setBalanceInfo(String balanceInfo){
        mEditor.putString(SET_BALANCE, balanceInfo);
        mEditor.commit();
    }

    public String getAccessNumberCost(){
        return mPreferences.getString(SET_NUMBER_COST, null);
    }
    public void setAccessNumberCost(String costAccessNumber){

        mEditor.putString(SET_NUMBER_COST, costAccessNumber);
        mEditor.commit();
    }


    /**
     * Boxed return type, but never null, because getBoolean yields a primitive with default false.
     */
    public Boolean getJustLoggedOutStatus() {
        return mPreferences.getBoolean(JUST_LOGGED_OUT, false);
    }

    public void setJustLoggedOutStatus(Boolean justLoggedOutStatus) {
        mEditor.putBoolean(JUST_LOGGED_OUT, justLoggedOutStatus);
        mEditor.commit();
    }

    public boolean getIsLogin(){
        return mPreferences.getBoolean(IS_LOGIN, false);
    }
    public void setIsLogin(boolean isLogin){
        mEditor.putBoolean(IS_LOGIN, isLogin);
        mEditor.commit();
    }

    /**
     * Removes every key in the file, including login flags, tokens, cached sets and counters.
     * Afterwards each getter returns its default, for example getIsLogin false, getAccountId null
     * and getBalanceInfo an empty string.
     */
    public void clearAllData(){
        mEditor.clear().commit();
    }

    public String getMobileNumber(){
        return mPreferences.getString(MOBILE_NUMBER_REGISTER, null);
    }
    public void setMobileNumber(String numberString){
        mEditor.putString(MOBILE_NUMBER_REGISTER, numberString);
        mEditor.commit();
    }

    public String getPassword(){
        return mPreferences.getString(PASSWORD, null);
    }
    public void setPassword(String password){
        mEditor.putString(PASSWORD, password);
        mEditor.commit();
    }

    public String getOtp(){
        return mPreferences.getString(OTP, null);
    }
    public void setOtp(String otp){
        mEditor.putString(OTP, otp);
        mEditor.commit();
    }

    /**
     * Uses an inline literal key that is shared with saveProfileImagePath.
     */
    public String getProfileImagePath() {
        return mPreferences.getString("profileImagePath", "");
    }

    public boolean isUserProfileImgAvailable(){
        return mPreferences.getBoolean(USER_PROFILE_IMG_AVAILABILITY_STATUS, false);
    }

    public void saveProfileImgAvailabilityStatus(boolean isAvailbale){
        mEditor.putBoolean(USER_PROFILE_IMG_AVAILABILITY_STATUS, isAvailbale);
        mEditor.commit();
    }

    public void saveProfileImagePath(String path){
        mEditor.putString("profileImagePath", path);
        mEditor.commit();
    }

    public String getCallCategory(){
        return mPreferences.getString(CALL_CATEGORY, "");
    }

    public void setCallCategory(String otp){
        mEditor.putString(CALL_CATEGORY, otp);
        mEditor.commit();
    }

    public String getTopupcountry() {
        return mPreferences.getString(TOP_UP_COUNTRY, null);
    }

    public void setTopupcountry(String appcode) {
        mEditor.putString(TOP_UP_COUNTRY, appcode);
        mEditor.commit();
    }

    public String getReferalCode() {
        return mPreferences.getString(REFERRAL_CODE, null);
    }

    public void setReferalCode(String referalCode) {
        mEditor.putString(REFERRAL_CODE, referalCode);
        mEditor.commit();
    }

    public String getReferalType() {
        return mPreferences.getString(REFERRAL_TYPE, null);
    }

    public void setReferalType(String referaltype) {
        mEditor.putString(REFERRAL_TYPE, referaltype);
        mEditor.commit();
    }

    public String getPromoCode() {
        return mPreferences.getString(PROMO_CODE, null);
    }

    public void setPromoCode(String promoCode) {
        mEditor.putString(PROMO_CODE, promoCode);
        mEditor.commit();
    }


    public boolean getIsCheckboxAutorenewSucess(){
        return mPreferences.getBoolean(IS_CHECKBOX_AUTORENEW, false);
    }

    public void setIsCheckboxAutorenewSucess(boolean autorenewchkbox){
        mEditor.putBoolean(IS_CHECKBOX_AUTORENEW, autorenewchkbox);
        mEditor.commit();
    }

    public boolean getLocalAcessNumber(){
        return mPreferences.getBoolean(IS_ACCESS_NUMBER, false);
    }

    public void setLocalAcessNumber(boolean islocalaccessnumber){
        mEditor.putBoolean(IS_ACCESS_NUMBER, islocalaccessnumber);
        mEditor.commit();
    }

    public String getLiveChatUserName(){
        return mPreferences.getString(LIVECHATUSERNAME, "");
    }

    public void setLiveChatUserName(String name){
        mEditor.putString(LIVECHATUSERNAME, name);
        mEditor.commit();
    }

    public String getLiveChatUserEmail(){
        return mPreferences.getString(LIVECHATUSEREMAIL, "");
    }

    public void setLiveChatUserEmail(String email){
        mEditor.putString(LIVECHATUSEREMAIL, email);
        mEditor.commit();
    }

    /**
     * The key is supplied by the caller and shares the file with all other keys. A missing key
     * gives 0. A key that already holds a non-int value, such as "islogin", makes getInt throw
     * ClassCastException.
     */
    public int getChatSentCount(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setChatSentCount(String key, int count) {
        mEditor.putInt(key, count);
        mEditor.commit();
    }

    public String getLoginCountryName(){
        return mPreferences.getString(LOGINCOUNTRYNAME, "");
    }

    public void setLoginCountryName(String name){
        mEditor.putString(LOGINCOUNTRYNAME, name);
        mEditor.commit();
    }

    /**
     * Writes the LIVECHATUSERNAME key, the same one used by setLiveChatUserName, so getName and
     * getLiveChatUserName return the same value.
     */
    public void saveName(String name){
        mEditor.putString(LIVECHATUSERNAME, name);
        mEditor.commit();
    }

    public String getName(){
        return mPreferences.getString(LIVECHATUSERNAME, "");
    }

    /**
     * Writes LIVECHATUSEREMAIL, the key also read by getLiveChatUserEmail and getEmail.
     */
    public void saveEmail(String email){
        mEditor.putString(LIVECHATUSEREMAIL, email);
        mEditor.commit();
    }

    public String getProfileUrl(){
        return mPreferences.getString(PROFILE_URL, "");
    }

    public void saveProfileUrl(String url){
        mEditor.putString(PROFILE_URL, url);
        mEditor.commit();
    }


    public String getProfileBaseUrl(){
        return mPreferences.getString("profile_base_url", "");
    }

    public void saveProfileBaseUrl(String url){
        mEditor.putString("profile_base_url", url);
        mEditor.commit();
    }


    public String getProfileImageImage(){
        return mPreferences.getString("profile_image_name", "");
    }

    public void saveProfileImageNamel(String url){
        mEditor.putString("profile_image_name", url);
        mEditor.commit();
    }



    /**
     * Stored under an inline literal key and read back by isInBackground with default false.
     */
    public void setIsInBackground(boolean isbackground){
        mEditor.putBoolean("isbackground", isbackground);
        mEditor.commit();
    }

    public boolean isInBackground(){
        return mPreferences.getBoolean("isbackground", false);
    }

    public String getEmail(){
        return mPreferences.getString(LIVECHATUSEREMAIL, "");
    }


    public void savePstnDomain(String pstndomain){
        mEditor.putString("pstn_domain_name", pstndomain);
        mEditor.commit();
    }

    public String getPstnDomain(){
        return mPreferences.getString("pstn_domain_name", "");
    }



    public void saveLandlineNumber(String landlinenumber){
        mEditor.putString("landline_number", landlinenumber);
        mEditor.commit();
    }

    /**
     * The expiry date is kept as an opaque string and is not parsed here.
     */
    public void saveLandlineNumberExpiryDate(String landlinenumberexpirydate){
        mEditor.putString("landline_number_expiry_date", landlinenumberexpirydate);
        mEditor.commit();
    }

    public String getLandlineNumber(){
        return mPreferences.getString("landline_number", "");
    }

    public String getLandlineNumberExpityDate(){
        return mPreferences.getString("landline_number_expiry_date", "");
    }

    public void saveNotificationCount(int notificationCount){
        mEditor.putInt("notificationCount", notificationCount);
        mEditor.commit();
    }

    /**
     * Returns 0 when no count has been saved.
     */
    public int getNotificationCount(){
        return mPreferences.getInt("notificationCount", 0);
    }

    public String getAppCurrentVersion(){
        return mPreferences.getString("version", "");
    }

    public void saveAppCurrentVersion(String version){
        mEditor.putString("version", version);
        mEditor.commit();
    }


    /**
     * Stored and returned as a string, empty when never saved.
     */
    public String getForceUpgrade(){
        return mPreferences.getString("force_upgrade", "");
    }

    public void saveForceUpgrade(String version){
        mEditor.putString("force_upgrade", version);
        mEditor.commit();
    }

}
