/*
 * Stand-in for QMUI's QMUIDialogAction (com.qmuiteam:qmui): one button of a QMUIDialog, with the
 * listener interface that the SDK's dialog actions implement.
 */
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final CharSequence text;
    final int prop;
    final ActionListener listener;

    QMUIDialogAction(CharSequence text, int prop, ActionListener listener) {
        this.text = text;
        this.prop = prop;
        this.listener = listener;
    }
}
