/*
 * Stand-in for QMUI's QMUIDialog (com.qmuiteam:qmui), whose dialogs need appcompat's themes and
 * an R class of their own. Only the members the SDK calls are here: a plain framework Dialog that
 * shows a title, a message and one button per action, laid out in code.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private final List<QMUIDialogAction> actions = new ArrayList<>();

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** prop is one of QMUIDialogAction's ACTION_PROP_* values; 2 marks a negative action. */
        public MessageDialogBuilder addAction(int iconRes, CharSequence text, int prop,
                                              QMUIDialogAction.ActionListener listener) {
            // The iconRes argument is dropped, so no button ever shows an icon, whereas QMUI's
            // builder passes it to the action, which draws it beside the text.
            actions.add(new QMUIDialogAction(text, prop, listener));
            return this;
        }

        public QMUIDialog create() {
            final QMUIDialog dialog = new QMUIDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(48, 32, 48, 32);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(18);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                root.addView(messageView);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < actions.size(); i++) {
                final QMUIDialogAction action = actions.get(i);
                final int index = i;
                Button button = new Button(context);
                button.setText(action.text);
                button.setTextColor(action.prop == QMUIDialogAction.ACTION_PROP_NEGATIVE
                        ? Color.RED : Color.BLUE);
                button.setOnClickListener(v -> {
                    if (action.listener != null) {
                        action.listener.onClick(dialog, index);
                    }
                });
                buttons.addView(button);
            }
            root.addView(buttons);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
