/*
 * Collects identifying, locale and network details about the Android device: a composite device id
 * cached in a static field, SIM serial digits, a country code taken from the SIM, the network or
 * the locale, build and OS facts, and local IP addresses read from network interfaces. getDeviceId
 * builds on getRawDeviceId. getIpAddress writes a JSON summary into AppPreferences instead of
 * returning it. GetCountryCode_Tel maps a dialing code to a country code through FlagsUtils. The
 * methods that read telephony, settings or network interfaces catch exceptions and fall back to
 * null, an empty string or no stored value rather than throwing.
 */
package com.cyvivan.calling.common.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfoProvider {

	private static final String TAG = "DeviceInfoProvider";

	/**
	 * Cached result of getDeviceId. It stays null until a call completes every read, so a failed
	 * call leaves it null and the next call tries again.
	 */
	private static String deviceId;

	/**
	 * SDK level threshold used by is2dot3Device; devices reporting a level below 11 count as old.
	 */
	private final static int ANDROID_3_DOT_1 = 11;

	public static String KEY_LANGUAGE = "Language";

	public static String KEY_ISO3LANGUAGE = "ISO3Language";

	public static String KEY_DISPLAYLANGUAGE = "DisplayLanguage";

	public static String KEY_DEFAULTLANGUAGE = "DefaultLanguage";

	public static String KEY_DISPLAYNAME = "DisplayName";

	public static String KEY_COUNTRY = "Country";

	public static String KEY_ISO3COUNTRY = "ISO3Country";

	public static String KEY_DISPLAYCOUNTRY = "DisplayCountry";

	public static String KEY_IPADDRESS = "IpAddress";

	public static String KEY_ISVALIDIP = "IsValidIP";
	/**
	 * Returns a single String that identifies this Android device, built from
	 * a platform prefix, the telephony device id and the ANDROID_ID.
	 * The result is cached after the first successful call.
	 */
	public static String getDeviceId(Context context) {

		if (deviceId == null) {
			try {
				// using standard method to get the device id
				final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	 
				String ANDROID_APP_PLATFORMID="Android_SD_";
				// Concatenating with "" turns a null result into the text "null", so each part of
				// the id is a non-null string.
				String rawDeviceID = "" + getRawDeviceId(context);
				String IMEI_UDID = "" + tm.getDeviceId();			
				// Result has the form "Android_SD_" + telephony id + "|" + ANDROID_ID. It is
				// cached only if nothing above threw.
				deviceId = ANDROID_APP_PLATFORMID + IMEI_UDID + "|" + rawDeviceID ;
			} catch (Exception e) {
				// ignore
			} 
		}
		return deviceId;
	}

	public static String getSIMSerialNumber(Context context){
		String simSerialNumber = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if ( tm.getSimSerialNumber() != null ) {
				// Keeps only digits and dots, so a raw serial such as "89A1.2" becomes "891.2".
				simSerialNumber = tm.getSimSerialNumber().replaceAll("[^0-9.]", "");
			}
		}
		catch(NullPointerException e) {
			// A null TelephonyManager or serial ends up here, and the method returns null.
			e.printStackTrace();
			Log.d(TAG, "null pointer exception " + e.toString());
			simSerialNumber = null;
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d(TAG, "  exception " + e.toString());
			simSerialNumber = null;
		}
		return simSerialNumber;
	}

	/**
	 * Returns the ANDROID_ID of this device, or an empty string if it could
	 * not be read.
	 */
	public static String getRawDeviceId(Context context) {
		String m_szAndroidID = "";
		try {
			m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			//
		}
		return m_szAndroidID;
	}

	/**
	 * Picks the country in priority order: SIM country ISO, then network country ISO, then the
	 * default locale's country. The locale is used only when some non-loopback IPv4 address
	 * exists. The first two are upper-cased, for example "in" becomes "IN". Returns null if no
	 * source applies or an exception occurs.
	 */
	public static String getIpAddressCountry(Context context) {
		String country = null;
		try 
		{ 
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimCountryIso() != null && tm.getSimCountryIso().length() > 0) 
			{
				country = tm.getSimCountryIso().toUpperCase();
				Log.d("devcie", "deviceinfo provider current country sim" + tm.getSimCountryIso().toUpperCase());
			} 
			else if(tm.getNetworkCountryIso() != null && tm.getNetworkCountryIso().length() > 0)
			{
				country = tm.getNetworkCountryIso().toUpperCase();
				Log.d("devcie", "deviceinfo provider current country network" + tm.getNetworkCountryIso().toUpperCase());

			}
			else
			{				
				// Retrieve list of Network Interfaces.
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				// Every matching address writes the same locale country, so the loop only decides
				// whether any IPv4 address exists.
				while (en.hasMoreElements()) {
					final Enumeration<InetAddress> enumIps = en.nextElement().getInetAddresses();
					while (enumIps.hasMoreElements()) {
						final InetAddress intaddress = enumIps.nextElement();
						if (!intaddress.isLoopbackAddress() && !intaddress.isLoopbackAddress()) {
							if (intaddress instanceof Inet4Address) {
								country = Locale.getDefault().getCountry();
								Log.d("devcie", "deviceinfo provider current country wifi " + Locale.getDefault().getCountry() + " ip adress " + intaddress.getHostAddress().toString());
							}
						}
					}
				}
			
			}
		} 
		catch (Exception e) 
		{
			Log.e(" IP Address", e.toString());
			e.printStackTrace();
		}
		return country;
	}

	/**
	 * Returns human readable information about this Android device.
	 *
	 * @return manufacturer, model and build id of the device.
	 */
	public static String getReadableDeviceId() {
		// Manufacturer and model are joined by a colon, with the build id after a space.
		return Build.MANUFACTURER + ":" + Build.MODEL + " " + Build.ID;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String GetCountryCode_Tel(Context context, String CountryCode)
	{
		String strCountryCode = "";
		// A null CountryCode throws here, since the list lookup comes later.
		CountryCode = CountryCode.toUpperCase();
		List<FlagModel> flagModelList=null;
		// Returns "" when FlagsUtils yields no list or an empty list.
		if(FlagsUtils.getAllCountryList(context)!=null && FlagsUtils.getAllCountryList(context).size()>0)
			flagModelList = FlagsUtils.getAllCountryList(context);
		else 
			return strCountryCode;

		if(flagModelList!=null){
			for (int i = 0; i < flagModelList.size(); i++) 
			{
				// Trims both sides and ignores case, so an input of " 91 " matches an entry whose
				// digit code is "91" and returns that entry's country code. The first match wins,
				// and "" means no match.
				if (flagModelList.get(i).getCountryCodeDigit().trim().equalsIgnoreCase(CountryCode.trim())) {
					strCountryCode = flagModelList.get(i).getCountryCode();
					break;
				}
			}
		}

		return strCountryCode;
	}

	/**
	 * Returns the name of the OS (in human readable and constant
	 * format)
	 *
	 * @return the name of the OS
	 */
	public static String getOsName() {
		String fieldName = "";

		// Scans the public fields of Build.VERSION_CODES. It returns the name of the first field
		// in getFields order whose int value equals SDK_INT, or "" if none does.
		for (Field field : Build.VERSION_CODES.class.getFields()) {
			final String name = field.getName();
			int fieldValue = -1;
			try {
				// For a static field the object argument is ignored. Fields that cannot be read as
				// int throw here, keep -1 and so never match.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException e) {
			} catch (NullPointerException e) {
			}
			if (fieldValue == Build.VERSION.SDK_INT) {
				return name;
			}
		}
		return fieldName;
	}

	/**
	 * Returns the version of the OS (in human readable format)
	 *
	 * @return the version of the OS
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}


	/**
	 * Query to check whether the current device SDK level is below 11
	 */
	public static Boolean is2dot3Device() {// function name should be changed.
		if (getAndroidSDKVersion() < ANDROID_3_DOT_1) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Builds a JSON object and stores it through AppPreferences.setDeviceDetails instead of
	 * returning it. With a SIM or network country ISO, only the Country key is written. Otherwise
	 * each non-loopback address rewrites the locale keys, and each IPv4 address rewrites IsValidIP
	 * and IpAddress, so the last IPv4 address seen is kept.
	 */
	public static void getIpAddress(Context context) 
	{
		try 
		{ 
			JSONObject jsonObject = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimCountryIso() != null && tm.getSimCountryIso().length() > 0) 
			{
				jsonObject.put(KEY_COUNTRY, tm.getSimCountryIso().toUpperCase());
			} 
			else if(tm.getNetworkCountryIso() != null && tm.getNetworkCountryIso().length() > 0)
			{
				jsonObject.put(KEY_COUNTRY, tm.getNetworkCountryIso().toUpperCase());
			}
			else
			{
				// Retrieve list of Network Interfaces.
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				while (en.hasMoreElements()) 
				{
					final Enumeration<InetAddress> enumIps = en.nextElement().getInetAddresses();
					while (enumIps.hasMoreElements()) 
					{
						final InetAddress intaddress = enumIps.nextElement();
						if (!intaddress.isLoopbackAddress()) 
						{
							jsonObject.put(KEY_LANGUAGE, Locale.getDefault().getLanguage());
							jsonObject.put(KEY_ISO3LANGUAGE, Locale.getDefault().getISO3Language());	
							jsonObject.put(KEY_DISPLAYLANGUAGE, Locale.getDefault().getDisplayLanguage());
							jsonObject.put(KEY_DEFAULTLANGUAGE,Locale.getDefault().toString());				
							jsonObject.put(KEY_COUNTRY,  Locale.getDefault().getCountry());
							jsonObject.put(KEY_ISO3COUNTRY, Locale.getDefault().getISO3Country());
							jsonObject.put(KEY_DISPLAYCOUNTRY, Locale.getDefault().getDisplayCountry());	
							jsonObject.put(KEY_DISPLAYNAME,Locale.getDefault().getDisplayName());
							if (!intaddress.isLoopbackAddress()) 
							{
								if (intaddress instanceof Inet4Address) {
									jsonObject.put(KEY_ISVALIDIP, Inet4Address.class.isInstance(intaddress));
									jsonObject.put(KEY_IPADDRESS, intaddress.getHostAddress().toString());

								}
							}
						}
					}
				}
			}

			// Stores only when at least one key was set. With no SIM or network country and only
			// loopback addresses, nothing is stored and any earlier saved value stays.
			if(jsonObject.length()!= 0)
			{
				AppPreferences.instance().setDeviceDetails(jsonObject.toString());
			}
		} 
		catch (Exception e) 
		{
			Log.e(" IP Address", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first non-loopback address of the requested family, in interface order, as
	 * upper-cased text. It returns "" if there is none or if enumeration fails.
	 */
	public static String getIP(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						// The family is decided from the address text rather than from the
						// InetAddress subclass.
						boolean isIPv4 = CustomInetAddressUtils.isIPv4Address(sAddr); 
						if (useIPv4) {
							if (isIPv4) 
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								// Cuts an IPv6 zone suffix, so "FE80::1%WLAN0" becomes "FE80::1".
								return delim<0 ? sAddr : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
		} // for now eat exceptions
		return "";

	}
}
