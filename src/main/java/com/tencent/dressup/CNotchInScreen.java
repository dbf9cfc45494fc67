/*
 * Detects, once per process, whether the screen has a notch or cutout and how many pixels it
 * takes, and keeps the result in the static fields hasNotch and notch_height. On Android 9 and
 * later, initnotch reads the window's DisplayCutout through getNotchParams. On earlier versions it
 * dispatches on the lowercased Build.BRAND to brand-specific checks that use reflection, system
 * properties, system features or system resources. Errors in those checks are mostly caught and
 * yield false or 0. The result, formatted by GetNotchInfo, is reported through
 * DGMMainActivity.ReportIntlEvent, and the cutout path also sends it to Unity.
 */
package com.tencent.dressup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

public class CNotchInScreen {

    public static final int HEIGHT_ERROR = -1;
    public static final int PHONE_VIVO_NOTCH_MASK = 0x00000020;
    /**
     * Detection result shared by every method here; it stays false and 0 unless a check finds a
     * notch.
     */
    private static boolean hasNotch = false;
    private static int notch_height = 0;
    public static final String PHONE_HUAWEI1 = "huawei";
    public static final String PHONE_HUAWEI2 = "honor";
    public static final String PHONE_NOVA = "nova";
    public static final String PHONE_XIAOMI = "xiaomi";
    public static final String PHONE_SAMSUNG = "samsung";
    public static final String PHONE_VIVO = "vivo";
    public static final String PHONE_OPPO = "oppo";

    /**
     * Set before detection starts, so initnotch runs its checks at most once even when they throw
     * or find no insets.
     */
    private static boolean isinit = false;
    public static String GetNotchInfo()
    {
        // Joins the flag and the height with an underscore, for example "true_80" or "false_0".
        String info = "" + hasNotch + "_" + notch_height;
        return info;
    }

