/*
 * Builds a dialog in code: a vertical stack with a title, the given text and two buttons, and it
 * reports which button was pressed to one listener. Continue reports true and Close reports false.
 * Both pass the dialog itself, so the listener can close it, because the dialog does not close on
 * its own.
 */
package com.dravavo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认弹窗：标题、内容和两个按钮，结果交给 ConfirmListener
 */
public class ConfirmDialog extends Dialog {
    /**
     * Kept as a field, unlike the other views, so setTitleText can fill it after construction;
     * until then the title stays empty.
     */
    private final TextView titleView;

    public interface ConfirmListener {
        void onResult(Dialog dialog, boolean confirm);
    }

    public ConfirmDialog(Context context, int theme, String content, final ConfirmListener listener) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        Button confirmBtn = new Button(context);
        confirmBtn.setText("Continue");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(ConfirmDialog.this, true);
            }
        });
        Button cancelBtn = new Button(context);
        cancelBtn.setText("Close");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(ConfirmDialog.this, false);
            }
        });
        // The add order is the on-screen order from top to bottom.
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(confirmBtn);
        layout.addView(cancelBtn);
        setContentView(layout);
    }

    public ConfirmDialog setTitleText(String title) {
        titleView.setText(title);
        // Returns the same dialog so calls can be chained, e.g. new
        // ConfirmDialog(...).setTitleText("x").show().
        return this;
    }
}
