/*
 * Shows an interstitial ad as a dialog-sized activity. The ad data arrives as the parcelable
 * intent extra "data", and the listener is looked up by the ad's id in a static map filled by
 * registerAdListener, so registration must happen before the activity starts. onCreate sizes the
 * window, loads the data, binds the views and fills the title, description, icon and main picture,
 * taking each image from a local file path or else from a URL through CacheManager. The picture's
 * container is scaled to fit the dialog, and it is rescaled on orientation changes. Close notifies
 * the listener and finishes, a tap on the ad opens the click URL, and the back key is ignored.
 */
package com.dravavo.view.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavo.R;
import com.dravavo.base.TaskExecutor;
import com.dravavo.http.CacheManager;
import com.dravavo.http.HttpCallback;
import com.dravavo.mode.interstitial.AlxInterstitialNewRealData;
import com.dravavo.report.ReportCodes;
import com.dravavo.report.ReportHelper;
import com.dravavo.util.ImageDecoder;
import com.dravavo.device.AlxLog;
import com.dravavo.device.InterstitialAdListener;
import com.dravavo.device.JumpUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插屏广告页面
 */
public class AlxInterstitialAdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AlxInterstitialAdActivity";
    private AlxInterstitialNewRealData adData;
    /**
     * Shared by every instance and keyed by ad id. Weak references keep this map from holding
     * listeners alive. Registering the same key again replaces the earlier entry, and onDestroy
     * removes the entry for the shown ad.
     */
    private static ConcurrentHashMap<String, WeakReference<InterstitialAdListener>> adListeners = new ConcurrentHashMap<>();
    /**
     * Resolved once in loadAdData; it stays null if nothing was registered or the referent was
     * already collected, so each callback checks it first.
     */
    private InterstitialAdListener adListener = null;

    /*视图*/
    ImageView closeButton;
    ImageView adImage;
    ImageView iconImage;
    TextView titleView;
    TextView descView;
    RelativeLayout imageLayout;
    /*弹窗宽度*/
    private int dialogWidth;
    /*屏幕高度*/
    private int screenHeight;
    /**
     * The bitmap's own size, recorded by showPic so that onConfigurationChanged can rescale the
     * container without reloading; both stay 0 until a picture is shown.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * 注册广告监听器
     *
     * @param key      唯一标识
     * @param listener 广告监听器
     */
    public static void registerAdListener(String key, InterstitialAdListener listener) {
        // An empty key or a null listener is ignored without any error.
        if (!TextUtils.isEmpty(key) && listener != null) {
            adListeners.put(key, new WeakReference<>(listener));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alx_activity_interstitial_ad);

        // Runs before showAd so that dialogWidth and screenHeight are known when computeImageSize
        // scales the picture.
        updateScreenSize();
        // Finishes when the intent or the data is missing, or when imageUrl is empty, even if a
        // local imagePath is present.
        if (!loadAdData()) {
            //参数错误
            finish();
            return;
        }

        bindViews();
        // An exception while filling the views is only logged, so the activity stays open with
        // whatever was already shown.
        try {
            showAd();
        } catch (Exception e) {
            AlxLog.debug(TAG, "show:" + e.getMessage());
        }
    }

    private boolean loadAdData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                AlxLog.debug(TAG, "intent is null");
                return false;
            }
            adData = intent.getParcelableExtra("data");
            if (adData == null) {
                return false;
            }
            if (!TextUtils.isEmpty(adData.id)) {
                WeakReference<InterstitialAdListener> weakReference = adListeners.get(adData.id);
                // The listener is taken only if the weak reference still points to a live object.
                if (weakReference != null && weakReference.get() != null) {
                    adListener = weakReference.get();
                }
            }
            return !TextUtils.isEmpty(adData.imageUrl);
        } catch (Exception e) {
            AlxLog.error(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        closeButton = findViewById(R.id.interstitial_close);
        adImage = findViewById(R.id.alx_ad_interstitial_pic);
        iconImage = findViewById(R.id.alx_icon);
        titleView = findViewById(R.id.alx_title);
        descView = findViewById(R.id.alx_desc);
        imageLayout = findViewById(R.id.alx_img_layout);

        // Both the close button and the whole ad layout route into onClick, which tells them apart
        // by view id.
        closeButton.setOnClickListener(this);
        //点击监听
        RelativeLayout layout = findViewById(R.id.alx_ad_layout);
        layout.setOnClickListener(this);
    }

    /**
     * 更新屏幕宽度
     */
    private void updateScreenSize() {
        try {
            // The dialog takes 90% of the screen width in portrait and 70% in landscape; for
            // example, a 1080 px portrait width gives a dialogWidth of 972.
            float sizeRatio = 0.9f;
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sizeRatio = 0.7f;
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            dialogWidth = (int) (screenWidth * sizeRatio);
            //重置宽度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = dialogWidth;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            // On failure the fields keep their previous values (0 on the first call), and
            // computeImageSize then returns null, so the image container keeps its layout size.
            AlxLog.error(TAG, e.getMessage());
        }
    }


    /**
     * 显示视图
     */
    private void showAd() {
        // The show callback fires before any image has loaded, so it does not depend on the images
        // succeeding.
        if (adListener != null) {
            //展示
            adListener.onInterstitialAdShow();
        }
        titleView.setText(adData.title);
        descView.setText(adData.desc);
        loadPicAd();
        // A local icon file takes precedence over the URL, and an icon that cannot be decoded is
        // hidden rather than left blank.
        if (!TextUtils.isEmpty(adData.iconPath)) {
            AlxLog.debug(TAG, "showAd:local-icon");
            Bitmap iconBitmap = ImageDecoder.decodeFile(adData.iconPath);
            if (iconBitmap != null) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setImageBitmap(iconBitmap);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        } else {
            AlxLog.debug(TAG, "showAd:url-icon");
            // Either callback hides the icon on an HTTP error or a null bitmap; iconImage is
            // checked because the callback arrives later.
            CacheManager.getInstance().loadImage(adData.iconUrl, iconImage, 0, 0, new HttpCallback() {
                @Override
                public void onHttpError(String url, int code, String msg) {
                    if (iconImage != null) {
                        iconImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onHttpSuccess(String url, Bitmap bitmap) {
                    if (iconImage == null) return;
                    if (bitmap != null) {
                        iconImage.setVisibility(View.VISIBLE);
                        iconImage.setImageBitmap(bitmap);
                    } else {
                        iconImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 显示大图
     */
    private void loadPicAd() {
        try {
            // The local file is preferred. On an HTTP error nothing is shown and imageWidth stays
            // 0, so a later configuration change calls loadPicAd again.
            if (!TextUtils.isEmpty(adData.imagePath)) {
                AlxLog.debug(TAG, "showAd:local-pic");
                Bitmap picBitmap = ImageDecoder.decodeFile(adData.imagePath);
                //显示
                showPic(picBitmap);
            } else {
                AlxLog.debug(TAG, "showAd:url-pic");
                CacheManager.getInstance().loadImage(adData.imageUrl, adImage, 0, 0, new HttpCallback() {
                    @Override
                    public void onHttpError(String url, int code, String msg) {
                        AlxLog.error(TAG, "onHttpError:" + msg);
                    }

                    @Override
                    public void onHttpSuccess(String url, Bitmap bitmap) {
                        showPic(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            AlxLog.error(TAG, e.getMessage());
        }
    }

    /**
     * 展示大图
     *
     * @param bitmap 图片
     */
    private void showPic(Bitmap bitmap) {
        // A null bitmap leaves the size fields untouched, which keeps the reload path in
        // onConfigurationChanged open.
        if (bitmap == null) {
            return;
        }
        try {
            //重置图片的宽度
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            resizeImage(imageWidth, imageHeight);
            //设置图片
            if (adImage != null) {
                adImage.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            AlxLog.error(TAG, e.getMessage());
        }
    }


    /** 打开点击链接 */
    public void openClickUrl() {
        // A null clickUrl does nothing and reports nothing. The click event is counted only after
        // JumpUtils.jump returns, so an exception thrown there skips the report.
        String url = adData.clickUrl;
        if (url == null) return;
        AlxLog.info(TAG, "Click Url: " + url);
        JumpUtils.jump(this, url, adData.deeplink);
        //统计日志
        ReportHelper.countEvent(ReportCodes.reportCode30006);
    }


    /**
     * 重置控件宽高
     *
     * @param ow 图片宽
     * @param oh 图片高
     */
    private void resizeImage(int ow, int oh) {
        try {
            // A null result means the sizes are unknown or too small, and the container is left as
            // it is.
            int[] wh = computeImageSize(ow, oh);
            if (wh == null || wh.length != 2) {
                return;
            }
            int resizeWidth = wh[0];
            int resizeHeight = wh[1];
            AlxLog.debug(TAG, "width=" + resizeWidth + ";height=" + resizeHeight);
            // The cast requires imageLayout's parent to be a RelativeLayout; any other parent
            // throws here, and the exception is caught and logged below.
            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
            clp.width = resizeWidth;
            clp.height = resizeHeight;
            imageLayout.setLayoutParams(clp);
        } catch (Exception e) {
            AlxLog.error(TAG, e.getMessage());
        }
    }

    /**
     * 计算重置大小
     *
     * @param ow 图片宽
     * @param oh 图片高
     * @return 缩放宽高
     */
    public int[] computeImageSize(int ow, int oh) {
        //顶部的控件
        int dp200 = TaskExecutor.dip2px(this, 200.0F);
        // The available area is the dialog width by the screen height minus 200 dp kept for the
        // controls above the picture; if 200 dp is 525 px, a 2340 px screen leaves 1815 px.
        int sw = dialogWidth;
        int sh = screenHeight - dp200;

        AlxLog.debug(TAG, "screenWidth=" + sw + ";screenHeight=" + sh);
        // Any size below 1 gives null, for example when the screen is shorter than 200 dp or the
        // dialog width was never computed.
        if (sw < 1 || ow < 1 || oh < 1 || sh < 1) {
            return null;
        }
        // A picture smaller than the area in both directions keeps its natural size and is never
        // enlarged; equality falls through to scaling with a ratio of 1.
        if (ow < sw && oh < sh) {
            return new int[]{ow, oh};
        }
        //缩放比
        float widthRatio = sw * 1.0f / ow;
        float heightRatio = sh * 1.0f / oh;
        float scaleRatio = Math.min(widthRatio, heightRatio);

        int scaledWidth = (int) (scaleRatio * ow);
        int scaledHeight = (int) (scaleRatio * oh);
        // The clamps absorb float rounding that could push a side one pixel past the area.
        if (scaledWidth > sw) scaledWidth = sw;
        if (scaledHeight > sh) scaledHeight = sh;
        // Extreme aspect ratios can scale one side to 0, and that case is treated as no size.
        if (scaledWidth < 1 || scaledHeight < 1) return null;
        return new int[]{scaledWidth, scaledHeight};
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.interstitial_close) {
            //关闭
            if (adListener != null) {
                adListener.onInterstitialAdClose();
            }
            // The listener hears about the close before the activity finishes.
            finish();
        } else if (v.getId() == R.id.alx_ad_layout) {
            //记录点击
            openClickUrl();
            if (adListener != null) {
                adListener.onInterstitialAdClicked();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AlxLog.debug(TAG, "onConfigurationChanged");
        // The window is resized for the new orientation's ratio. A picture already shown only has
        // its container rescaled; otherwise loadPicAd is started again.
        updateScreenSize();
        if (imageWidth >= 1 && imageHeight >= 1) {
            resizeImage(imageWidth, imageHeight);
        } else {
            loadPicAd();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // adData is null when loadAdData failed early, and then there is no key to remove.
            if (adData != null
                    && !TextUtils.isEmpty(adData.id)) {
                adListeners.remove(adData.id);
            }
        } catch (Exception e) {
            AlxLog.error(TAG, e.getMessage());
        }
        super.onDestroy();
    }
}