    public static void initnotch()
    {
        try {

            if (isinit)
                return;
            isinit = true;

            Activity MainActivity = UnityPlayer.currentActivity;

            String brand = Build.BRAND.toLowerCase();
            // DisplayCutout exists from Android 9, so from that version on the platform API
            // replaces the brand checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getNotchParams();
            } else  {
                // Brands are matched by exact equality with the lowercase PHONE_ constants; a
                // brand matching none of them leaves the defaults false and 0.
                if (isHuaweiPhone()) {
                    hasNotch = hasNotchInScreen(MainActivity);
                    if (hasNotch) {
                        notch_height = getNotchSize(MainActivity);
                    }
                    Log.e("TAG", "huawei hasNotch: " + hasNotch + " notch_height :" + notch_height);
                } else if (isXiaomi(brand)) {
                    hasNotch = hasNotchInMi();
                    if (hasNotch) {
                        notch_height = GetHeightInMi(MainActivity);
                    }
                    Log.e("TAG", "xiaomi hasNotch: " + hasNotch + " notch_height :" + notch_height);
                } else if (isVivo(brand)) {
                    hasNotch = isVivoFeatureSupport(PHONE_VIVO_NOTCH_MASK, MainActivity);
                    if (hasNotch) {
                        // For the isVivo and isOppo brands, the system status bar height is used
                        // as notch_height.
                        notch_height = getStatusBarHeight(MainActivity);
                    }
                } else if (isOppo(brand)) {
                    hasNotch = hasNotchInScreenOPPO(MainActivity);
                    if (hasNotch) {
                        notch_height = getStatusBarHeight(MainActivity);
                    }
                } else if (isSamsung(brand)) {
                    hasNotch = hasNotchSM(MainActivity);
                    if (hasNotch) {
                        // For the isSamsung brand, the value is the wider of the left and right
                        // safe insets, so it is 0 when those insets are 0.
                        notch_height = getNotchWidthSM();
                    }
                }
                Log.e("TAG", " brand : " + brand + "hasNotch: " + hasNotch + " notch_height :" + notch_height);
            }

            String notchinfo = GetNotchInfo();
            // Reported on every version, including after getNotchParams, so the event also records
            // "false_0" when no cutout was found.
            DGMMainActivity.ReportIntlEvent("NotchInfo", "info", notchinfo);
        }catch(Exception e)
        {
            // Any exception ends detection with whatever values were already set, and only the
            // exception message is reported.
            DGMMainActivity.ReportIntlEvent("NotchException", "msg", e.getMessage());
        }
    }

    public static boolean isHuaweiPhone() {
        String brand = Build.BRAND.toLowerCase();

        return isHuawei (brand);
    }
    private static boolean isHuawei(String brand) {
        if (brand.equals(PHONE_HUAWEI1) || brand.equals(PHONE_HUAWEI2) || brand.equals(PHONE_NOVA))
            return true;
        else
            return false;
    }

    private static boolean isXiaomi(String brand) {
        if (brand.equals(PHONE_XIAOMI))
            return true;
        else
            return false;
    }

    private static boolean isVivo(String brand) {
        if (brand.equals(PHONE_VIVO))
            return true;
        else
            return false;
    }

    private static boolean isOppo(String brand) {
        if (brand.equals(PHONE_OPPO))
            return true;
        else
            return false;
    }

    private static boolean isSamsung(String brand) {
        if (brand.equals(PHONE_SAMSUNG))
            return true;
        else
            return false;
    }



    private static boolean hasNotchInMi() {
        int result = 0;
        try {
            // Only a value of 1 counts as a notch; a missing property reads as the default 0, and
            // a read failure returns false.
            result = SystemProperties.getInt("ro.miui.notch", 0);
        } catch (Exception e) {
            Log.e("TAG", "hasNotchInMi Exception: " + e.getMessage());
            return false;
        }
        return result == 1;

    }

    private static int GetHeightInMi(Context context) {

        int result = 0;
        // getIdentifier returns 0 when the system has no such dimen, which leaves the height at 0.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("TAG", " GetHeightInMi  result ===:" + result);
        return result;
    }

    private static int getStatusBarHeight(Context context){
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
        if(resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("TAG", " appo getStatusBarHeight  result ===:" + statusBarHeight);
        return statusBarHeight;
    }

    private static boolean isVivoFeatureSupport(int featureId, Context context) {
        boolean isSupportFeature = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The looked-up method is invoked as a static call with the class object as receiver;
            // any reflection failure leaves the result false.
            isSupportFeature = (Boolean) method.invoke(ftFeature, featureId);
            Log.e("TAG", "isVivoFeatureSupport: " + isSupportFeature);
        } catch (Exception e) {
            Log.e("TAG", "isVivoFeatureSupport Exception: " + e.getMessage());
        }
        return isSupportFeature;
    }

    private static boolean hasNotchInScreenOPPO( Context context) {

        // A system feature flag checked through the package manager; if the feature is absent, the
        // answer is false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchSM(Context context) {
        // Below Android 8 the check is skipped and reports no notch.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            // A non-empty cutout spec string in the system resources is taken to mean a notch.
            return spec!=null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            Log.e("TAG", "getFeature Exception");
            return false;
        }
    }




    public static int getNotchWidthSM()
    {
        int notch_width = 0;
        try {
            View rootView = DGMMainActivity.Instance.getWindow().getDecorView();
            WindowInsets rootWindowInsets = rootView.getRootWindowInsets();
            if(rootWindowInsets == null) return 0;
            // getDisplayCutout and the inset getters are called by reflection; null insets, a null
            // cutout or any failure give 0.
            Method m = rootWindowInsets.getClass().getDeclaredMethod("getDisplayCutout");
            Object displayCutoutObject = m.invoke(rootWindowInsets);
            if(displayCutoutObject == null) return 0;
            Class<?> cls = displayCutoutObject.getClass();
            Method mSafeInsetLeft = cls.getDeclaredMethod("getSafeInsetLeft");
            Method mSafeInsetRight = cls.getDeclaredMethod("getSafeInsetRight");
            int safeInsetLeft = ((Integer) mSafeInsetLeft.invoke(displayCutoutObject)).intValue();
            int safeInsetRight = ((Integer) mSafeInsetRight.invoke(displayCutoutObject)).intValue();
            // For example, a left inset of 0 and a right inset of 110 give 110.
            notch_width = safeInsetLeft > safeInsetRight? safeInsetLeft  : safeInsetRight;
        }catch(Exception e){
            return 0;
        }

        return notch_width;
    }


    private static boolean hasNotchInScreen(Context context) {



        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class is loaded through the app's class loader; if it or the method is missing,
            // the error is logged and ret stays false.
            ret = (boolean)get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("TAG", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("TAG", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("TAG", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally also discards any throwable not caught above, so the method
            // ends with ret in every case.
            return ret;
        }
    }

    private static int getNotchSize(Context context) {

        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("TAG", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("TAG", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("TAG", "getNotchSize Exception");
        } finally {
            if(ret.length >= 2)
                return ret[1];
            return 0;
        }
    }

    //是否有刘海屏
    private static void getNotchParams() {

        View rootView = DGMMainActivity.Instance.getWindow().getDecorView();
        // Insets are null until the decor view is attached to a window; in that case nothing is
        // set, and because isinit is already true, detection is not retried.
        WindowInsets rootWindowInsets = rootView.getRootWindowInsets();
        if (rootWindowInsets == null) {
            Log.e("TAG", "rootWindowInsets为空");
            return;
        }
        Log.e("TAG", "getNotchParams2");
        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
        if (displayCutout != null) {
            Log.e("TAG", "getNotchParams3");
            List<Rect> rects = displayCutout.getBoundingRects();
            // A cutout object with no bounding rects is treated as no notch.
            if (rects == null || rects.size() == 0) {
                Log.e("TAG", "不是刘海");
            } else {
                Log.e("TAG", "getNotchParams4");
                hasNotch = true;
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                int width = Math.max(left, right);
                Log.e("TAG", "getNotchParams5");
                int top = displayCutout.getSafeInsetTop();
                int bottom = displayCutout.getSafeInsetBottom();
                int height = Math.max(top, bottom);
                Log.e("TAG", "getNotchParams6");
                //二者之间选最大值
                notch_height = Math.max(width, height);
                Log.e("TAG", "刘海屏数:" + rects.size());
                for (Rect rect : rects) {
                    Log.e("TAG", "刘海屏区域：" + rect);
                }
                Log.e("TAG", "getNotchParams7");
                // Unity gets the same "true_<height>" string that GetNotchInfo builds; nothing is
                // sent when no notch is found.
                UnityPlayer.UnitySendMessage("_ImmortalObjects", "setNotchParam", "" + hasNotch + "_" + notch_height);
                Log.e("TAG", "getNotchParams8");
                Log.e("TAG", "API获取宽度" + notch_height);
                Log.e("TAG", "displayCutout.getSafeInsetLeft()=" + displayCutout.getSafeInsetLeft());
                Log.e("TAG", "displayCutout.getSafeInsetRight()=" + displayCutout.getSafeInsetRight());
                Log.e("TAG", "displayCutout.getSafeInsetTop()=" + displayCutout.getSafeInsetTop());
                Log.e("TAG", "displayCutout.getSafeInsetBottom()=" + displayCutout.getSafeInsetBottom());
            }
        } else {
            Log.e("TAG", "getNotchParams9");
        }
    }
}
