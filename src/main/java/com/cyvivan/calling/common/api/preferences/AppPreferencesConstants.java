/*
 * Defines the preference file name and the key strings that AppPreferences uses for each stored
 * value. Interface fields are implicitly public static final, so entries declared without
 * modifiers are constants too. Each value is the literal key on disk. If one is changed, data
 * saved under the old key is no longer reachable after an update.
 */
package com.cyvivan.calling.common.api.preferences;

public interface AppPreferencesConstants {

    public String COUNTRY_CODE = "CountryCode";
    public String COUNTRY_CODE_INT = "CountryCodeInt";
    /**
     * The name of the preferences file itself; a new name would make the app start with an empty
     * file.
     */
    public String PREF_NAME = "vectone";
    public static final String IS_SIP_STARTED="is_sip_started";
    public static final String DEVICEID="deviceid";
    public static final String ACCESS_NUMBER="access_number";

    public static final String RFR_ACCOUNTID = "rfr_accountid";
    public static final String RFR_ACCOUNTID_ENC = "rfr_accountid_enc";
    public static final String IMEI = "imei";
    public static final String RFR_SOURCE = "rfr_source";
    /**
     * Declared without modifiers, but still a constant because it is an interface field.
     */
    String NETWORKMODE = "networkmode";
    public static final String ICCIDSIMSERIALNUMBER="iccid_serial_number";
    public static final String OSID="Osid";
    public static final String SET_BALANCE="balanceInfo";
    public static final String SET_NUMBER_COST="numberCost";
    public static final String CHILLIPURSHASENUMBERSET="ChilliPurchaseNumberSet";
    public static final String FCM_DEVICE_TOKEN="DeviceToken";
    public static final String ACCOUNT_ID = "app_accountid";
    public static final String SIP_PASSWORD = "sip_password";
    /**
     * Read and written by both the getIsLogin and getIsLoginSucess method pairs in AppPreferences.
     */
    public static final String IS_LOGIN = "islogin";
    public static final String SIP_STATUS = "sip_status";
    public static final String DEVICE_DETAILS = "DeviceDetail";
    public static final String IS_LOGINID = "is_login_id";
    public static final String ACCESSTOKEN="accessToken";
    public static final String CURRENCYSYMBOl="currencysymbol";
    /**
     * Despite its name, AppPreferences stores the currency code under this key.
     */
    public static final String PAYMENT_BY_CARD_PREF = "currcode";
    public static final String TOPUP_SITECODE = "getTopupsitecode";
    public static final String TOPUP_APPCODE = "getTopupappcode";
    public static final String DEVICE_IP = "DeviceIP";
    public static final String SET_IP = "setGetIp";
    public static final String IS_WIFI="iswifi";
    public static final String IS_MOBILENETWORK="ismobilenetwork";
    /**
     * Its value is only the key's name; the stored value is a separate boolean.
     */
    public static final String JUST_LOGGED_OUT="false";
    public static final String MOBILE_NUMBER_REGISTER = "mobileNumberRegister";
    public static final String PASSWORD = "password";
    public static final String OTP = "otp";

    public static final String USER_PROFILE_IMG_AVAILABILITY_STATUS = "profile_img_availability";


    public static final String CALL_CATEGORY = "callCategory";
    public static final String TOP_UP_COUNTRY = "topupcountry";
    public static final String REFERRAL_CODE = "referal_code";
    public static final String REFERRAL_TYPE = "referal_type";
    public static final String PROMO_CODE = "promocode";
    public static final String IS_CHECKBOX_AUTORENEW="autoreneawcheckbox";
    public static final String IS_ACCESS_NUMBER = "is_access_number";
    public static final String LIVECHATSTATUS = "livechatstaus";
    /**
     * Shared by the live chat user name methods and by saveName and getName.
     */
    public static final String LIVECHATUSERNAME = "livechatusername";
    public static final String LIVECHATUSEREMAIL = "livechatuseremail";
    public static final String LOGINCOUNTRYNAME = "loginCountryName";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    String PROFILE_URL = "profileurl";
    String CALL_DETAILS="calldetails";
    String CONTACTS = "contacts";
    String RECENTS = "recents";


}
