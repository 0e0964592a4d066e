/*
 * Builds a JSON object of device and app attributes from telephony, package, locale, display,
 * network and optional location data, or reads a previously written one back from a private file.
 * loadCachedInfo returns null when the file is missing, unreadable or empty. When the file's
 * content is not valid JSON it clears the preferences and deletes the cache file before returning
 * null. collectDeviceInfo needs at least one of IMEI, IMSI or MAC plus an app key, or it returns
 * null. It also updates the shared DeviceFlags.mac field, and a successful result is passed to
 * PrefsHelper.saveInfo before being returned.
 */
package cmcc.ueprob.agent;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper {

    public static JSONObject loadCachedInfo(Context context) {
        FileInputStream inputStream;
        String fileName = CacheFiles.getCacheFileName(context);
        JSONObject json = null;
        try {
            String s = "";
            inputStream = context.openFileInput(fileName);
            // Reads at most 16384 bytes per call and appends each chunk to s; the loop stops only
            // when read returns -1 at end of file.
            byte[] bytes = new byte[1024 * 16];
            while (true) {
                int numReadedBytes = inputStream.read(bytes);
                if (numReadedBytes == -1) {
                    break;
                }
                s += new String(bytes, 0, numReadedBytes);
            }
            // An empty file gives null without clearing anything, unlike the unparseable case
            // below.
            if (s.length() == 0) {
                inputStream.close();
                return json;
            }
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                // corrupted cache: drop it
                PrefsHelper.clear(context);
                CacheFiles.delete(context);
                return null;
            } finally {
                // Closes the stream on both outcomes of the parse, including the early return null
                // in the catch.
                inputStream.close();
            }
            return json;
        } catch (IOException e) {
            // A missing cache file, or any read failure, surfaces here and yields null.
            return null;
        }
    }

    public static JSONObject collectDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        String imei = null;
        String imsi = null;
        String mac = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                SystemUtil.logMessage("No IMEI & IMSI");
                return null;
            }
            // The flags record only identifiers actually read; a DEFAULT_VALUE placeholder leaves
            // its flag false, so the all-missing check below still rejects the device.
            boolean hasIMEI = false;
            boolean  hasMac = false;
            boolean hasIMSI = false;
            try {
                // Without READ_PHONE_STATE, imei and imsi stay null and their flags false;
                // org.json's put with a null value removes the key, so the IMEI and IMSI keys are
                // then absent.
                if (SystemUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    imei = telephonyManager.getDeviceId();
                    if (imei == null) {
                        hasIMEI = false;
                        imei = Keys.DEFAULT_VALUE.getValue();
                    } else {
                        hasIMEI = true;
                        // Whether the raw identifier is passed through SystemUtil.encrypt depends
                        // on a static flag, checked on every call.
                        if (DeviceFlags.ENCRYPT_IMEI) {
                            imei = SystemUtil.encrypt(imei);
                        }
                    }
                    imsi = telephonyManager.getSubscriberId();
                    if (imsi == null) {
                        hasIMSI = false;
                        imsi = Keys.DEFAULT_VALUE.getValue();
                    } else {
                        hasIMSI = true;
                        if (DeviceFlags.ENCRYPT_IMSI) {
                            imsi = SystemUtil.encrypt(imsi);
                        }
                    }
                }
            } catch (Exception e) {
                // Only logged: anything set before the throw is kept, so an IMEI read followed by
                // a failing IMSI lookup still leaves hasIMEI true.
                SystemUtil.logException("Exception: No IMEI & IMSI", e);
            }
            try {
                mac = SystemUtil.getMac(context);
                if (mac == null) {
                    mac = Keys.DEFAULT_VALUE.getValue();
                    SystemUtil.logMessage("Failed to GET mac");
                    // DeviceFlags.mac is reset to null on failure, so code that reads it never
                    // sees an address from an earlier call.
                    DeviceFlags.mac = null;
                    hasMac = false;
                } else {
                    DeviceFlags.mac = mac;
                    hasMac = true;
                }
            } catch (Exception e) {
                SystemUtil.logException("Exception: No MAC", e);
                hasMac = false;
                DeviceFlags.mac = null;
            }
            // Example: no phone-state permission and getMac returning null leave all three flags
            // false, so null is returned and nothing is saved.
            if (!hasMac && !hasIMSI && !hasIMEI) {
                SystemUtil.logMessage("No IMEI, NO MAC, NO IMSI");
                return null;
            }
            String channel = null;
            String appkey = null;
            try {
                json.put(Keys.MAC.getKey(), mac);
                json.put(Keys.IMEI.getKey(), imei);
                json.put(Keys.IMSI.getKey(), imsi);
                json.put(Keys.MODEL.getKey(), Build.MODEL);
                json.put(Keys.MANUFACTURER.getKey(), Build.MANUFACTURER);
                channel = SystemUtil.getChannel(context);
                json.put(Keys.CHANNEL.getKey(), channel);
                appkey = SystemUtil.getAppKey(context);
                // A missing app key discards the object even though identifiers and build fields
                // were already put into it.
                if (appkey == null) {
                    SystemUtil.logMessage("No appkey");
                    return null;
                }
                json.put(Keys.APP_KEY.getKey(), appkey);
                // Falls back to the literal "unknown" when no sequence value has been stored.
                String seq = PrefsHelper.getPrefs(context).getString(Keys.SEQ.getKey(), "unknown");
                json.put(Keys.SEQ.getKey(), seq);
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String appVersionName = info.versionName;
                    int appVersionCode = info.versionCode;
                    json.put(Keys.APP_VERSION_NAME.getKey(), appVersionName);
                    json.put(Keys.APP_VERSION_CODE.getKey(), appVersionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package can't be found, both version fields get the default
                    // value.
                    json.put(Keys.APP_VERSION_NAME.getKey(), Keys.DEFAULT_VALUE.getValue());
                    json.put(Keys.APP_VERSION_CODE.getKey(), Keys.DEFAULT_VALUE.getValue());
                }
                json.put(Keys.OS.getKey(), "Android");
                json.put(Keys.SDK_VERSION.getKey(), Build.VERSION.SDK_INT);
                json.put(Keys.PLATFORM.getKey(), "Android");
                json.put(Keys.OS_VERSION.getKey(), Build.VERSION.RELEASE);
                Configuration config = new Configuration();
                int timezone = 0;
                // Fills config from system settings; if it yields no locale, the else branch
                // writes defaults for country and locale and 8 for the timezone.
                Settings.System.getConfiguration(context.getContentResolver(), config);
                if (config.locale != null) {
                    json.put(Keys.COUNTRY.getKey(), config.locale.getCountry());
                    json.put(Keys.LOCALE.getKey(), config.locale.toString());
                    Calendar c = Calendar.getInstance(config.locale);
                    if (c == null) {
                        timezone = 8;
                        json.put(Keys.TIMEZONE.getKey(), timezone);
                    } else {
                        TimeZone tz = c.getTimeZone();
                        if (tz == null) {
                            timezone = 8;
                            json.put(Keys.TIMEZONE.getKey(), timezone);
                        } else {
                            // getRawOffset is in milliseconds without daylight saving; integer
                            // division by 3600000 truncates toward zero, e.g. 19800000 gives 5 and
                            // -12600000 gives -3.
                            timezone = tz.getRawOffset();
                            json.put(Keys.TIMEZONE.getKey(), timezone / 3600000);
                        }
                    }
                } else {
                    json.put(Keys.COUNTRY.getKey(), Keys.DEFAULT_VALUE.getValue());
                    json.put(Keys.LOCALE.getKey(), Keys.DEFAULT_VALUE.getValue());
                    json.put(Keys.TIMEZONE.getKey(), 8);
                }
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                    int display_width = dm.widthPixels;
                    int display_height = dm.heightPixels;
                    // Stored as height*width, e.g. "1920*1080" for a display 1080 pixels wide and
                    // 1920 tall.
                    json.put(Keys.RESOLUTION.getKey(), new StringBuilder(String.valueOf(String.valueOf(display_height))).append("*").append(String.valueOf(display_width)).toString());
                } catch (Exception e) {
                    json.put(Keys.RESOLUTION.getKey(), Keys.DEFAULT_VALUE.getValue());
                }
                try {
                    String[] network_info = SystemUtil.getNetworkInfo(context);
                    json.put(Keys.NETWORK_TYPE.getKey(), network_info[0]);
                    // The subtype is kept only for the "2G/3G" type; if getNetworkInfo throws,
                    // only the type key is written and the subtype key is left out.
                    if (network_info[0].equals("2G/3G")) {
                        json.put(Keys.NETWORK_SUBTYPE.getKey(), network_info[1]);
                    } else {
                        json.put(Keys.NETWORK_SUBTYPE.getKey(), Keys.DEFAULT_VALUE.getValue());
                    }
                } catch (Exception e) {
                    json.put(Keys.NETWORK_TYPE.getKey(), Keys.DEFAULT_VALUE.getValue());
                }
                try {
                    json.put(Keys.OPERATOR.getKey(), telephonyManager.getNetworkOperatorName());
                } catch (Exception e) {
                    json.put(Keys.OPERATOR.getKey(), Keys.DEFAULT_VALUE.getValue());
                }
                // Coordinates are stored as strings when a location is known but as the number 0.0
                // otherwise, so the JSON type of these keys differs between the two cases.
                if (DeviceFlags.LOCATION_ENABLED) {
                    Location location = SystemUtil.getLocation(context);
                    if (location != null) {
                        json.put(Keys.LATITUDE.getKey(), String.valueOf(location.getLatitude()));
                        json.put(Keys.LONGITUDE.getKey(), String.valueOf(location.getLongitude()));
                    } else {
                        json.put(Keys.LATITUDE.getKey(), 0.0);
                        json.put(Keys.LONGITUDE.getKey(), 0.0);
                    }
                }
                String current_time = SystemUtil.getTime();
                json.put(Keys.TIME.getKey(), current_time);
            } catch (JSONException e) {
                return null;
            }
        } catch (SecurityException e) {
            // Only reached from calls outside the inner catch blocks, such as getChannel,
            // getAppKey or getLocation; the IMEI/IMSI lookups have their own Exception handler.
            SystemUtil.logException("Failed to get IMEI. Forget to add permission READ_PHONE_STATE", e);
            return null;
        }
        // Reached only with a complete object; every null return above skips saving.
        PrefsHelper.saveInfo(context, json);
        SystemUtil.logInfo(json.toString());
        return json;
    }
}
