/*
 * Stand-in for QMUI's QMUITipDialog (com.qmuiteam:qmui): a small dark dialog holding a tip word,
 * with a spinner above it for the loading icon type. Only the members the SDK calls are here.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xCC000000);
            root.setPadding(40, 40, 40, 40);
            // Only ICON_TYPE_LOADING draws anything here; QMUI's builder also offers success, fail
            // and info types with their own icons, which this stub neither defines nor draws.
            if (iconType == ICON_TYPE_LOADING) {
                root.addView(new ProgressBar(context));
            }
            if (tipWord != null) {
                TextView tip = new TextView(context);
                tip.setText(tipWord);
                tip.setTextColor(Color.WHITE);
                root.addView(tip);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }
}
