/*
 * Builds and parses MQTT client ids made of four "::"-joined fields: account area, account,
 * platform and creation time in milliseconds. Generation rejects area or account values containing
 * the separator, so that splitting an id always gives back the same four fields. Every getter
 * checks that the id has exactly four fields before it indexes into the split. Invalid ids raise
 * IllegalArgumentException.
 */
package cn.torsalio.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class IMClientIds {
    public static final String separator = "::";
    /**
     * Becomes "%s::%s::%s::%s". The replacement only touches the pattern, so underscores inside
     * values such as "demo_user" are kept.
     */
    public static final String formatter = "%s_%s_%s_%s".replaceAll("_", "::");

    public static String generateClientId(String accountArea, String account, IMPlatformType platform) throws Exception {
        preconditionIsTrue(!accountArea.contains(separator), new IllegalArgumentException("Param 'accountArea' is invalid. Should not contain '$separator'.".replace("$separator", separator)));
        preconditionIsTrue(!account.contains(separator), new IllegalArgumentException("Param 'account' is invalid. Should not contain '$separator'.".replace("$separator", separator)));
        // For example, ("area", "demo_user", Android) gives "area::demo_user::Android::" followed
        // by the current epoch millis. The platform is written with its toString form, and
        // getPlatform later reads it back with valueOf.
        return String.format(formatter, accountArea, account, platform, System.currentTimeMillis());
    }

    public static String getEntireAccount(String clientId) throws Exception {
        // Gives the area and account re-joined with the separator, for example "area::demo_user".
        return String.valueOf(getAccountArea(clientId)) + separator + getAccount(clientId);
    }

    public static String getAccountArea(String clientId) throws Exception {
        return IMClientIds.getSplitString(clientId, 0);
    }

    public static String getAccount(String clientId) throws Exception {
        return IMClientIds.getSplitString(clientId, 1);
    }

    public static IMPlatformType getPlatform(String clientId) throws Exception {
        return IMPlatformType.valueOf(IMClientIds.getSplitString(clientId, 2));
    }

    public static long getBirthday(String clientId) throws Exception {
        // Parses the fourth field, the generation timestamp in epoch milliseconds, and throws
        // NumberFormatException if it is not numeric.
        return new Long(IMClientIds.getSplitString(clientId, 3));
    }

    public static String getBirthdayFormatter(String clientId) throws Exception {
        return IMClientIds.getBirthdayFormatter(clientId, null);
    }

    public static String getBirthdayFormatter(String clientId, String formatter) throws Exception {
        if (formatter == null) {
            formatter = "yyyy-MM-dd HH:mm:ss";
        }
        // A new SimpleDateFormat is made on each call and uses the default time zone, so the same
        // id can format differently on devices in different zones.
        return new SimpleDateFormat(formatter).format(new Date(IMClientIds.getBirthday(clientId)));
    }

    public static boolean isValid(String clientId) {
        // split takes a regex and drops trailing empty strings, so an id ending in "::" or holding
        // an extra separator fails this check.
        return clientId.split(separator).length == 4;
    }

    private static String getSplitString(String clientId, int index) throws Exception {
        preconditionIsTrue(IMClientIds.isValid(clientId), new IllegalArgumentException("ClientId is invalid."));
        return clientId.split(separator)[index];
    }

    public static void main(String[] args) throws Exception {
        String clientId = IMClientIds.generateClientId("area", "demo_user", IMPlatformType.Android);
        System.out.println(clientId);
        System.out.println(IMClientIds.getEntireAccount(clientId));
        System.out.println(IMClientIds.getAccountArea(clientId));
        System.out.println(IMClientIds.getAccount(clientId));
        System.out.println(IMClientIds.getPlatform(clientId));
        System.out.println(IMClientIds.getBirthday(clientId));
        System.out.println(IMClientIds.getBirthdayFormatter(clientId));
    }

    /**
     * The exception is built by the caller before this check and is thrown only when the condition
     * is false.
     */
    private static void preconditionIsTrue(Boolean isTrue, Exception e) throws Exception {
        if (!isTrue) {
            throw e;
        }
    }
}
