/*
 * A Dialog whose content is a centred vertical layout with an icon above a text line. The setters
 * change those two views and the flags that let the back key or an outside touch cancel it.
 */
package com.dravavo.device;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载弹窗：图标加文字
 */
public class LoadingDialog extends Dialog {
    private final ImageView iconView;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        layout.addView(iconView);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Passing false also keeps the back key from dismissing the dialog.
     */
    public void setBackKeyEnabled(boolean enabled) {
        setCancelable(enabled);
    }

    public void setOutsideTouchEnabled(boolean enabled) {
        setCanceledOnTouchOutside(enabled);
    }

    /**
     * showLoading and hideLoading check isShowing first, so repeated calls do nothing extra.
     * release dismisses without checking.
     */
    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void release() {
        dismiss();
    }
}
