package com.dravavo.control.banner;

/**
 * Callbacks for a banner's lifecycle; AlxBannerControl holds the listener weakly.
 */
public interface BannerAdListener {


    /**
     * 广告加载成功
     */
    void onAdLoaded(AlxBannerControl banner);

    /**
     * 广告加载失败
     *
     * @param code 状态码
     * @param msg  错误信息
     */
    void onAdError(AlxBannerControl banner, int code, String msg);

    /**
     * 创意展示
     */
    void onAdShow(AlxBannerControl banner);

    /**
     * 点击事件
     */
    void onAdClicked(AlxBannerControl banner);

}
