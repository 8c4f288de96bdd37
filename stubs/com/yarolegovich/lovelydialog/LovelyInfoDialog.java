/*
 * Stand-in for com.yarolegovich:lovely-dialog's LovelyInfoDialog, which no registry here serves:
 * a small working dialog with a coloured top holding the icon, then the title and the message.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one vertical layout of icon, title and message in the constructor; each setter fills a
 * view and returns this for chaining, and show() puts that layout in a new untitled Dialog.
 */
public class LovelyInfoDialog {
    private final Context context;
    private final LinearLayout content;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;

    public LovelyInfoDialog(Context context) {
        this.context = context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(context);
        iconView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, 0);
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        content.addView(iconView);
        content.addView(titleView);
        content.addView(messageView);
    }

    public LovelyInfoDialog setTopColorRes(int colorRes) {
        iconView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyInfoDialog setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    public LovelyInfoDialog setTitle(int titleRes) {
        titleView.setText(titleRes);
        return this;
    }

    public LovelyInfoDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public Dialog show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }
}
