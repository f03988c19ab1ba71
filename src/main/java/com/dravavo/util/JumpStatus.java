/*
 * Serializable result of a jump attempt: whether it succeeded and which step it reached.
 */
package com.dravavo.util;

import java.io.Serializable;

public class JumpStatus implements Serializable {

    public boolean isSuccess;//跳转结果
    // 0 兜底的类型
    // 1 应用商店
    // 2 deep link
    // 3 网页跳转
    // 4 打开已安装的应用
    public int type;//跳转状态 代表到哪一步

    /**
     * Values for type, matching the numbered list above.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_APP_MARKET = 1;
    public static final int TYPE_DEEPLINK = 2;
    public static final int TYPE_BROWSER = 3;
    public static final int TYPE_APP_INSTALLED_OPEN = 4;
}
