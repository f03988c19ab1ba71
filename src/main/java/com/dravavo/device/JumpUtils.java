/*
 * Opens an ad's click target on the device and reports in a JumpStatus which route was taken. jump
 * first tries to launch an installed app by package name. It then sorts the URL by substring into
 * app-store links, web links or deep links and hands each to its opener; a deep link that fails
 * falls back to the browser. Every opener starts its activity with FLAG_ACTIVITY_NEW_TASK, so a
 * non-activity Context works, and turns failures into false instead of throwing.
 */
package com.dravavo.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dravavo.base.AppConfig;
import com.dravavo.util.JumpStatus;

import java.util.Iterator;
import java.util.List;

public class JumpUtils {

    /**
     * Never throws. A null context, a null url once the app launch is skipped or fails, or any
     * exception gives isSuccess false, with type left at the last route that was set.
     */
    public static JumpStatus jump(final Context context, final String url, final String packageName) {
        AlxLog.i("AlxUtil", "jumpInterface:url=" + url + ";;package=" + packageName);
        JumpStatus jumpStatus = new JumpStatus();
        jumpStatus.type = JumpStatus.TYPE_DEFAULT;
        try {

            if (context == null) {
                jumpStatus.isSuccess = false;
                return jumpStatus;
            }

            // The app launch is skipped for an empty package or one equal to
            // AppConfig.excludedPackageName. An installed package that fails to launch falls
            // through to the URL handling.
            if (!TextUtils.isEmpty(packageName) &&
                    !packageName.equals(AppConfig.excludedPackageName)) {
                if (isPackageInstalled(context, packageName)) {
                    if (launchApp(context, packageName)) {
                        jumpStatus.type = JumpStatus.TYPE_APP_INSTALLED_OPEN;
                        jumpStatus.isSuccess = true;
                        return jumpStatus;
                    }
                }
            }

            if (url == null) {
                jumpStatus.isSuccess = false;
                return jumpStatus;
            }

            // Matching runs on a lowercased copy, so case in scheme and host doesn't matter, but
            // the original url is what gets opened.
            String urlLow = url.toLowerCase();

            if (urlLow.contains("appmarket://details?") || urlLow.contains("market://com.huawei.appmarket.applink?") || urlLow.contains("hiapplink://com.huawei.appmarket?")) {
                jumpStatus.type = JumpStatus.TYPE_APP_MARKET;
                jumpStatus.isSuccess = openMarket(context, url, 1);
            } else if (urlLow.contains("http://www.samsungapps.com/appquery/appdetail.as?") || urlLow.contains("http://apps.samsung.com/appquery/appdetail.as?")) {
                jumpStatus.type = JumpStatus.TYPE_APP_MARKET;
                jumpStatus.isSuccess = openMarket(context, url, 2);
            } else if (urlLow.contains("https://play.google.com/store/apps/details?") || urlLow.contains("http://play.google.com/store/apps/details?")) {
                jumpStatus.type = JumpStatus.TYPE_APP_MARKET;
                jumpStatus.isSuccess = openMarket(context, url, 3);
            } else if (urlLow.contains("market://details?")) {
                jumpStatus.type = JumpStatus.TYPE_APP_MARKET;
                jumpStatus.isSuccess = openMarket(context, url, 0);
            } else {
                // An http(s) substring anywhere sends the url to the browser; anything else is
                // tried as a deep link first.
                if (urlLow.contains("https://") || urlLow.contains("http://")) {
                    jumpStatus.type = JumpStatus.TYPE_BROWSER;
                    jumpStatus.isSuccess = openBrowser(context, url);
                } else {
                    jumpStatus.type = JumpStatus.TYPE_DEEPLINK;
                    jumpStatus.isSuccess = openDeepLink(context, url);
                    // A deep link that fails to parse or resolves to no activity is retried as a
                    // plain view intent.
                    if (!jumpStatus.isSuccess) {
                        jumpStatus.type = JumpStatus.TYPE_BROWSER;
                        jumpStatus.isSuccess = openBrowser(context, url);
                    }
                }

            }

        } catch (Exception e) {
            jumpStatus.isSuccess = false;
            AlxLog.e("AlxUtil", "jumpInterface-error:" + e.getMessage());
        }
        return jumpStatus;
    }

