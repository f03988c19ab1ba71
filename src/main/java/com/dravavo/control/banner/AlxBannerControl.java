/*
 * Hosts a banner ad inside a RelativeLayout. The constructors inflate a layout holding a WebView
 * and an icon-and-title container, configure the WebView and record the screen density. load picks
 * the creative's dp size, sizes the WebView in pixels, creates a BannerAd that fills the WebView,
 * and relays its load, error and render callbacks to the caller's BannerAdListener while counting
 * report events. Taps and navigations inside the WebView first try the ad's deeplink, then
 * JumpUtils.jump, firing tracker URLs along the way. mContext and the ad object are set only by
 * load, and destory tears the WebView down.
 */
package com.dravavo.control.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavo.R;
import com.dravavo.api.AlxBannerAD;
import com.dravavo.base.DravaVoItemBean;
import com.dravavo.base.DravaVoResponse;
import com.dravavo.base.AppContextHolder;
import com.dravavo.device.AlxBannerAdListener;
import com.dravavo.device.AlxLog;
import com.dravavo.device.BannerAd;
import com.dravavo.device.JumpUtils;
import com.dravavo.http.UrlHashUtils;
import com.dravavo.report.ReportCodes;
import com.dravavo.report.ReportHelper;
import com.dravavo.util.AlxUrlLoader;
import com.dravavo.util.JumpStatus;
import com.dravavo.view.banner.AlxWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlxBannerControl extends RelativeLayout {
    private static final String TAG = "AlxBannerControl";
    /**
     * Held weakly and set by load, but read only by the click handler; the callbacks built in load
     * capture the listener parameter directly and do not go through this reference.
     */
    private WeakReference<BannerAdListener> mAlxBannerControlListener = null;
    /**
     * Token inside deeplink failure tracker URLs that reportReplaceChar swaps for the encoded
     * error message.
     */
    private final String DEEP_LINK_ERROR_PLACEHOLDER = "${ERRMSG}";
    private Context mContext;
    public RelativeLayout mAdReLayout;
    public ImageView mAdIcon;
    public TextView mAdTitle;
    public View relativeLayout;
    private String mPid;
    private AlxWebView mWebView;
    private BannerAd mAlxBannerModeAd;
    private AlxBannerAD.DravaVoSize mAdSize;
    private AlxBannerAdListener mAlxBannerModeListener;
    /**
     * Display density from initView, used by load to turn the creative's dp size into pixels.
     */
    private float density;

    public AlxBannerControl(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // lookups below search the inflated children.
        relativeLayout = LayoutInflater.from(context).inflate(R.layout.alx_base_banner_layout, this);
        mWebView = relativeLayout.findViewById(R.id.base_webview);
        mAdIcon = relativeLayout.findViewById(R.id.alx_ad_icon);
        mWebView.setVisibility(View.VISIBLE);
        mAdTitle = relativeLayout.findViewById(R.id.ad_title);
        mAdReLayout = relativeLayout.findViewById(R.id.alx_ad_re);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        initWebView();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Only density is kept for later; width, height and dpi are just logged.
        density = metrics.density;
        int densityDpi = metrics.densityDpi;
        AlxLog.d(TAG, "ww===" + widthPixels + "....h===" + heightPixels + "....density===" + density + "....dpi====" + densityDpi);
    }


    public void initWebView() {
        try {
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // 启用本地存储
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // The client and the click listener read mAlxBannerModeAd and mContext when events
            // fire, so they see whatever the latest load call set, and nothing from an ad before
            // load runs.
            mWebView.setWebViewClient(new WebViewClient(){
                //页面加载完成
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A finished page reveals both the WebView and the ad container, undoing the
                    // INVISIBLE state the click handler sets.
                    if (mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    mAdReLayout.setVisibility(VISIBLE);
                }
                //页面开始加载
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                //页面加载资源错误时
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
                //加载 Https 请求出现 SSL 错误的时候会回调
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling stops the request that hit the certificate error instead of
                    // letting the page go on loading it.
                    handler.cancel();
                }
                //拦截页面加载
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = null;
                    if (request != null && request.getUrl() != null) {
                        url = request.getUrl().toString();
                    }
                    AlxLog.d(TAG, "shouldOverrideUrlLoading:" + url);
                    if (url == null) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                    // The deeplink and jump handling runs only on API 21 and up; below that, and
                    // whenever the jump fails, WebView's default handling applies.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String jumpUrl = null;
                        if (mAlxBannerModeAd != null) {
                            DravaVoResponse response = mAlxBannerModeAd.getResponse();
                            if (response != null && response.item != null) {
                                jumpUrl = response.item.jumpUrl;
                            }
                        }

                        // A deeplink that opens consumes the navigation before JumpUtils is tried;
                        // a missing or failing deeplink falls through to the jump.
                        if (isOpenDeeplinkOk()) {
                            return true;
                        }

                        // jumpUrl comes from the loaded ad's item and stays null when no ad or
                        // item exists; the event is counted whether or not the jump succeeds.
                        JumpStatus status = JumpUtils.jump(mContext, url, jumpUrl);
                        ReportHelper.countEvent(ReportCodes.reportCode20006);
                        if (status.isSuccess) {
                            return true;
                        }
                    }

                    // 其他的URL则正常加载
                    return super.shouldOverrideUrlLoading(view, request);
                }

                //拦截页面加载
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // String overload that WebView calls on versions older than the request-based
                    // overload; it repeats the same deeplink-then-jump order without a version
                    // check.
                    AlxLog.d(TAG, "shouldOverrideUrlLoading:" + url);
                    String jumpUrl = null;
                    if (mAlxBannerModeAd != null) {
                        DravaVoResponse response = mAlxBannerModeAd.getResponse();
                        if (response != null && response.item != null) {
                            jumpUrl = response.item.jumpUrl;
                        }
                    }
                    if (isOpenDeeplinkOk()) {
                        return true;
                    }

                    JumpStatus status = JumpUtils.jump(mContext, url, jumpUrl);
                    ReportHelper.countEvent(ReportCodes.reportCode20006);
                    if (status.isSuccess) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            mWebView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click is handled only once load has created an ad; reportClick runs before
                    // the listener is told.
                    if (mAlxBannerModeAd != null) {
                        ReportHelper.countEvent(ReportCodes.reportCode20004);
                        mAlxBannerModeAd.reportClick();
                        // The view is hidden and reloadAd runs only when a listener reference
                        // exists; a null or cleared referent is not told of the click.
                        if(mAlxBannerControlListener != null) {
                            BannerAdListener bannerListener = mAlxBannerControlListener.get();
                            if (bannerListener != null) {
                                bannerListener.onAdClicked(AlxBannerControl.this);
                            }
                            mWebView.setVisibility(INVISIBLE);
                            mAdReLayout.setVisibility(INVISIBLE);
                            reloadAd();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AlxBannerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void hideBanner() {
        // The WebView is looked up again instead of using the field; after destory() it is gone
        // from this layout and there is nothing to hide.
        mWebView = findViewById(R.id.base_webview);
        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    public void load(final Context context, String pid, final BannerAdListener listener) {
        // Defaults to the 320 by 50 creative.
        load(context, pid, listener, AlxBannerAD.DravaVoSize.SIZE_320_50);
    }

    /**
     * 加载广告
     *
     * @param context  上下文
     * @param pid      广告位ID
     * @param listener 广告加载状态监听Listener
     * @param adSize   素材大小
     */
    public void load(final Context context, String pid, final BannerAdListener listener, AlxBannerAD.DravaVoSize adSize) {
        mContext = context;
        mPid = pid;
        mAlxBannerControlListener = new WeakReference<>(listener);
        mAdSize = adSize;
        ReportHelper.countEvent(ReportCodes.reportCode20000);

        // 320 by 50 stays in place when the size matches none of the cases below.
        int width = 320;
        int height = 50;
        switch (mAdSize) {
            case SIZE_320_50:
                width = 320;
                height = 50;
                break;
            case SIZE_300_250:
                width = 300;
                height = 250;
                break;
            case SIZE_320_480:
                width = 320;
                height = 480;
                break;
        }
        AlxLog.d(TAG, "banner-ad-init: pid=" + mPid + " width=" + width + " height=" + height);
        // Example: SIZE_300_250 at density 2.75 gives 825 by 687 pixels, the int cast dropping the
        // .5 of 687.5.
        LayoutParams params = new LayoutParams((int) (width * density), (int) (height * density));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        mWebView.setLayoutParams(params);
        // Each call replaces any earlier BannerAd, so getResponse in the WebView handlers reflects
        // the latest load.
        mAlxBannerModeAd = new BannerAd(context, pid, adSize);
        mAlxBannerModeListener = new AlxBannerAdListener() {
            @Override
            public void onAdLoaded(DravaVoResponse response) {
                ReportHelper.countEvent(ReportCodes.reportCode20001);
                if(listener != null){
                    listener.onAdLoaded(AlxBannerControl.this);
                }
            }

            @Override
            public void onAdError(DravaVoResponse response, int code, String message) {
                ReportHelper.countEvent(ReportCodes.reportCode20002);
                // Besides the count, the error code and message are joined into one string and
                // passed to repeatEvent.
                ReportHelper.repeatEvent(ReportCodes.reportCode20005,"errcode:"+code +" | errMsg:"+message);
                if (listener != null) {
                    listener.onAdError(AlxBannerControl.this, code, message);
                }
            }

            @Override
            public void onAdRendered(DravaVoResponse response) {
                ReportHelper.countEvent(ReportCodes.reportCode20003);
                if (listener != null) {
                    // The render callback is surfaced to the caller as onAdShow.
                    listener.onAdShow(AlxBannerControl.this);
                }
            }
        };
        // The ad fills the WebView sized above; its results come back through
        // mAlxBannerModeListener.
        mAlxBannerModeAd.load(mWebView, mAlxBannerModeListener);
    }

    /**
     * Returns true only when the ad carries a non-empty deeplink and tryOpenDeepLink returns null,
     * after which the success trackers fire. A non-null return is the failure text, which is put
     * into the failure trackers before they fire. No ad, no banner data, an empty deeplink, a
     * failed open or any exception all give false.
     */
    private boolean isOpenDeeplinkOk() {
        try {
            String deeplinkUrl = null;
            List<String> deepLinkReportUrls = null;
            List<String> deepLinkFailReportUrls = null;
            if (mAlxBannerModeAd != null) {
                DravaVoResponse adResponse = mAlxBannerModeAd.getResponse();
                if (adResponse != null && adResponse.item != null
                        && adResponse.item.bannerAd != null) {
                    DravaVoItemBean.BannerAdBean bannerAdBean = adResponse.item.bannerAd;
                    deeplinkUrl = bannerAdBean.deeplink;
                    deepLinkReportUrls = bannerAdBean.dlTrackers;
                    deepLinkFailReportUrls = bannerAdBean.dlErrTrackers;
                }
            }
            if (!TextUtils.isEmpty(deeplinkUrl)) {
                String errorMessage = JumpUtils.tryOpenDeepLink(mContext, deeplinkUrl);
                if (errorMessage == null) {
                    //open success
                    AlxLog.d(TAG, "Deeplink Open Success");
                    report(deepLinkReportUrls);
                    return true;
                } else {
                    //open failed
                    AlxLog.d(TAG, "Deeplink Open Failed: " + errorMessage);
                    // Example: a tracker ending in err=${ERRMSG} gets the result of
                    // UrlHashUtils.encode(errorMessage) in place of the token.
                    deepLinkFailReportUrls = reportReplaceChar(deepLinkFailReportUrls, DEEP_LINK_ERROR_PLACEHOLDER, errorMessage);
                    report(deepLinkFailReportUrls);
                }
            }
        } catch (Exception e) {
            AlxLog.e(TAG, "deeplink:error:" + e.getMessage());
        }
        return false;
    }

    private void reloadAd() {
        ReportHelper.countEvent(ReportCodes.reportCode20000);
    }

    private void report(List<String> urls) {
        // Null or empty lists send nothing; otherwise the whole loop is handed to
        // AppContextHolder.execute, loading each URL in order with AlxUrlLoader.
        if (urls != null && urls.size() > 0) {
            AppContextHolder.execute(new Runnable() {
                @Override
                public void run() {
                    for (String url : urls) {
                        AlxLog.d(TAG, "report url:" + url);
                        AlxUrlLoader.load(mContext, url);
                    }
                }
            });
        }
    }

    /**
     * Returns the input list unchanged when it is null or empty, when originChar is null, or when
     * encoding or replacing throws; otherwise it builds a new list in the same order, keeping null
     * entries as null. The message is encoded once and reused for every URL.
     */
    private List<String> reportReplaceChar(List<String> urls, String originChar, String errMessage) {
        if (urls == null || urls.isEmpty() || originChar == null) {
            return urls;
        }
        try {
            String encodeMessage = UrlHashUtils.encode(errMessage);
            ArrayList<String> newArrayList = new ArrayList<>();
            for (String url : urls) {
                if (url != null) {
                    url = url.replace(originChar, encodeMessage);
                }
                newArrayList.add(url);
            }

            return newArrayList;
        } catch (Exception e) {
            return urls;
        }
    }

    /**
     * 释放广告资源
     */
    public void destory() {
        try {
            // Clearing both listener fields stops the click handler from notifying the caller
            // after teardown.
            mAlxBannerModeListener = null;
            mAlxBannerControlListener = null;
            if (mWebView != null) {
                // An empty page is loaded and history cleared before the view is detached and
                // destroyed; the field is then cleared because a destroyed WebView must not be
                // used again.
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mWebView.clearHistory();

                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            // Any exception stops the remaining teardown steps and is only logged.
            AlxLog.e(TAG, e.getMessage());
        }
    }

}
