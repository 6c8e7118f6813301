/*
 * Reports the device's default language and region and its maker from the Locale and Build values.
 * The language checks test the language code with endsWith or startsWith. The Chinese checks also
 * need a non-empty country: cn for one, tw or hk for the other, compared in lower case. The phone
 * checks match the maker by substring or the model by prefix, ignoring case.
 */
package com.zentalia.amazonmusic_library.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 用于判断一些特殊的手机的工具类
 */
public class UserPhoneInfo {

    /**
     * Read once when the class loads, from the Build fields of the running device.
     */
    public static final String PhoneName = Build.MANUFACTURER;
    public static final String PhoneModel = Build.MODEL;


    /**
     * zh with country CN gives true. zh with an empty or other country gives false, as does any
     * other language.
     */
    public static boolean isLanguageZH() {
        boolean isLanguageZH = false;
        if (Locale.getDefault().getLanguage().endsWith("zh")) {
            String country = Locale.getDefault().getCountry().toLowerCase();
            if (TextUtils.isEmpty(country))
                return isLanguageZH;
            if (country.equals("cn"))
                isLanguageZH = true;
            else
                isLanguageZH = false;
        }
        return isLanguageZH;
    }

    /**
     * zh with country TW or HK gives true. zh with an empty country, or any other language, gives
     * false.
     */
    public static boolean isLanguageTW_HK() {
        boolean isLanguageTW_HK = false;
        if (Locale.getDefault().getLanguage().endsWith("zh")) {
            String country = Locale.getDefault().getCountry().toLowerCase();
            if (TextUtils.isEmpty(country))
                return isLanguageTW_HK;
            if (country.equals("tw") || country.equals("hk"))
                isLanguageTW_HK = true;
            else
                isLanguageTW_HK = false;
        }
        return isLanguageTW_HK;
    }

    public static boolean isLanguageDe() {
        boolean isLanguageDe = false;
        if (Locale.getDefault().getLanguage().endsWith("de")) {
            isLanguageDe = true;
        }
        return isLanguageDe;
    }

    public static boolean isLanguageJapan() {
        boolean isLanguageDe = false;
        if (Locale.getDefault().getLanguage().endsWith("ja")) {
            isLanguageDe = true;
        }
        return isLanguageDe;
    }

    public static boolean isLanguageKorea() {
        boolean isLanguageDe = false;
        if (Locale.getDefault().getLanguage().endsWith("ko")) {
            isLanguageDe = true;
        }
        return isLanguageDe;
    }

    public static boolean isLanguageItaly() {
        boolean isLanguageDe = false;
        if (Locale.getDefault().getLanguage().endsWith("it")) {
            isLanguageDe = true;
        }
        return isLanguageDe;
    }

    public static boolean isLanguagePortuguese() {
        boolean isLanguageDe = false;
        if (Locale.getDefault().getLanguage().endsWith("pt")) {
            isLanguageDe = true;
        }
        return isLanguageDe;
    }

    public static boolean isLanguageEnglish() {
        boolean isLanguageDe = false;
        if (Locale.getDefault().getLanguage().endsWith("en")) {
            isLanguageDe = true;
        }
        return isLanguageDe;
    }

    public static boolean isLanguageSpanish() {
        boolean isLanguageES = false;
        // The code is upper-cased first, so this matches a language code ending in es in any case.
        if (Locale.getDefault().getLanguage().toUpperCase().endsWith("ES")) {
            isLanguageES = true;
        }
        return isLanguageES;
    }


    /**
     * Unlike the checks above, this one and isLanguageNl match the start of the language code.
     */
    public static boolean isLanguageFr() {
        boolean flag = false;
        if (Locale.getDefault().getLanguage().startsWith("fr"))
            flag = true;
        return flag;
    }

    public static boolean isLanguageNl() {
        boolean flag = false;
        if (Locale.getDefault().getLanguage().startsWith("nl"))
            flag = true;
        return flag;
    }

    /**
     * True for a maker containing samsung, or for any maker whose model starts with GT, such as
     * GT-I9300.
     */
    public static boolean isSamsung() {
        return isDestPhone("samsung", "GT");
    }

    public static boolean isHuawei() {
        return isDestPhone("HUAWEI", "HUAWEI");
    }

    /**
     * Either condition is enough. Both sides are lower-cased, so HUAWEI also matches a maker
     * reported as huawei.
     */
    final static boolean isDestPhone(String phoneName, String phoneModel) {
        boolean isSamsung = PhoneName.toLowerCase().contains(phoneName.toLowerCase());
        if (isSamsung) {
            return true;
        } else {
            return PhoneModel.toLowerCase().startsWith(phoneModel.toLowerCase());
        }
    }

}