    /**
     * Existence check only: getPackageInfo throws NameNotFoundException for an absent package, and
     * the signature data it returns is ignored.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    /**
     * Types 1, 2 and 3 pin one store package when it is installed. Any other type tries the
     * default store, then a store picked by Build.MANUFACTURER. If no package is pinned, the
     * system picks the handler. Returns true once startActivity returns and false if it throws.
     */
    private static boolean openMarket(Context context, String url, int type) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (type == 2) {
                if (isPackageInstalled(context, "com.sec.android.app.samsungapps")) {
                    intent.setPackage("com.sec.android.app.samsungapps");
                }
            } else if (type == 1) {
                if (isPackageInstalled(context, "com.huawei.appmarket")) {
                    intent.setPackage("com.huawei.appmarket");
                }
            } else if (type == 3) {
                if (isPackageInstalled(context, "com.android.vending")) {
                    intent.setPackage("com.android.vending");
                }
            } else {
                if (isPackageInstalled(context, "com.android.vending")) {
                    intent.setPackage("com.android.vending");
                } else {
                    // The maker name is compared without regard to case. Other makers, or devices
                    // missing that maker's store, get an unpinned intent.
                    String manufacturer = Build.MANUFACTURER;
                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        if (isPackageInstalled(context, "com.xiaomi.market")) {
                            intent.setPackage("com.xiaomi.market");
                        }
                    } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                        if (isPackageInstalled(context, "com.huawei.appmarket")) {
                            intent.setPackage("com.huawei.appmarket");
                        }
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        if (isPackageInstalled(context, "com.oppo.market")) {
                            intent.setPackage("com.oppo.market");
                        }
                    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        if (isPackageInstalled(context, "com.bbk.appstore")) {
                            intent.setPackage("com.bbk.appstore");
                        }
                    }
                }
            }

            // If the pinned store cannot handle this url, startActivity throws and the method
            // returns false.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Tries the package's launch intent first. Failing that, it queries the package's launcher
     * activities and starts the first one returned. Returns false when neither path starts an
     * activity.
     */
    public static boolean launchApp(Context context, String packageName) {

        if (launchByLaunchIntent(context, packageName)) {
            return true;
        }
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(packageName);
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(i, 0);
        boolean launched = false;

        if (appList != null && appList.size() > 0) {
            Iterator<ResolveInfo> it = appList.iterator();
            ResolveInfo resolveInfo = null;
            if (it != null) {
                resolveInfo = it.next();
            }
            if (resolveInfo != null) {
                String className = resolveInfo.activityInfo.name;
                Intent newIntent = new Intent(Intent.ACTION_MAIN);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                newIntent.setComponent(cn);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the intent reach an app that is installed but stopped, for example one
                // never run or force-stopped.
                newIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                try {
                    // Only this startActivity is guarded; an exception from queryIntentActivities
                    // propagates, and jump catches it.
                    context.startActivity(newIntent);
                    launched = true;
                } catch (Exception e) {

                }
            }
        }
        return launched;

    }

    /**
     * Returns false when the package has no launch intent or starting it throws.
     */
    private static boolean launchByLaunchIntent(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(pkgName);
            // 如果找到了用户可见的界面，那么直接打开即可
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                context.startActivity(launchIntent);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AlxLog.e("AlxUtil", "startBrowser-error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns true only if the parsed intent resolves to an activity and starting it succeeds.
     * Empty input, a parse error or no handler all give false.
     */
    public static boolean openDeepLink(Context context, String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        boolean opened = false;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm != null) {
                Intent deepLink = parseDeepLink(deeplink);
                // Checking resolveActivity first makes an unhandled link return false instead of
                // throwing, which lets jump fall back to the browser.
                if (deepLink.resolveActivity(pm) != null) {
                    deepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(deepLink);
                    opened = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlxLog.e("AlxUtil", "startDeepLink-error:" + e.getMessage());
        }
        return opened;
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing component and selector limit the parsed intent to
     * activities that accept browsable links, so the string cannot target a specific component.
     */
    private static Intent parseDeepLink(String deeplink) throws java.net.URISyntaxException {
        Intent deepLink = Intent.parseUri(deeplink, 0);
        deepLink.addCategory(Intent.CATEGORY_BROWSABLE);
        deepLink.setComponent(null);
        deepLink.setSelector(null);
        return deepLink;
    }

    /**
     * 用以测试deeplink能否跳转
     */
    public static String tryOpenDeepLink(Context context, String deeplink) {
        // Returns null on success, otherwise a reason or the exception message; the rest mirrors
        // openDeepLink.
        if (TextUtils.isEmpty(deeplink)) {
            return "deeplink is empty";
        }
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm != null) {
                Intent deepLink = parseDeepLink(deeplink);
                if (deepLink.resolveActivity(pm) != null) {
                    deepLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(deepLink);
                    return null;
                } else {
                    return "app not installed";
                }
            }
            // Reached only when getPackageManager returned null.
            return "package is empty";
        } catch (Exception e) {
            e.printStackTrace();
            AlxLog.e("AlxUtil", "startDeepLink-error:" + e.getMessage());
            return e.getMessage();
        }
    }
}
