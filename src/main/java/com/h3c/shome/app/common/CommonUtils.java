/*
 * Static helpers for the app. They cover regex and character checks for IP addresses, masks, phone
 * numbers, names and passwords, and Gson-based reading of single fields, lists and scenes from
 * server JSON replies. They also read and write users, gateway info, gesture passwords and gateway
 * capabilities through the AbsSmartHomeDB singleton, and every where clause that embeds a value
 * passes it through escapeSql. updateByNameAndGw also refreshes the matching gateway's login time,
 * and the last-login lookups pick the row with the largest nonzero timestamp, clearing the
 * password of a user idle for more than 30 days. Gateway type helpers classify a gateway from the
 * version prefix before the first 'V', or from characters 2 to 9 of its serial number.
 */
package com.h3c.shome.app.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.h3c.shome.app.R;
import com.h3c.shome.app.business.upgrade.impl.UpgradeFlagEnum;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.CapabilityRouterEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.NewVersionEntity;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneDevsDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneLinkageEngineEntity;
import com.h3c.shome.app.data.entity.scene.SceneSnesDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneTimeEngineEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.ui.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.utils.KJLoger;

public class CommonUtils {

    /**
     * Inclusive password length bounds checked by validUserPwd: 6 characters pass, 5 and 17 do
     * not.
     */
    public static final int USERPWD_MIN_LENGTH = 6;
    public static final int USERPWD_MAX_LENGTH = 16;

    /**
     * Time of the last click that isFastClick accepted, shared by all callers and guarded by that
     * method's class-level lock.
     */
    private static long lastClickTime;

    /**
     * 3,600,000 ms, the divisor in OverOneHour, so the elapsed time is counted in whole hours.
     */
    private static int TIME_CHANGE = 60 * 60 * 1000; //1小时
    /**
     * The 30L literal makes the product long: 30*24*60*60*1000 is 2,592,000,000, which is above
     * Integer.MAX_VALUE (2,147,483,647) and would wrap if computed in int.
     */
    private static long OVER_30DAYS = 30L * 24 * 60 * 60 * 1000;//超过30天为过期


    public static final String IP_PATTERN = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

    /**
     * Gateway names may contain CJK ideographs, underscore, ASCII letters, digits and '+'.
     * SPEC_STRING below is the same set without '+', and it is the pattern devNameRev applies.
     */
    public static final String GWNAME_RULE = "^[\u4e00-\u9fa5_a-zA-Z0-9\\+]+$";
    public static final String SPEC_STRING = "^[\u4e00-\u9fa5_a-zA-Z0-9]+$";

    /**
     * Matched with matches(), so the whole string must be '1', then one character from the bracket
     * class, then exactly nine digits: 11 characters in all.
     */
    public static final String PHONE_NUM_PATTREN = "1[3|5|7|8|][0-9]{9}";
    /**
     * Accepts package names of the form name-V<digits>.<digits>[more dots/digits]-suffix.apk, for
     * example "Home-V1.2.3-cn.apk". getVersion relies on the second '-'-separated part being the
     * version.
     */
    public static final String APP_VERSION_RULE = "[0-9a-zA-Z\u4e00-\u9fa5\\._]+\\-([V]|[v])\\d+\\.\\d+[\\.\\d+]*\\-[0-9a-zA-Z\u4e00-\u9fa5\\._]+\\.(apk)|(ipa)";
    public static final String ACCESS_USERNAME = ".*";  //可以满足所有的匹配 .表示任意单个字符,*表示出现任意次


