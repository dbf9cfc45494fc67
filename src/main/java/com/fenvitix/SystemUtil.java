/*
 * Reports device and locale details straight from Build and Locale, and guesses the maker from
 * them. isVivo and isXiaomi first compare the lowercased Build.BRAND with a fixed name, then fall
 * back to a case-insensitive substring match of Build.MODEL against vivoBrands or miBrands, filled
 * once in the static block.
 */
package com.fenvitix;

import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

public class SystemUtil {

    /**
     * Model fragments matched by containment, so "Y75" also matches a model reported as "Y75s".
     */
    private static ArrayList<String> vivoBrands = new ArrayList<>();
    private static ArrayList<String> miBrands = new ArrayList<>();

    static {
        vivoBrands.add("vivo");
        vivoBrands.add("V1818CA");
        vivoBrands.add("Y81s");
        vivoBrands.add("Y97");
        vivoBrands.add("Y83A");
        vivoBrands.add("Y75");
        vivoBrands.add("V1813BT");

        //小米设备
        miBrands.add("MIX 2");
        miBrands.add("MIX 2S");
        miBrands.add("Redmi Note 5");
    }

    /*
        获取系统语言
     */
    public static String getSystemLanguage() {
        // Only the language code of the default locale, such as "en" for en_US, without the
        // country.
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList(){
        return Locale.getAvailableLocales();
    }

    /*
       获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /*
        获取手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /*
       获取手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /*
       判断是否是vivo 手机
     */
    public static Boolean isVivo() {
        String model = getSystemModel();
        String brand = getDeviceBrand();
        if (brand != null && !brand.isEmpty() && "vivo".equals(brand.toLowerCase())) {
            return true;
        }
        if (model == null || model.isEmpty()) {
            return false;
        }
        // Reached only when the brand differs, so a model "V1813BT" matches even if BRAND reports
        // another name.
        for (String brand_item: vivoBrands) {
            if (model.toLowerCase().contains(brand_item.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /*
      判断是否是小米手机
    */
    public static Boolean isXiaomi() {
        String model = getSystemModel();
        String brand = getDeviceBrand();
        if (brand != null && !brand.isEmpty() && "xiaomi".equals(brand.toLowerCase())) {
            return true;
        }
        if (model == null || model.isEmpty()) {
            return false;
        }
        for (String brand_item: miBrands) {
            if (model.toLowerCase().contains(brand_item.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
