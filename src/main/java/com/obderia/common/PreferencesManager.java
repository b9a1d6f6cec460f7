/*
 * Stores app settings in two SharedPreferences files through static accessors. One file is opened
 * with a null name in multi-process mode and holds general settings; the file named "hotdesing"
 * holds the hot-desking credentials and the KEY_SETTING_CIPHERD_PW flag. initialize must run
 * first, since every accessor dereferences appContext or hotDeskingPrefs. The login and web-user
 * passwords in the first file, and the hot-desking password in the second, pass through AesCipher
 * on write, and on read while the cipher flag is true. saveEncrpytedPassword and
 * saveUnEncrpytedPassword rewrite the stored passwords between the two forms and flip the flag.
 */
package com.obderia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager
{
	public static final String	TAG					= "PreferencesManager";

	/**
	 * Rewritten by every initialize call from EnvironmentCheck.isPAD.
	 */
	public static final String IS_TABLET						= "is_tablet";

	public static final String KEY_CONTACT_SYNCED				= "contact_synced";
	public static final String KEY_UPGRADE_URL					= "upgrade_url";

	public static final String KEY_CALLLOG_SESSION				= "calllog_session";
	public static final String KEY_CONTACT_SESSION 				= "contact_session";
	public static final String KEY_SMART_SESSION 				= "smart_session";
	public static final String KEY_WEWORK_SESSION 				= "wework_session";

	public static final String KEY_HOST_IP 						= "host_ip";
	public static final String KEY_MIN_NUMBER 					= "min_number";
	public static final String KEY_DISPLAY_NAME 				= "display_name";
	public static final String KEY_LOGIN_ID 					= "login_id";
	public static final String KEY_LOGIN_PW 					= "login_pw";
	public static final String KEY_LINE_NAME 					= "line_name";
	public static final String KEY_LINE_NUM 					= "line_num";
	public static final String KEY_HOT_DESKING_ID 				= "hot_desking_id";
	public static final String KEY_HOT_DESKING_PW 				= "hot_desking_pw";
	public static final String KEY_DESKPHONE_IP 				= "deskphone_ip";
	public static final String KEY_WIFI_SSID 					= "wifi_ssid";
	public static final String KEY_CONNECTION_INFO 				= "connection_info";
	public static final String KEY_MAC_ADDRESS 					= "mac_address";
	public static final String KEY_RECONNECTION 				= "reconnection";
	public static final String KEY_RECONNECTION_RESULT 			= "reconnection_result";

	public static final String KEY_SETTING_CID_ENABLE 							= "setting_cid_enable";
	public static final String KEY_SETTING_OUTGOINGOPT_ENABLE 					= "setting_outgoingopt_enable";
	public static final String KEY_SETTING_CID_ENABLE_ON_SCREEN_OFF 			= "setting_cid_enable_on_screen_off";
	public static final String KEY_SETTING_CID_USE_VIBRATION 					= "setting_cid_use_vibration";
	public static final String KEY_SETTING_CID_USE_BELL 						= "setting_cid_enable_use_bell";
	public static final String KEY_SETTING_CID_USE_CALLMOVE_NOTI				= "setting_callmove_use_noti";
	public static final String KEY_FMC_ISRUNNING 								= "fmc_is_running";
	public static final String KEY_FMC_NUMBER 									= "setting_fmc_number";

	/**
	 * Kept in the hot-desking file, not the main one, so reset leaves it and the password format
	 * stays known.
	 */
	public static final String KEY_SETTING_CIPHERD_PW 							= "setting_cipherd_pw";
	
	public static final String KEY_WEB_ADMIN_PORT 								= "web_admin_port";
	public static final String KEY_WEB_ADMIN_POSTFIX 							= "web_admin_postfix";
	public static final String KEY_WEB_USER_PORT 								= "web_user_port";
	public static final String KEY_WEB_ONLY_HTTPS 								= "web_only_https";
	public static final String KEY_WEB_USER_POSTFIX 							= "web_user_postfix";
	public static final String KEY_WEB_USER_ID 									= "web_user_id";
	public static final String KEY_WEB_USER_PW									= "web_user_pw";
	
	public static final String KEY_NFC_SHORTCUT									= "nfc_short_cut";
	public static final String KEY_AOM_DISPLAY_LOCK								= "aom_display_lock";
	public static final String KEY_AOM_LOCK_ALARM								= "aom_lock_alarm";
	public static final String KEY_LAST_AOM_PANEL_INDEX							= "last_aom_panel_index";
	public static final String KEY_LAST_AOM_NAME								= "last_aom_name";
	
	public static final String KEY_EMPTY_PRESENCE_NOT_SHOW						= "empty_presence_not_show";
	public static final String KEY_EMPTY_PRESENCE_NOT_SHOW_VALUE				= "empty_presence_not_show_value";
	

	public static final String VER_PREPIX				= "SDM-V";
	public static final String VER_PREPIX2				= "SDM-T";
	

	/*contacts sync type*/
	public static final String KEY_SETTING_CONTACTS_SYNC						= "setting_contacts_sync";
	public static final String KEY_SETTING_CONTACTS_SYNC_TYPE					= "setting_contacts_sync_type";
	
	/*off-line*/
	public static final String KEY_ON_CONNECTION								= "on_connection";
	public static final String KEY_CONNECTED									= "connected";
	public static final String KEY_CONNECTION_TYPE								= "connection_type";
	
	public static final String SHORTCUT_AOM						= "aom";
	public static final String SHORTCUT_CALLLOG					= "calllog";
	public static final String SHORTCUT_CONTACTS				= "contacts";
	
	/**
	 * Set only by initialize; every main-file accessor goes through it.
	 */
	private static Context appContext;
	
	/**
	 * Created once on the first initialize and reused by all hot-desking accessors.
	 */
	private static SharedPreferences hotDeskingPrefs;

	public static void initialize(Context context)
	{
		// Must be assigned before setPrefBooleanValue below, which reads appContext.
		appContext = context;
		if (EnvironmentCheck.isPAD(context))
		{
			setPrefBooleanValue(IS_TABLET, true);
		}
		else
		{
			setPrefBooleanValue(IS_TABLET, false);
		}
		
		//init hotdesking
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		// Has to exist before the cipher flag is read a few lines down.
		if(hotDeskingPrefs == null)
		{
			hotDeskingPrefs = context.getSharedPreferences("hotdesing", 0);
		}
		
		String loginPw;
		String webUserPw;
		String hotDeskPw;
		// One-time migration: while the flag is false the getters return stored text undecrypted,
		// the setters encrypt it on write, and only then is the flag set. Example: a stored login
		// password "abc" is read as "abc", rewritten as encryptAES("abc"), and later getPrefValue
		// decrypts it back to "abc". Setting the flag last, and skipping the block once it is set,
		// keeps passwords from being encrypted twice.
		if(!getHotDeskingPrefBooleanValue(KEY_SETTING_CIPHERD_PW))
		{
			loginPw = getPrefValue(KEY_LOGIN_PW);
			webUserPw = getPrefValue(KEY_WEB_USER_PW);
			hotDeskPw = getHotDeskingPrefValue(KEY_HOT_DESKING_PW);

			if(loginPw != null)
			{
				setPrefValue(KEY_LOGIN_PW, loginPw);
			}
			
			if(webUserPw != null)
			{
				setPrefValue(KEY_WEB_USER_PW, webUserPw);
			}
			
			if(hotDeskPw != null)
			{
				setHotDeskingPrefValue(KEY_HOT_DESKING_PW, hotDeskPw);
			}
			
			setHotDeskingPrefBooleanValue(KEY_SETTING_CIPHERD_PW, true);
		}
	}
	
	/**
	 * Same conversion as in initialize, for re-encrypting after saveUnEncrpytedPassword has run.
	 */
	public static void saveEncrpytedPassword()
	{
		String loginPw;
		String webUserPw;
		String hotDeskPw;
		if(!getHotDeskingPrefBooleanValue(KEY_SETTING_CIPHERD_PW))
		{
			loginPw = getPrefValue(KEY_LOGIN_PW);
			webUserPw = getPrefValue(KEY_WEB_USER_PW);
			hotDeskPw = getHotDeskingPrefValue(KEY_HOT_DESKING_PW);

			if(loginPw != null)
			{
				setPrefValue(KEY_LOGIN_PW, loginPw);
			}
			
			if(webUserPw != null)
			{
				setPrefValue(KEY_WEB_USER_PW, webUserPw);
			}
			
			if(hotDeskPw != null)
			{
				setHotDeskingPrefValue(KEY_HOT_DESKING_PW, hotDeskPw);
			}
			
			setHotDeskingPrefBooleanValue(KEY_SETTING_CIPHERD_PW, true);
		}
	}
	
	public static void saveUnEncrpytedPassword()
	{
		String loginPw;
		String webUserPw;
		String hotDeskPw;
		// Reverse conversion: with the flag true the getters return decrypted text, save=false
		// writes it back as plaintext, and the flag is cleared only afterwards so the reads above
		// still decrypt.
		if(getHotDeskingPrefBooleanValue(KEY_SETTING_CIPHERD_PW))
		{
			loginPw = getPrefValue(KEY_LOGIN_PW);
			webUserPw = getPrefValue(KEY_WEB_USER_PW);
			hotDeskPw = getHotDeskingPrefValue(KEY_HOT_DESKING_PW);

			if(loginPw != null)
			{
				setPrefValue(KEY_LOGIN_PW, loginPw, false);
			}
			
			if(webUserPw != null)
			{
				setPrefValue(KEY_WEB_USER_PW, webUserPw, false);
			}
			
			if(hotDeskPw != null)
			{
				setHotDeskingPrefValue(KEY_HOT_DESKING_PW, hotDeskPw, false);
			}
			
			setHotDeskingPrefBooleanValue(KEY_SETTING_CIPHERD_PW, false);
		}
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getPrefBooleanValue(String key)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(key, false);
	}
	
	public static boolean getPrefBooleanValueDefaultTrue(String key)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(key, true);
	}
	
	public static boolean getPrefBooleanValueWithDefault(String key, boolean defaultValue)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(key, defaultValue);
	}
	
	/**
	 * Reads from the hot-desking file, so it works only after initialize has created
	 * hotDeskingPrefs.
	 */
	public static boolean getHotDeskingPrefBooleanValue(String key)
	{
		return hotDeskingPrefs.getBoolean(key, false);
	}
	
	public static boolean getHotDeskingPrefBooleanValueWithDefault(String key, boolean defaultValue)
	{
		return hotDeskingPrefs.getBoolean(key, defaultValue);
	}

	public static String getPrefValue(String key)
	{
		return getPrefValueWithDefault(key, null);
	}
	
	public static String getPrefValueWithDefault(String key, String defaultValue)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		String value = prefs.getString(key, defaultValue);
		// Only the two password keys are decrypted, and only while the cipher flag is set. When
		// the key is missing, the default is passed to decryptAES too. If decryption throws, the
		// stack trace is printed and the stored string is returned as read.
		if(hotDeskingPrefs.getBoolean(KEY_SETTING_CIPHERD_PW, false) && 
			(key.equals(KEY_LOGIN_PW) || key.equals(KEY_WEB_USER_PW)))
		{
			try
			{
				value = AesCipher.decryptAES(value);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public static String getHotDeskingPrefValue(String key)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		String value = hotDeskingPrefs.getString(key, null);
		// Only KEY_HOT_DESKING_PW is decrypted; other hot-desking keys come back exactly as
		// stored.
		if(hotDeskingPrefs.getBoolean(KEY_SETTING_CIPHERD_PW, false) && 
				key.equals(KEY_HOT_DESKING_PW))
		{
			try
			{
				value = AesCipher.decryptAES(value);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return value;
	}

	public static synchronized void setPrefValue(String key, String value)
	{
		setPrefValue(key, value, true);
	}
	
	/**
	 * save=true encrypts the two password keys whether or not the cipher flag is set; save=false
	 * stores the value as given. If encryption throws, the unencrypted value is written.
	 */
	public static synchronized void setPrefValue(String key, String value, boolean save)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		if(save && (key.equals(KEY_LOGIN_PW) || key.equals(KEY_WEB_USER_PW)))
		{
			try
			{
				value = AesCipher.encryptAES(value);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		editor.putString(key, value);
		// commit writes synchronously before returning, so a read right after sees the value.
		editor.commit();
	}
	
	public static void setHotDeskingPrefValue(String key, String value)
	{
		setHotDeskingPrefValue(key, value, true);
	}	
	
	public static void setHotDeskingPrefValue(String key, String value, boolean save)
	{
		SharedPreferences.Editor editor = hotDeskingPrefs.edit();
		// Same rule as setPrefValue, applied to the hot-desking password only.
		if(save && key.equals(KEY_HOT_DESKING_PW))
		{
			try
			{
				value = AesCipher.encryptAES(value);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		editor.putString(key, value);
		editor.commit();
	}

	public static void setPrefBooleanValue(String key, boolean value)
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void setHotDeskingPrefBooleanValue(String key, boolean value)
	{
		SharedPreferences.Editor editor = hotDeskingPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Clears only the main file; hot-desking credentials and the cipher flag survive.
	 */
	public static void reset()
	{
		SharedPreferences prefs = appContext.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Turns the reconnection and contact-sync flags off and blanks the four session strings. None
	 * of these are password keys, so nothing is encrypted.
	 */
	public static void initialization()
	{
		setPrefBooleanValue(
				PreferencesManager.KEY_RECONNECTION,
				false);
		
		setPrefBooleanValue(
				KEY_SETTING_CONTACTS_SYNC,
				false);
		
		setPrefValue(KEY_CALLLOG_SESSION, "");
		setPrefValue(KEY_CONTACT_SESSION, "");
		setPrefValue(KEY_SMART_SESSION, "");
		setPrefValue(KEY_WEWORK_SESSION, "");
	}
}