    /**
     * Only null and "" count as blank. A string of spaces is not blank.
     */
    public static boolean isNotBlank(String str) {
        return str != null && !"".equals(str);
    }

    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }

    /**
     * Replaces newFile with a copy of oldFile's bytes. An existing target is deleted first, and if
     * that delete or the createNewFile call fails, the method returns without copying. I/O errors
     * are only logged, never thrown, so callers cannot tell success from failure.
     */
    public static void copyFile(File oldFile, File newFile) {
        if (oldFile == null || newFile == null) return;

        if (newFile.exists()) {
            boolean isdel = newFile.delete();
            if (!isdel) {
                return;
            }
        }
        try {
            boolean isok = newFile.createNewFile();
            if (!isok) {
                return;
            }
        } catch (IOException e) {
            KJLoger.debug(newFile+"CommonUtil->copyFile-createNewFile exception:", e);
            return;
        }
        RandomAccessFile f_in = null;
        RandomAccessFile f_out = null;
        try {
            // The whole source is read into one buffer sized by the file length cast to int, and a
            // single read call fills it. The write then uses the count that read returned.
            int length = (int) oldFile.length();
            byte[] info = new byte[length];
            f_in = new RandomAccessFile(oldFile, "r");
            int rlength = f_in.read(info);
            f_out = new RandomAccessFile(newFile, "rw");
            f_out.write(info, 0, rlength);
        } catch (FileNotFoundException e) {
            KJLoger.debug("CommonUtil->copyFile FileNotFoundException:", e);
        } catch (IOException e) {
            KJLoger.debug("CommonUtil->copyFile IOException:", e);
        } finally {
            // Both handles are closed here, whether the copy succeeded or failed partway.
            try {
                if (f_in != null) {
                    f_in.close();
                }
                if (f_out != null) {
                    f_out.close();
                }
            } catch (IOException e) {
                KJLoger.debug("CommonUtil->copyFile IOException:", e);
            }
        }
    }

    public static boolean isIpStr(String str) {
        // Null and empty input return false before the pattern is applied. The string is trimmed,
        // so surrounding spaces are tolerated.
        if (isBlank(str)) {
            return false;
        }
        Pattern p = Pattern.compile(IP_PATTERN);
        Matcher m = p.matcher(str.trim());

        return m.matches();
    }

    public static boolean isSubMask(String str) {
        boolean bRet = false;
        String subM = str;
        // isIpStr guarantees exactly four numeric parts, so the split and parseInt calls below
        // cannot fail.
        if (!isIpStr(str)) return false;

        String[] subMA_Str = subM.split("\\.");
        int index1_i = Integer.parseInt(subMA_Str[0]);
        int index2_i = Integer.parseInt(subMA_Str[1]);
        int index3_i = Integer.parseInt(subMA_Str[2]);
        int index4_i = Integer.parseInt(subMA_Str[3]);

        if ((index4_i == 0 || index4_i == 128 || index4_i == 192 || index4_i == 224
                || index4_i == 240 || index4_i == 248 || index4_i == 252 || index4_i == 254)
                && index1_i == 255 && index2_i == 255 && index3_i == 255) {
            bRet = true;
        }

        if ((index3_i == 0 || index3_i == 128 || index3_i == 192 || index3_i == 224
                || index3_i == 240 || index3_i == 248 || index3_i == 252 || index3_i == 254 || index3_i == 255)
                && index1_i == 255 && index2_i == 255 && index4_i == 0) {
            bRet = true;
        }
        if ((index2_i == 0 || index2_i == 128 || index2_i == 192 || index2_i == 224
                || index2_i == 240 || index2_i == 248 || index2_i == 252 || index2_i == 254 || index2_i == 255)
                && index1_i == 255 && index3_i == 0 && index4_i == 0) {
            bRet = true;
        }
        if ((index1_i == 128 || index1_i == 192 || index1_i == 224
                || index1_i == 240 || index1_i == 248 || index1_i == 252 || index1_i == 254 || index1_i == 255)
                && index2_i == 0 && index3_i == 0 && index4_i == 0) {
            bRet = true;
        }

        return bRet;
    }

    public static boolean isSameSegment(String ipC, String ipG, String mask) {
        int ipV4 = getIpV4Value(ipC);
        int ipV4GW = getIpV4Value(ipG);
        int ipV4Mask = getIpV4Value(mask);
        boolean ipSame = false;
        if ((ipV4Mask & ipV4) == (ipV4Mask & ipV4GW)) {
            ipSame = true;
        }

        return ipSame;


    }

    public static int getIpV4Value(String ipOrMask) {
        byte[] addr = getIpV4Bytes(ipOrMask);
        int address1 = addr[3] & 0xFF;
        address1 |= ((addr[2] << 8) & 0xFF00);
        address1 |= ((addr[1] << 16) & 0xFF0000);
        address1 |= ((addr[0] << 24) & 0xFF000000);
        return address1;
    }

    /**
     * Returns one byte per dotted part, each taken modulo 256. A null string or any non-numeric
     * part makes the method fall back to four zero bytes.
     */
    public static byte[] getIpV4Bytes(String ipOrMask) {
        byte[] ret;
        try {
            String[] ipArr = ipOrMask.split("\\.");
            int length = ipArr.length;
            ret = new byte[length];
            int i = 0;
            for (; i < length; i++) {
                ret[i] = (byte) (Integer.parseInt(ipArr[i]) & 0xFF);
            }


        } catch (Exception e) {
            ret = new byte[4];
        }
        return ret;
    }

    /**
     * userName must not be null, because the Matcher is created on it directly. getLastLoginUser
     * checks for null before calling this.
     */
    public static boolean isPhoneNum(String userName) {
        Pattern p = Pattern.compile(PHONE_NUM_PATTREN);
        Matcher m = p.matcher(userName);
        return m.matches();
    }


    public static boolean devNameRev(String gwName) {
        Pattern p = Pattern.compile(SPEC_STRING);
        Matcher m = p.matcher(gwName);

        return m.matches();
    }

    public static boolean versionNameRule(String apkName) {
        Pattern p = Pattern.compile(APP_VERSION_RULE);
        Matcher m = p.matcher(apkName);

        return m.matches();
    }

    /**
     * Returns true as soon as one character falls in a block isChinese accepts. Because that set
     * includes punctuation and full-width forms, a full-width comma or an em dash also counts.
     */
    public static boolean isContainChinese(String str) {

        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides CJK ideographs, this accepts the General Punctuation, CJK Symbols and Punctuation,
     * and Halfwidth and Fullwidth Forms blocks. validUserPwd therefore rejects passwords
     * containing those characters too.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Matches the yen, euro, pound, generic currency and won signs.
     */
    public static boolean isCurrency(char c) {
        return c == '\u00a5' || c == '\u20ac' || c == '\u00a3' || c == '\u00a4' || c == '\u20a9';
    }

    /**
     * The four characters checked are backslash, space, semicolon and double quote.
     */
    public static boolean isSpecCode(char c) {
        return (c == '\\') || (c == ' ') || (c == ';') || (c == '"');
    }


    /**
     * Looks up a drawable by name at runtime and returns 0 when no such resource exists.
     * Locale.ENGLISH keeps lower-casing independent of the device language, so in a Turkish locale
     * 'I' still becomes 'i'.
     */
    public static int swDrawableToRId(String drawname) {
        return AppContext.applicationContext.getResources().getIdentifier(drawname.toLowerCase(Locale.ENGLISH), "drawable", AppContext.applicationContext.getPackageName());
    }

    /**
     * The name is used as given, without lower-casing, and 0 is returned when the layout is
     * absent.
     */
    public static int getLayoutRsId(String name) {
        return AppContext.applicationContext.getResources().getIdentifier(name, "layout", AppContext.applicationContext.getPackageName());
    }

    /**
     * @Title: getRetCode
     * @Description: return 返回码RetCodeEnum
     */
    public static RetCodeEnum getRetCode(String json) {
        // Scans every top-level entry for "retCode" and maps its integer through
        // RetCodeEnum.valueOf. Null input, unparseable JSON, a non-object root or a non-numeric
        // value all leave RET_FAILED, because every exception is caught.
        if (json == null)
            return RetCodeEnum.RET_FAILED;

        RetCodeEnum rce = RetCodeEnum.RET_FAILED;
        try {
            JsonParser jp = new JsonParser();
            KJLoger.debug("---result json:" + json);
            JsonObject jo = jp.parse(json).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("retCode".equals(en.getKey()) && en.getValue() != null) {
                    rce = RetCodeEnum.valueOf(en.getValue().getAsInt());
                }

            }

        } catch (Exception e) {
            KJLoger.debug("---getRetCode exception:" + e);
            e.printStackTrace();
        }

        return rce;
    }

    /**
     * @Title: getMsgCode
     * @Description: return 消息码RetMsgCodeEnum
     */
    public static RetMsgCodeEnum getMsgCode(String json) {
        // Works like getRetCode but reads "msgCode". The fallback is RET_MSG_NONE for null,
        // missing or unreadable values.
        if (json == null)
            return RetMsgCodeEnum.RET_MSG_NONE;

        RetMsgCodeEnum rmce = RetMsgCodeEnum.RET_MSG_NONE;
        try {
            JsonParser jp = new JsonParser();
            KJLoger.debug("---result json:" + json);
            JsonObject jo = jp.parse(json).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();

                if ("msgCode".equals(en.getKey()) && en.getValue() != null) {
                    rmce = RetMsgCodeEnum.valueOf(en.getValue().getAsInt());
                }

            }

        } catch (Exception e) {
            KJLoger.debug("---getMsgCode exception:" + e);
            e.printStackTrace();
        }

        return rmce;
    }

    /**
     * @Title: getPwdErrNum
     */
    public static int getPwdErrNum(String json) {
        // The cheap contains check skips JSON parsing when the field name does not appear anywhere
        // in the text. The result is 0 for null input, a missing field or a parse failure.
        int errNum = 0;
        if (json == null)
            return errNum;

        if (!json.contains("pwdErrNum")) {
            return errNum;
        }

        try {
            JsonParser jp = new JsonParser();
            KJLoger.debug("---result json:" + json);
            JsonObject jo = jp.parse(json).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("pwdErrNum".equals(en.getKey()) && en.getValue() != null) {
                    errNum = en.getValue().getAsInt();
                }

            }

        } catch (Exception e) {
            KJLoger.debug("--getPwdErrNum exception:" + e);
            e.printStackTrace();
        }

        return errNum;
    }

    public static UpgradeFlagEnum getUpgradeFlag(String json) {
        // NOT_UPGRADE is returned for null input, a missing "upgradeFlag" or any parse or
        // conversion exception.
        UpgradeFlagEnum upFlag = UpgradeFlagEnum.NOT_UPGRADE;
        if (json == null)
            return upFlag;

        if (!json.contains("upgradeFlag")) {
            return upFlag;
        }

        try {
            JsonParser jp = new JsonParser();
            KJLoger.debug("---result json:" + json);
            JsonObject jo = jp.parse(json).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("upgradeFlag".equals(en.getKey()) && en.getValue() != null) {
                    int code = en.getValue().getAsInt();
                    upFlag = UpgradeFlagEnum.valueOf(code);
                }

            }

        } catch (Exception e) {
            KJLoger.debug("--getUpgradeFlag exception:" + e);
            e.printStackTrace();
        }

        return upFlag;
    }

    public static String getAuthCode(String json) {
        // Unlike the getters above, this one has no try/catch, so a parse failure or a non-object
        // root throws to the caller. Null input and a missing key give null.
        String authCode = null;
        if (json == null)
            return authCode;

        JsonParser jp = new JsonParser();
        JsonObject jo = jp.parse(json).getAsJsonObject();


        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
        for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                .hasNext(); ) {
            Map.Entry<String, JsonElement> en = it
                    .next();
            if ("authCode".equals(en.getKey()) && en.getValue() != null) {
                authCode = en.getValue().getAsString();
            }

        }

        return authCode;
    }

    public static String getGwPassword(String json) {
        // Same shape as getAuthCode, but reads "gwPassword". Parse errors reach the caller, and a
        // missing key returns null.
        String gwpwd = null;
        if (json == null)
            return gwpwd;

        JsonParser jp = new JsonParser();
        JsonObject jo = jp.parse(json).getAsJsonObject();


        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
        for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                .hasNext(); ) {
            Map.Entry<String, JsonElement> en = it
                    .next();
            if ("gwPassword".equals(en.getKey()) && en.getValue() != null) {
                gwpwd = en.getValue().getAsString();
            }

        }

        return gwpwd;
    }

    public static String getGwPwdBySn(String gwsn) {
        // Reads the stored password only when exactly one row has this serial. Zero rows,
        // duplicate rows, or a null or empty password all return "".
        List<GWInfoEntity> gwInfolist = AbsSmartHomeDB.getInstance().findByWhere(GWInfoEntity.class, "gateWaySn = '" + escapeSql(gwsn) + "'");
        if (gwInfolist != null && gwInfolist.size() == 1)  //gwSn应该是唯一
        {
            if (gwInfolist.get(0).getPasswd() != null && !"".equals(gwInfolist.get(0).getPasswd())) {
                return gwInfolist.get(0).getPasswd();
            }
        }
        return "";
    }

    /**
     * 获取最新的版本信息
     */
    public static NewVersionEntity getVersion(String json) {
        // Fills a NewVersionEntity from the known keys, and a key that is absent leaves that field
        // as the entity's default. No exceptions are caught here, so malformed JSON throws to the
        // caller. Null input returns an empty entity rather than null.
        NewVersionEntity version = new NewVersionEntity();
        if (json == null)
            return version;

        JsonParser jp = new JsonParser();
        KJLoger.debug("---getnewversion json:" + json);
        JsonObject jo = jp.parse(json).getAsJsonObject();


        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
        for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                .hasNext(); ) {
            Map.Entry<String, JsonElement> en = it
                    .next();

            if ("msgCode".equals(en.getKey()))
                if (en.getValue() != null) {
                    int msgCode = en.getValue().getAsInt();
                    version.setMsgCode(msgCode);
                } else {
                    version.setMsgCode(-1);
                }


            // A name such as "Home-V1.2.3-cn.apk" passes versionNameRule, so appBestVer becomes
            // "V1.2.3" and apkName keeps the full name. A name that fails the rule blanks both
            // fields.
            if ("appBestVer".equals(en.getKey()) && en.getValue() != null) {
                String bestVer = en.getValue().getAsString();
                if (CommonUtils.versionNameRule(bestVer)) {
                    version.setAppBestVer(bestVer.split("-")[1]);
                    version.setApkName(bestVer);
                } else {
                    version.setAppBestVer("");
                    version.setApkName("");
                }

            }

            if ("verURL".equals(en.getKey()))
                if (en.getValue() != null) {
                    String url = en.getValue().getAsString();
                    version.setVerURL(url);
                } else {
                    version.setVerURL("");
                }

            if ("releaseNotes".equals(en.getKey()))
                if (en.getValue() != null) {
                    String notes = en.getValue().getAsString();
                    version.setReleaseNotes(notes);
                } else {
                    version.setReleaseNotes("");
                }


        }

        return version;
    }

    // 32位16进制ascii码的MD5加密
    public static String encryptMD5(String plainText) {
        // Hashes the bytes of plainText in the platform default charset and renders the 16-byte
        // digest as 32 lowercase hex characters. If MD5 is unavailable, an empty string is
        // returned.
        String retMd5 = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed in Java, so 256 is added to negatives (-1 becomes 255, rendered
                // "ff"). Values below 16 get a leading "0" so each byte always takes two
                // characters; 5 becomes "05".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            retMd5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retMd5;
    }

    public static List<Gateway> getGwList(String json) {

        // Converts each element of the "gwList" array to a Gateway. Because the list is filled as
        // it goes and exceptions are caught outside the loop, a failure on one element returns the
        // gateways converted before it. Null input or a missing key gives an empty list.
        List<Gateway> list = new ArrayList<Gateway>();
        if (json == null) {
            return list;
        }
        try {
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(json).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("gwList".equals(en.getKey()) && en.getValue().isJsonArray()) {
                    JsonArray mja = en.getValue().getAsJsonArray();
                    for (int i = 0; i < mja.size(); i++) {
                        Gateway obj = (Gateway) GsonUtil.getInstance()
                                .fromJson(mja.get(i),
                                        new TypeToken<Gateway>() {
                                        }.getType());
                        list.add(obj);
                    }

                }

            }
        } catch (Exception e) {
            KJLoger.debug("---getGwList json:" + e);
        }

        return list;
    }


    /**
     * @Title: getSceneBoneList
     */
    public static List<SceneBoneEntity> getSceneBoneList(String json) {
        // Same pattern as getGwList, applied to the "sceneList" array. A failure midway returns
        // the entries parsed so far.
        List<SceneBoneEntity> list = new ArrayList<SceneBoneEntity>();
        if (json == null) {
            return list;
        }
        try {
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(json).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("sceneList".equals(en.getKey()) && en.getValue().isJsonArray()) {
                    JsonArray mja = en.getValue().getAsJsonArray();
                    for (int i = 0; i < mja.size(); i++) {
                        SceneBoneEntity obj = (SceneBoneEntity) GsonUtil.getInstance()
                                .fromJson(mja.get(i),
                                        new TypeToken<SceneBoneEntity>() {
                                        }.getType());
                        list.add(obj);
                    }

                }

            }
        } catch (Exception e) {
            KJLoger.debug("---getSeceneList json:" + e);
        }

        return list;
    }


    /**
     * @Title: getScene
     */
    public static SceneEntity getScene(String json) {
        // Null input returns null. Otherwise a SceneEntity is always returned, empty when the text
        // cannot be parsed or is not an object, and partly filled if conversion fails after some
        // keys were applied. The device lists go through GsonUtil.devsJsonToList rather than plain
        // Gson so that each Device element can be converted on its own.
        if (json == null) {
            return null;
        }
        SceneEntity scene = new SceneEntity();
        JsonParser jp = new JsonParser();
        JsonElement je = null;
        JsonObject jo = null;
        Set<Map.Entry<String, JsonElement>> set = null;
        Iterator<Map.Entry<String, JsonElement>> it = null;
        // Parsing is guarded separately so that a failure leaves je null. The null checks below
        // then skip the loop and yield an empty scene instead of throwing.
        try {
            je = jp.parse(json);
        } catch (Exception e) {
            KJLoger.debug("----json not can parse: " + json);
        }
        if (je != null && je.isJsonObject()) jo = je.getAsJsonObject();
        if (jo != null) {
            set = jo.entrySet();
        }
        if (set != null) {
            it = set.iterator();
        }

        try {
            for (; it != null && it.hasNext(); ) {
                Map.Entry<String, JsonElement> en = it.next();
                if ("sceneInfo".equals(en.getKey()) && en.getValue() != null) {
                    SceneSnesDetailEntity scInfo = (SceneSnesDetailEntity) GsonUtil.getInstance()
                            .fromJson(en.getValue().toString(),
                                    new TypeToken<SceneSnesDetailEntity>() {
                                    }.getType());
                    scene.setSceneInfo(scInfo);

                }
                if ("timeInfo".equals(en.getKey()) && en.getValue() != null) {
                    SceneTimeEngineEntity tmInfo = (SceneTimeEngineEntity) GsonUtil.getInstance()
                            .fromJson(en.getValue().toString(),
                                    new TypeToken<SceneTimeEngineEntity>() {
                                    }.getType());
                    scene.setTimeInfo(tmInfo);
                }
                // deviceInfo and linkageInfo are rebuilt field by field because their deviceList
                // must go through devsJsonToList. Keys other than deviceList and deviceNum inside
                // them are ignored.
                if ("deviceInfo".equals(en.getKey()) && en.getValue() != null && en.getValue().isJsonObject()) {
                    SceneDevsDetailEntity devInfo = new SceneDevsDetailEntity();
                    Iterator<Map.Entry<String, JsonElement>> dit = null;
                    Set<Map.Entry<String, JsonElement>> dset = null;
                    JsonObject djo = en.getValue().getAsJsonObject();
                    if (djo != null) {
                        dset = djo.entrySet();
                    }
                    if (dset != null) {
                        dit = dset.iterator();
                    }
                    for (; dit != null && dit.hasNext(); ) {
                        Map.Entry<String, JsonElement> den = dit.next();
                        if ("deviceList".equals(den.getKey()) && den.getValue() != null && den.getValue().isJsonArray()) {
                            List<Device> devlist = GsonUtil.devsJsonToList(den.getValue().toString());
                            devInfo.setDeviceList(devlist);
                        }
                        if ("deviceNum".equals(den.getKey()) && den.getValue() != null) {
                            int num = den.getValue().getAsInt();
                            devInfo.setDeviceNum(num);
                        }
                    }
                    scene.setDeviceInfo(devInfo);
                }
                if ("linkageInfo".equals(en.getKey()) && en.getValue() != null && en.getValue().isJsonObject()) {
                    SceneLinkageEngineEntity linInfo = new SceneLinkageEngineEntity();
                    Iterator<Map.Entry<String, JsonElement>> dit = null;
                    Set<Map.Entry<String, JsonElement>> dset = null;
                    JsonObject djo = en.getValue().getAsJsonObject();
                    if (djo != null) {
                        dset = djo.entrySet();
                    }
                    if (dset != null) {
                        dit = dset.iterator();
                    }
                    for (; dit != null && dit.hasNext(); ) {
                        Map.Entry<String, JsonElement> den = dit.next();
                        if ("deviceList".equals(den.getKey()) && den.getValue() != null && den.getValue().isJsonArray()) {
                            List<Device> devlist = GsonUtil.devsJsonToList(den.getValue().toString());
                            linInfo.setDeviceList(devlist);
                        }
                        if ("deviceNum".equals(den.getKey()) && den.getValue() != null) {
                            int num = den.getValue().getAsInt();
                            linInfo.setDeviceNum(num);
                        }
                    }
                    scene.setLinkageInfo(linInfo);
                }
            }
        } catch (Exception e) {
            KJLoger.debug("----json not can parse: " + json);
        }
        return scene;
    }


    /**
     * @Title: getChangeId
     */
    public static Integer getChangeId(String json) {
        // Returns on the first "changeId" entry. The result is null for null input, a missing key
        // or any exception, so callers must handle null before unboxing.
        if (json == null) {
            return null;
        }
        Integer changeId = null;

        try {
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(json).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("changeId".equals(en.getKey()) && en.getValue() != null) {
                    changeId = en.getValue().getAsInt();
                    return changeId;
                }

            }

        } catch (Exception e) {
            KJLoger.debug("---getSecene json:" + e);
        }

        return changeId;
    }

    /**
     * @Title: getSceneId
     */
    public static Integer getSceneId(String json) {
        // Same as getChangeId for "sceneId". A null result covers missing, unparseable or
        // non-numeric input.
        if (json == null) {
            return null;
        }
        Integer sceneId = null;

        try {
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(json).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("sceneId".equals(en.getKey()) && en.getValue() != null) {
                    sceneId = en.getValue().getAsInt();
                    return sceneId;
                }

            }

        } catch (Exception e) {
            KJLoger.debug("---getSeceneId json:" + e);
        }

        return sceneId;
    }


    /**
     * @Title: getGateWay
     */
    public static Gateway getGateWay(String json) {
        // Any Gson exception is swallowed and reported as null, the same result as null input.
        Gateway gateway = null;
        try {
            gateway = json == null ? null : GsonUtil.getInstance().fromJson(
                    json, Gateway.class);

        } catch (Exception e) {
        }
        return gateway;
    }

    /**
     * Stamps the caller's object with the current time, then inserts or updates the row keyed by
     * userName and gwSn. In both branches it refreshes the login time of the gateway rows with
     * that serial, which getLastLoginGwInfo later compares.
     */
    public static void updateByNameAndGw(UserEntity user) {
        UserEntity userE = null;
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        Calendar now = Calendar.getInstance();
        user.setUserLoginTime(now.getTimeInMillis());
        userE = user;
        List<UserEntity> users = kgdbAdapter.findByWhere(UserEntity.class, "userName = '" + escapeSql(user.getUserName()) + "' and gwSn = '" + escapeSql(user.getGwSn()) + "'");
        if (users == null || users.size() == 0) {
            kgdbAdapter.save(userE);
            updateGwInfoTime(user.getGwSn());
        } else {
            kgdbAdapter.update(userE, "userName = '" + escapeSql(user.getUserName()) + "' and gwSn = '" + escapeSql(user.getGwSn()) + "'");
            updateGwInfoTime(user.getGwSn());
        }
    }

    public static void addByNameAndGw(UserEntity user, String gwSn) {
        UserEntity userE = null;
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        // A zero login time keeps this user out of getLastLoginUser, whose comparison starts from
        // 0 and is strict. The row exists but is never picked as the last login until
        // updateByNameAndGw stamps it.
        user.setUserLoginTime(0L);  //不更新登录时间
        user.setGwSn(gwSn);
        userE = user;
        List<UserEntity> users = kgdbAdapter.findByWhere(UserEntity.class, "userName = '" + escapeSql(user.getUserName()) + "' and gwSn = '" + escapeSql(gwSn) + "'");
        // Insert only. An existing row for the same userName and gwSn is left untouched.
        if (users == null || users.size() == 0) {
            kgdbAdapter.save(userE);
        }
    }

    /**
     * Copies the new password onto every stored row with this user name, across all gateways. Only
     * a null password is rejected, so an empty string is written as-is.
     */
    public static void updatePwdByName(UserEntity user) {
        if (user == null || user.getUserName() == null || "".equals(user.getUserName()) || user.getUserPassword() == null)
            return;
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();

        List<UserEntity> users = kgdbAdapter.findByWhere(UserEntity.class, "userName = '" + escapeSql(user.getUserName()) + "'");
        if (users != null && users.size() != 0) {
            for (UserEntity ue:users) {
                ue.setUserPassword(user.getUserPassword());
                kgdbAdapter.update(ue);
            }

        }
    }


    /**
     * @Title: getGestureEntity
     */
    public static GesturePwdEntity getGestureEntity() {
        // Only the first stored row is used. The result is null when the adapter or the table is
        // empty.
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        if (kgdbAdapter == null) {
            KJLoger.debug("CommonUtil[getGestureEntity]kgdbAdapter is null");
            return null;
        }
        List<GesturePwdEntity> pwdList = kgdbAdapter.findAll(GesturePwdEntity.class);
        if (pwdList == null || pwdList.size() <= 0) {
            return null;
        }
        return pwdList.get(0);
    }

    public static void DelGesturePwd() {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        if (kgdbAdapter == null) {
            KJLoger.debug("CommonUtil[getGestureEntity]kgdbAdapter is null");
            return;
        }
        // Deletes only the first gesture row. Any further rows remain.
        List<GesturePwdEntity> pwdList = kgdbAdapter.findAll(GesturePwdEntity.class);
        if (pwdList == null || pwdList.size() <= 0) {
            return;
        }
        GesturePwdEntity pwdEntity = pwdList.get(0);
        kgdbAdapter.delete(pwdEntity);
    }

    /**
     * Chooses the stored user whose name passes isPhoneNum and whose login time is the largest
     * above 0. lluser starts as an empty UserEntity, so with no qualifying row the method returns
     * that empty entity rather than null. Null is returned only when the adapter is missing.
     */
    public static UserEntity getLastLoginUser() {
        long lastLoginTime = 0;
        long curTime = System.currentTimeMillis();
        UserEntity lluser = new UserEntity();
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        if (kgdbAdapter == null) {
            KJLoger.debug("CommonUtil[UserEntity]kgdbAdapter is null");
            return null;
        }
        List<UserEntity> userList = kgdbAdapter.findAll(UserEntity.class);
        if (userList != null && userList.size() > 0) {
            for (UserEntity user : userList) {
                KJLoger.debug("[user]----username=" + user.getUserName() + "---gwsn=" + user.getGwSn()
                        + "----time=" + user.getUserLoginTime());

                if(user.getUserName()==null||!CommonUtils.isPhoneNum(user.getUserName())) continue;  //非法号码忽略
                long loginTime = user.getUserLoginTime();
                if (lastLoginTime < loginTime) {
                    lastLoginTime = loginTime;
                    lluser = user;
                }
            }
        }

        //超过30天需要登录
        if (lluser != null && lastLoginTime != 0) {
            // Expired when more than 2,592,000,000 ms have passed since the last login. The stored
            // password is cleared, and the remote HTTP client's credentials become "name:" with
            // the now-empty password.
            if ((curTime - lastLoginTime) > OVER_30DAYS) {
                KJLoger.debug("[user]----过期");
                lluser.setUserPassword("");
                kgdbAdapter.update(lluser);
                ((RemoteModeHttp) (AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE))).setAuthentication(lluser.getUserName() + ":" + lluser.getUserPassword());
            }
        }

        return lluser;
    }

    /**
     * Same selection as the no-argument overload, but restricted to one gateway. It returns null,
     * not an empty entity, when the serial is blank, nothing is stored or no row qualifies.
     */
    public static UserEntity getLastLoginUser(String gwSn) {
        long lastLoginTime = 0;
        long curTime = System.currentTimeMillis();
        UserEntity lluser = null;
        if (gwSn == null || "".equals(gwSn)) return null;
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        if (kgdbAdapter == null) {
            KJLoger.debug("CommonUtil[UserEntity]kgdbAdapter is null");
            return null;
        }
        List<UserEntity> userList = kgdbAdapter.findByWhere(UserEntity.class, " gwSn = '" + escapeSql(gwSn) + "'");
        if (userList == null || userList.size() <= 0) {
            return null;
        }
        for (UserEntity user : userList) {
            KJLoger.debug("[user]----username=" + user.getUserName() + "---gwsn=" + user.getGwSn()
                    + "----time=" + user.getUserLoginTime());

            if(user.getUserName()==null||!CommonUtils.isPhoneNum(user.getUserName())) continue;  //非法号码忽略
            long loginTime = user.getUserLoginTime();
            if (lastLoginTime < loginTime) {
                lastLoginTime = loginTime;
                lluser = user;
            }
        }

        //超过30天需要登录
        if (lluser != null && lastLoginTime != 0) {
            if ((curTime - lastLoginTime) > OVER_30DAYS) {
                KJLoger.debug("[user]----过期");
                lluser.setUserPassword("");
                kgdbAdapter.update(lluser);
                ((RemoteModeHttp) (AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE))).setAuthentication(lluser.getUserName() + ":" + lluser.getUserPassword());
            }
        }

        return lluser;
    }

    /**
     * Stamps the current time on the caller's object, then inserts or updates the row keyed by
     * gateWaySn. That timestamp makes it the candidate for getLastLoginGwInfo.
     */
    public static void updateGwInfo(final GWInfoEntity gwInfo) {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        Calendar now = Calendar.getInstance();
        gwInfo.setLoginTime(now.getTimeInMillis());
        KJLoger.debug("CommonUtils[updateGwInfo]: GwSn:" + gwInfo.getGateWaySn()
                + "GwName:" + gwInfo.getGateWayName()
                + " gwversion:" + gwInfo.getGateWayVer());
        List<GWInfoEntity> gwInfolist = kgdbAdapter.findByWhere(GWInfoEntity.class, "gateWaySn = '" + escapeSql(gwInfo.getGateWaySn()) + "'");
        if (gwInfolist == null || gwInfolist.size() == 0) {
            kgdbAdapter.save(gwInfo);
        } else {
            kgdbAdapter.update(gwInfo, "gateWaySn = '" + escapeSql(gwInfo.getGateWaySn()) + "'");
        }
    }

    /**
     * o is a JSON gateway description whose gwLanIp, when it passes isIpStr, becomes the stored
     * ipAddress of this gateway. Null or blank input, unparseable JSON, an invalid IP or a gateway
     * not yet stored all make this a no-op.
     */
    public static void updateGwLanIp(final GWInfoEntity gwInfo,String o) {
        if(gwInfo==null|| gwInfo.getGateWaySn()==null||o==null||"".equals(o)) return;
        Gateway gateWay = null;
        try {
            gateWay = GsonUtil.getInstance().fromJson(o, Gateway.class);
        } catch (Exception e) {
        }
        if(gateWay==null) return;

        if(gateWay.getGwLanIp()==null||!isIpStr(gateWay.getGwLanIp())) return;
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();

        KJLoger.debug("CommonUtils[updateGwLanIp]: GwSn:" + gwInfo.getGateWaySn()
                + "GwName:" + gwInfo.getGateWayName()
                + " gwversion:" + gwInfo.getGateWayVer());
        List<GWInfoEntity> gwInfolist = kgdbAdapter.findByWhere(GWInfoEntity.class, "gateWaySn = '" + escapeSql(gwInfo.getGateWaySn()) + "'");
        if (gwInfolist == null || gwInfolist.size() == 0) {
            return;
        } else {
            // The first matching row gets the new address, and the update is then applied by
            // serial, so every row with that serial receives its values.
            GWInfoEntity myGwinEntity = gwInfolist.get(0);
            myGwinEntity.setIpAddress(gateWay.getGwLanIp());
            kgdbAdapter.update(myGwinEntity, "gateWaySn = '" + escapeSql(gwInfo.getGateWaySn()) + "'");
        }
    }

    /**
     * Every row with this serial gets the current time, so a duplicated serial is refreshed on
     * each row.
     */
    public static void updateGwInfoTime(String gwSn) {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<GWInfoEntity> gwInfolist = kgdbAdapter.findByWhere(GWInfoEntity.class, "gateWaySn = '" + escapeSql(gwSn) + "'");
        if (gwInfolist != null && gwInfolist.size() != 0) {
            for (GWInfoEntity gw:gwInfolist) {
                gw.setLoginTime(System.currentTimeMillis());
                kgdbAdapter.update(gw);
            }
        }
    }

    /**
     * Returns "" when no row matches or the lookup throws. A stored row with a null ipAddress
     * passes its null through.
     */
    public static String getGwIpBySn(String sn) {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<GWInfoEntity> gwInfolist;
        try {
            gwInfolist = kgdbAdapter.findByWhere(GWInfoEntity.class, "gateWaySn = '" + escapeSql(sn) + "'");
            if (gwInfolist == null || gwInfolist.size() == 0) {
                return "";
            } else {
                return gwInfolist.get(0).getIpAddress();
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Passes an empty where clause to deleteByWhere for the gateway table. clearUserAndGwAll below
     * does the same for gateways and then users.
     */
    public static void delGwAll() {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();

        kgdbAdapter.deleteByWhere(GWInfoEntity.class, "");
    }

    public static void clearUserAndGwAll() {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        kgdbAdapter.deleteByWhere(GWInfoEntity.class, "");
        kgdbAdapter.deleteByWhere(UserEntity.class, "");
    }

    /**
     * Unlike getGwIpBySn, this insists on exactly one row, so duplicate serials yield null rather
     * than the first match.
     */
    public static GWInfoEntity getGwInfo(String gwSn) {
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<GWInfoEntity> localInfo = kgdbAdapter.findByWhere(GWInfoEntity.class, "gateWaySn = '" + escapeSql(gwSn) + "'");
        if (localInfo != null && localInfo.size() == 1)  //gwSn应该是唯一
        {
            return localInfo.get(0);
        }

        return null;
    }

    /**
     * @param gwSn   网关sn
     * @param gwVer  网关版本
     * @return 已保存的网关能力, 没有则为null
     */
    public static CapabilityRouterEntity getGwCapability(String gwSn,String gwVer) {
        // Capabilities are stored per serial and firmware version, so after a gateway upgrade this
        // returns null until the new version's capabilities are saved.
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<CapabilityRouterEntity> capList = kgdbAdapter.findByWhere(CapabilityRouterEntity.class, "gwVersion = '" + escapeSql(gwVer)  + "' and gwSn = '"+escapeSql(gwSn)+"'");
        if (capList == null || capList.size() <= 0) {
            return null;
        }
        return capList.get(0);
    }

    public static boolean saveGwCapability(CapabilityRouterEntity gwCap) {
        // Both key fields must be non-null and non-empty, otherwise nothing is written. Callers
        // distinguish this case from a completed write by the false result.
        if(gwCap.getGwSn()==null||gwCap.getGwSn().equals("")||gwCap.getGwVersion()==null||gwCap.getGwVersion().equals("")) {
            KJLoger.debug("CommonUtils[saveGwCapability]: gwCap.gwVersion is null or gwCap.gwSn is null");
            return false;
        }
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<CapabilityRouterEntity> capList = kgdbAdapter.findByWhere(CapabilityRouterEntity.class, "gwVersion = '" + escapeSql(gwCap.getGwVersion())  + "' and gwSn = '"+escapeSql(gwCap.getGwSn())+"'");
        if (capList == null || capList.size() == 0) {
            kgdbAdapter.save(gwCap);
        } else {
            kgdbAdapter.update(gwCap,"gwVersion = '" + escapeSql(gwCap.getGwVersion())  + "' and gwSn = '"+escapeSql(gwCap.getGwSn())+"'");
        }

        return true;
    }

    /**
     * Reads two sibling keys. The "capability" object is converted by Gson and replaces the
     * default entity, and "supportAndroidVer" is applied after the loop so that it survives
     * regardless of key order. If parsing fails, the caught exception leaves whatever was built so
     * far, still with the version set.
     */
    public static CapabilityRouterEntity jsonToGwCapability(String jsonString) {
        if(jsonString==null||jsonString.equals("")) return null;
        CapabilityRouterEntity gwCap = new CapabilityRouterEntity();
        String verString = "";
        try {
            JsonParser jp = new JsonParser();
            JsonObject jo = jp.parse(jsonString).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
            for (Iterator<Map.Entry<String, JsonElement>> it = set.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, JsonElement> en = it
                        .next();
                if ("supportAndroidVer".equals(en.getKey()) && en.getValue() != null) {
                    verString = en.getValue().getAsString();
                }
                if ("capability".equals(en.getKey()) && en.getValue() != null) {
                    gwCap = (CapabilityRouterEntity) GsonUtil.getInstance().fromJson(en.getValue(),new TypeToken<CapabilityRouterEntity>() {
                    }.getType());
                }

            }

        } catch (Exception e) {
            KJLoger.debug("--supportAndroidVer exception:" + e);
            e.printStackTrace();
        }

        gwCap.setSupportAndroidVer(verString);
        return gwCap;
    }

    /**
     * Picks the gateway row with the largest login time above 0. Rows never stamped by
     * updateGwInfo or updateGwInfoTime keep a zero time and are never picked, and null is returned
     * if none qualify.
     */
    public static GWInfoEntity getLastLoginGwInfo() {
        long lastLoginTime = 0;
        GWInfoEntity gwInfo = null;
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        if (kgdbAdapter == null) {
            KJLoger.debug("CommonUtil[GWInfoEntity]kgdbAdapter is null");
            return null;
        }
        List<GWInfoEntity> gwInfoList = kgdbAdapter.findAll(GWInfoEntity.class);
        if (gwInfoList == null || gwInfoList.size() <= 0) {
            return null;
        }
        for (GWInfoEntity gw : gwInfoList) {
            KJLoger.debug("[gwinfo]----gwname=" + gw.getGateWayName() + "---gwsn=" + gw.getGateWaySn()
                    + "----time=" + gw.getLoginTime()
                    + "---gwip=" + gw.getIpAddress());

            long loginTime = gw.getLoginTime();
            if (lastLoginTime < loginTime) {
                lastLoginTime = loginTime;
                gwInfo = gw;
            }
        }

        return gwInfo;
    }

    /**
     * Each character is drawn independently from 26 lowercase letters and 10 digits. A length of 0
     * or less yields "".
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Reads the platform's "status_bar_height" dimension in pixels. The result is 0 when the
     * identifier is not found.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = AppContext.applicationContext.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = AppContext.applicationContext.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Linear search for the constant whose getRetCode equals the given value. Null and unmatched
     * codes both give RET_FAILED.
     */
    public static RetCodeEnum switchInteger(Integer integer) {
        if (integer != null) {
            for (RetCodeEnum ret : RetCodeEnum.values()) {
                if (ret.getRetCode() == integer)
                    return ret;
            }
            return RetCodeEnum.RET_FAILED;
        } else {
            return RetCodeEnum.RET_FAILED;
        }
    }

    /**
     * Checks run in order and only the first failure is reported through a toast. For example,
     * "abc" triggers the too-short message and never reaches the Chinese check. Only a password
     * that passes every check returns true.
     */
    public static boolean validUserPwd(Context context, String userPwd) {
        boolean result = false;

        if (isBlank(userPwd)) {
            //密码为空
            ViewInject.toast(context.getString(R.string.msg_cmd_pw_empry));
        } else if (userPwd.length() > USERPWD_MAX_LENGTH) {
            //字符串超过长度
            ViewInject.toast(context.getString(R.string.msg_pwd_length_over));
        } else if (userPwd.length() < USERPWD_MIN_LENGTH) {
            //字符串小于最小长度
            ViewInject.toast(context.getString(R.string.msg_pwd_length_less));
        } else if (isContainChinese(userPwd)) {
            //含有中文
            ViewInject.toast(context.getString(R.string.msg_pwd_contain_chinese));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * @Title: spliteString
     */
    public static String spliteString(String srcStr, String pattern, String indexOrLast, String frontOrBack) {
        // Splits at the first or last occurrence: any indexOrLast other than "index" means last,
        // and any frontOrBack other than "front" means back. For example, ("a.b.c", ".", "last",
        // "back") finds index 3 and returns "c", and with "front" returns "a.b". When the pattern
        // is absent, the result is "".
        String result = "";
        int loc = -1;

        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern);
        } else {
            loc = srcStr.lastIndexOf(pattern);
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1) {
                result = srcStr.substring(0, loc);
            }
        } else {
            if (loc != -1) {
                result = srcStr.substring(loc + 1, srcStr.length());
            }
        }
        return result;
    }

    /**
     * @Title: getDateTime
     */
    public static int[] getDateTime(String datetime) {
        // Expects "y-M-d H:m" with a single space, for example "1-2-3 4:05", which becomes [1, 2,
        // 3, 4, 5]. Any seconds part after the minutes is ignored. A missing space, '-' or ':'
        // piece throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        int[] dates = new int[5];

        String[] times = datetime.split(" ");
        final String yearStr = times[0].split("-")[0];
        final String monthStr = times[0].split("-")[1];
        final String dayStr = times[0].split("-")[2];
        final String hourStr = times[1].split(":")[0];
        final String minuteStr = times[1].split(":")[1];

        int year = Integer.valueOf(yearStr.trim()).intValue();
        int month = Integer.valueOf(monthStr.trim()).intValue();
        int day = Integer.valueOf(dayStr.trim()).intValue();
        int hour = Integer.valueOf(hourStr.trim()).intValue();
        int minute = Integer.valueOf(minuteStr.trim()).intValue();

        dates[0] = year;
        dates[1] = month;
        dates[2] = day;
        dates[3] = hour;
        dates[4] = minute;

        return dates;
    }

    public static boolean getBoolPrefer(String str) {
        // Reads from the private "homePrefer" file, and absent keys read as false.
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("homePrefer", Context.MODE_PRIVATE);
        return pref.getBoolean(str, false);
    }

    public static boolean getBoolAlarm(String str) {
        // Alarm flags live in their own "alarmsetting" file, and unlike getBoolPrefer an absent
        // key reads as true.
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("alarmsetting", Context.MODE_PRIVATE);
        return pref.getBoolean(str, true); //默认启用
    }

    /**
     * @Title: isBackground
     */
    public static boolean isBackground(Context context) {
        // Compares the package of the top activity in the most recent task with this app's
        // package. The app counts as background whenever they differ.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return false;
        }
        return true;
    }

    public static boolean checkNetworkState(Context context) {
        // Returns true if any network the manager lists reports CONNECTED. A missing manager or an
        // empty list gives false.
        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        return isConnected;
    }

    /**
     * Whole hours since AppContext.newVerTimeTemp decide the result, because integer division
     * truncates: 59 minutes gives 0 and false, 61 minutes gives 1 and true. A true result also
     * resets the stored time, so the next true comes only after another full hour.
     */
    public static boolean OverOneHour() {
        boolean isOver = false;
        long time = AppContext.newVerTimeTemp;
        long curtime = System.currentTimeMillis();
        int hours = (int) ((curtime - time) / TIME_CHANGE);
        if (hours > 0) {
            isOver = true;
            AppContext.newVerTimeTemp = curtime; //记录下现在的时间
        }
        return isOver;
    }

    /**
     * Splits on ASCII ';' and appends a full-width semicolon and a newline after every piece,
     * including the last. Both "a;b" and "a;b;" become "a；\nb；\n", since split drops trailing
     * empty pieces.
     */
    public static String autoNewLine(String input) {
        String newStr = "";
        if (input == null || "".equals(input)) return newStr;
        String getStr[] = input.split(";");
        for (int i = 0; i < getStr.length; i++) {
            newStr += (getStr[i] + "；\n");
        }
        return newStr;
    }

    public static String getAPPVersionCodeFromAPP(Context ctx) {
        String currentVersion = "";
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES; only the version fields are read from the
            // result.
            info = manager.getPackageInfo(ctx.getPackageName(), 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            String appVersionName = info.versionName;
            // Keeps versionName from its first 'V', so "Home V1.0.2" gives "V1.0.2". The name must
            // contain a 'V', because indexOf would otherwise return -1 and substring would throw.
            currentVersion = appVersionName.substring(appVersionName.indexOf("V"));

        }
        return currentVersion;
    }

    /**
     * Returns the integer versionCode, or 0 if the package lookup fails.
     */
    public static int getAPPVersionCode(Context ctx) {
        int version = 0;
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            version = info.versionCode;

        }
        return version;
    }

    /**
     * @Title: isFastClick
     */
    public static synchronized boolean isFastClick() {
        // A click within 500 ms of the last accepted click is reported as fast and does not move
        // the timestamp. With clicks at 0, 300 and 600 ms, the one at 300 is fast and the one at
        // 600 is accepted and becomes the new reference.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * getGwType gives the broad family and getGwTypeForCheck the exact model, so within the B1
     * family R2+ and R2+Pro get their own pictures. For example, "R2+V100R001" maps to MAGIC_B1
     * and MAGIC_R2P and returns magic_r2p_def. An empty version classifies by serial, and the
     * exact model is then MAGIC_NULL, so a B1-family serial gets magic_b1_def.
     */
    public static int getProductPicRid(String version, String sn) {
        MagicDeviceEnum pro = getGwType(version,sn);
        MagicDeviceEnum proInner = getGwTypeForCheck(version);
        if (pro == MagicDeviceEnum.MAGIC_B1) {
            if(proInner==MagicDeviceEnum.MAGIC_R2P) {
                return AppContext.applicationContext.getResources().getIdentifier("magic_r2p_def", "drawable", AppContext.applicationContext.getPackageName());
            } else if(proInner==MagicDeviceEnum.MAGIC_R2PP) {
                return AppContext.applicationContext.getResources().getIdentifier("magic_r2pp_def", "drawable", AppContext.applicationContext.getPackageName());
            } else {
                return AppContext.applicationContext.getResources().getIdentifier("magic_b1_def", "drawable", AppContext.applicationContext.getPackageName());
            }
        } else if (pro == MagicDeviceEnum.MAGIC_O2) {
            return AppContext.applicationContext.getResources().getIdentifier("magic_f1_def", "drawable", AppContext.applicationContext.getPackageName());
        } else {
            return AppContext.applicationContext.getResources().getIdentifier("router_def", "drawable", AppContext.applicationContext.getPackageName());
        }
    }

    /**
     * Uses the same family and model choice as getProductPicRid, returning a name key instead of a
     * drawable id.
     */
    public static String getProductName(String version, String sn) {
        MagicDeviceEnum pro = getGwType(version,sn);
        MagicDeviceEnum proInner = getGwTypeForCheck(version);
        if (pro == MagicDeviceEnum.MAGIC_B1) {
            if(proInner==MagicDeviceEnum.MAGIC_R2P) {
                return "magic_r2plus";
            } else if(proInner==MagicDeviceEnum.MAGIC_R2PP) {
                return "magic_r2pluspro";
            } else {
                return "magic_b1";
            }
        } else if (pro == MagicDeviceEnum.MAGIC_O2) {
            return "magic_f1";
        } else {
            return "router";
        }
    }

    /**
     * 仅适用检查版本号使用，版本有具体对应
     *
     * @param productVersion: B1V200R003     MC1A0V200R003
     */
    public static MagicDeviceEnum getGwTypeForCheck(String productVersion) {
        // Takes the text before the first 'V' and needs an exact match, so "B1V200R003" gives
        // MAGIC_B1, "F2..." gives MAGIC_O3, and a version starting with 'V' gives NOT_SUPPORT. A
        // string of only "V" splits into an empty array; the caught exception leaves ver empty,
        // which also ends in NOT_SUPPORT.
        if (productVersion == null || productVersion.equals(""))
            return MagicDeviceEnum.MAGIC_NULL;

        String ver = "";

        try {
            ver = productVersion.split("V")[0];
            if (ver == null) {
                KJLoger.debug("[getGwTypeForCheck]error: productVersion =" + productVersion);
                return MagicDeviceEnum.NOT_SUPPORT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!"".equals(ver)) {
            if ("MC1A0".equals(ver)) {
                return MagicDeviceEnum.MAGIC_MC1A0;
            } else if ("B1".equals(ver)) {
                return MagicDeviceEnum.MAGIC_B1;
            } else if ("F1".equals(ver)) {
                return MagicDeviceEnum.MAGIC_O2;
            } else if ("B1ST".equals(ver)) {
                return MagicDeviceEnum.MAGIC_B1ST;
            } else if ("B1+".equals(ver)) {
                return MagicDeviceEnum.MAGIC_B1P;
            } else if ("R2".equals(ver)) {
                return MagicDeviceEnum.MAGIC_R2;
            } else if ("R2+".equals(ver)) {
                return MagicDeviceEnum.MAGIC_R2P;
            } else if ("R2+Pro".equals(ver)) {
                return MagicDeviceEnum.MAGIC_R2PP;
            } else if ("R3".equals(ver)) {
                return MagicDeviceEnum.MAGIC_R3;
            } else if ("R3+".equals(ver)) {
                return MagicDeviceEnum.MAGIC_R3P;
            } else if ("F2".equals(ver)) {
                return MagicDeviceEnum.MAGIC_O3;
            }

        }

        return MagicDeviceEnum.NOT_SUPPORT;
    }

    /**
     * 版本为空时按sn判断类型
     *
     * @param productVersion: B1V200R003     MC1A0V200R003
     */
    public static MagicDeviceEnum getGwType(String productVersion, String sn) {
        // Coarser than getGwTypeForCheck: any prefix starting with "MC" is MAGIC_MC1A0, all B1 and
        // R2/R3 variants collapse to MAGIC_B1, and F1/F2 map to MAGIC_O2. Null or empty versions
        // are classified from the serial number instead.
        if (productVersion == null || productVersion.equals(""))
            return getProductType(sn);

        String ver = "";

        try {
            ver = productVersion.split("V")[0];
            if (ver == null) {
                KJLoger.debug("[getGwType]error:productVersion =" + productVersion);
                return MagicDeviceEnum.NOT_SUPPORT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!"".equals(ver)) {
            if ("MC1A0".equals(ver) || ver.startsWith("MC")) {
                return MagicDeviceEnum.MAGIC_MC1A0;
            } else if ("B1".equals(ver) ||"B1ST".equals(ver) || "B1+".equals(ver)
                    || "R2".equals(ver) ||"R3".equals(ver) || "R3+".equals(ver) || "R2+".equals(ver) || "R2+Pro".equals(ver) ) {
                return MagicDeviceEnum.MAGIC_B1;
            } else if ("F1".equals(ver)|| "F2".equals(ver)) {
                return MagicDeviceEnum.MAGIC_O2;
            }
        }
        return MagicDeviceEnum.NOT_SUPPORT;
    }

    /**
     * Serials of 10 characters or fewer are rejected. Otherwise the 8 characters at indexes 2 to 9
     * are compared with the rule tables in AbsSmartHomeHttp: two entries for MC1A0, five for B1
     * and one for O2.
     */
    private static MagicDeviceEnum getProductType(String productSn) {

        if (productSn == null || "".equals(productSn) || productSn.length() <= 10) {
            return MagicDeviceEnum.NOT_SUPPORT;
        }

        if (AbsSmartHomeHttp.gwRule[0].equals(productSn.substring(2, 10)) || AbsSmartHomeHttp.gwRule[1].equals(productSn.substring(2, 10))) {
            return MagicDeviceEnum.MAGIC_MC1A0;
        } else if (AbsSmartHomeHttp.magicB1Rule[0].equals(productSn.substring(2, 10))
                || AbsSmartHomeHttp.magicB1Rule[1].equals(productSn.substring(2, 10))
                || AbsSmartHomeHttp.magicB1Rule[2].equals(productSn.substring(2, 10))
                || AbsSmartHomeHttp.magicB1Rule[3].equals(productSn.substring(2, 10))
                || AbsSmartHomeHttp.magicB1Rule[4].equals(productSn.substring(2, 10))) {
            return MagicDeviceEnum.MAGIC_B1;
        } else if (AbsSmartHomeHttp.magicO2Rule.equals(productSn.substring(2, 10))) {
            return MagicDeviceEnum.MAGIC_O2;
        } else {
            return MagicDeviceEnum.NOT_SUPPORT;
        }
    }

    /**
     * Gson alone cannot write the polymorphic Device lists, so non-empty device and linkage info
     * are detached first and the rest of the scene is serialized. The final '}' is then cut off,
     * and hand-built sections using per-type device serialization are appended. For example,
     * {"sceneId":1} becomes {"sceneId":1,"deviceInfo":{"deviceNum":2,"deviceList":[...]}}. Both
     * parts are reattached to the caller's entity afterwards, and empty lists are left for plain
     * Gson.
     */
    public static String sceneToJson(SceneEntity se) {
        SceneDevsDetailEntity dInfo = null;
        SceneLinkageEngineEntity dlink = null;
        if (se.getDeviceInfo() != null && se.getDeviceInfo().getDeviceList() != null && se.getDeviceInfo().getDeviceList().size() > 0) {
            dInfo = se.getDeviceInfo();
            se.setDeviceInfo(null);  //先去掉
        }
        if (se.getLinkageInfo() != null && se.getLinkageInfo().getDeviceList() != null && se.getLinkageInfo().getDeviceList().size() > 0) {
            dlink = se.getLinkageInfo();
            se.setLinkageInfo(null);  //先去掉
        }


        StringBuilder jsonb = new StringBuilder();
        jsonb.append(GsonUtil.getInstance().toJson(se));
        if (dInfo != null) {
            StringBuilder sb = new StringBuilder();
            //"deviceInfo":{"deviceList":[],"deviceNum":0}
            sb.append(",\"deviceInfo\":{\"deviceNum\":" + dInfo.getDeviceNum());
            sb.append(",\"deviceList\":");
            sb.append(GsonUtil.devicesListToJson(dInfo.getDeviceList()));
            sb.append("}}");
            // Each appended section ends with "}}", so the closing brace removed here is restored.
            // When both sections are present, the second deletion removes the brace the first one
            // added.
            jsonb.deleteCharAt(jsonb.length() - 1);
            jsonb.append(sb);
            se.setDeviceInfo(dInfo);
        }
        if (dlink != null) {
            StringBuilder sb = new StringBuilder();
            //"linkageInfo":{"deviceList":[],"deviceNum":0}
            sb.append(",\"linkageInfo\":{\"deviceNum\":" + dlink.getDeviceNum());
            sb.append(",\"deviceList\":[");
            boolean isFirst = true;
            for (Device dev : dlink.getDeviceList()) {
                if (isFirst) isFirst = false;
                else sb.append(",");
                // Each linkage device is serialized with the TypeToken for its element type, so
                // subclass fields are written.
                String str = GsonUtil.getInstance().toJson(dev, DeviceUtils.getTypeToken(dev.getEleType()));
                sb.append(str);
            }
            sb.append("]}}");
            jsonb.deleteCharAt(jsonb.length() - 1);
            jsonb.append(sb);
            se.setLinkageInfo(dlink);
        }

        return jsonb.toString();
    }

    public static boolean isSpecIp(String ip) {
        if (ip.split("\\.")[0].equals("127")) {
            return true;
        }
        if (Integer.valueOf(ip.split("\\.")[0]) >= 224) {
            return true;
        }
        if (ip.substring(0, 7).contains("169.254")) {
            return true;
        }
        return false;
    }

    public static boolean isUpdateVersion(Context context, String versionName) {
        boolean result = false;
        if(context==null) return result;

        if(versionName==null||versionName.length()<2) return result;
        String newversion = versionName.substring(1);
        String curVersion = context.getString(R.string.inner_version_name);
        String[] verSub = newversion.split("\\.");
        String[] curVerSub = curVersion.split("\\.");
        if(verSub.length==0||curVerSub.length==0) return result;
        for(int i=0;i<verSub.length;i++){
            if(i<curVerSub.length) {
                if (Integer.parseInt(verSub[i]) > Integer.parseInt(curVerSub[i])) {
                    result = true;
                    KJLoger.debug("获取的版本比当前版本新");
                    break;
                } else if(Integer.parseInt(verSub[i]) < Integer.parseInt(curVerSub[i])) {
                    result = false;
                    break;
                } else {
                    continue;
                }
            } else {
                result = true;
                KJLoger.debug("获取的版本比当前版本新");
                break;
            }
        }

        return result;
    }

    /**
     * Unlike getProductType, this accepts a serial of exactly 10 characters. It compares the same
     * 8-character slice against both gwRule entries, the first three magicB1Rule entries and
     * magicO2Rule.
     */
    public static boolean isGwCanBind(String sn) {
        if(sn==null||sn.length()<10) return false;
        return AbsSmartHomeHttp.gwRule[0].equals(sn.substring(2, 10)) || AbsSmartHomeHttp.gwRule[1].equals(sn.substring(2, 10)) || AbsSmartHomeHttp.magicB1Rule[0].equals(sn.substring(2, 10))|| AbsSmartHomeHttp.magicB1Rule[1].equals(sn.substring(2, 10))|| AbsSmartHomeHttp.magicB1Rule[2].equals(sn.substring(2, 10)) ||AbsSmartHomeHttp.magicO2Rule.equals(sn.substring(2, 10)) ;
    }

    public static String getNetSegment(Context ctx) {
        String locGateway = MobilePhoneInfoUtils.getGateWay(ctx);
        if (locGateway == null
                || "0.0.0.0".equals(locGateway) || !locGateway.contains(".") || "127".equals(locGateway.split("\\.")[0])) {
            return "";
        }
        return locGateway.substring(0, locGateway.lastIndexOf(".") + 1);
    }

    /**
     * num is the total digit budget. For example, num 4 and rate 12.345 leave 2 digits after the
     * integer part, so the output uses "%.1f" and gives "12.3". With num 3 and rate 12.5 only 1
     * digit is left, so the integer part "12" is returned. With num 1 the integer part does not
     * fit and the result is "".
     */
    public static String fmtStr(int num, Float rate) {
        if (rate == null) return "";
        String rateStr = rate.toString();
        if (rateStr == null || rateStr.length() <= 0 || !rateStr.contains(".")) return "";

        if (rateStr.substring(0, rateStr.indexOf(".")).length() > num) return "";


        int pointAf = num - rateStr.substring(0, rateStr.indexOf(".")).length(); //小数点后位数
        if (pointAf <= 1) {
            return rateStr.substring(0, rateStr.indexOf("."));
        }
        return String.format("%." + (pointAf - 1) + "f", rate);

    }

    /**
     * Reads three digits after the 'R' or 'A' that follows the three digits after the first 'V'.
     * "B1V200R003" splits into "200R003", finds 'R' at index 3 and returns 3. Shorter or
     * differently shaped strings give 0.
     */
    public static int getGatewayVersion(String gwVersion) {
        if (gwVersion == null || gwVersion.equals("")) return 0;

        String[] ver = gwVersion.split("V");
        if (ver.length < 2) return 0;
        if (ver[1].length() < 7) return 0;
        int version = 0;
        try {
            if (ver[1].charAt(3) == 'R' || ver[1].charAt(3) == 'A') {
                String temp = ver[1].substring(4, 7);
                version = Integer.valueOf(temp);
            }
        } catch (Exception e) {
            KJLoger.debug("gwVersion is error, " + gwVersion);
            e.printStackTrace();


        }

        return version;
    }

    // 转义where条件中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so that a value ends inside its quoted SQL literal: "a'b"
        // becomes "a''b". Null stays null.
        return value == null ? null : value.replace("'", "''");
    }
}
