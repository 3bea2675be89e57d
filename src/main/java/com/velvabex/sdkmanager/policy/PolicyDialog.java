/*
 * Runnable, posted to the UI thread by PolicyManager, that builds and shows the consent dialog. It
 * loads the agreement text and turns the user-agreement and privacy-policy titles into styled
 * clickable spans that open their URLs. The agree and disagree buttons get listeners that dismiss
 * the dialog and answer the callback. Back presses and outside taps are disabled, so the user must
 * pick a button.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import com.velvabex.sdkmanager.R;

public final class PolicyDialog implements Runnable {

    public PolicyDialog(Activity activity, PolicyManager.Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Builds views, so it must run on the UI thread, which is why callers hand this Runnable
        // to runOnUiThread.
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.setContentView(R.layout.dialog_policy);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button disagreeButton = dialog.findViewById(R.id.disagree);
        Button agreeButton = dialog.findViewById(R.id.agree);
        String policyText = activity.getResources().getString(R.string.user_agreement);
        try {
            // Apps whose package name ends in .mi get the agreement text variant without contact
            // information; if the lookup fails, the default text stays.
            if (activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName.endsWith(".mi"))
                policyText = activity.getResources().getString(R.string.user_agreement_without_contact_infomation);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        SpannableString spannableText = new SpannableString(policyText);
        // Both marker strings are 6 characters long, hence the start + 6 ranges. If a marker is
        // missing, indexOf returns -1 and setSpan throws.
        int start = policyText.indexOf("《用户协议》");
        // Each title gets three spans over the same range: a click target, a white background and
        // a fixed foreground color.
        spannableText.setSpan(new UserAgreementSpan(activity), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new BackgroundColorSpan(Color.WHITE), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // start is reused for the second marker.
        start = policyText.indexOf("《隐私政策》");
        spannableText.setSpan(new PrivacyPolicySpan(activity), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new BackgroundColorSpan(Color.WHITE), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span covers the whole text, from 0 to its length, so every paragraph uses normal
        // alignment.
        spannableText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView contentView = dialog.findViewById(R.id.content);
        contentView.setText(spannableText);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight color means tapped links show no highlight.
        contentView.setHighlightColor(Color.TRANSPARENT);
        // Both listeners share this dialog and callback; agree reports true and disagree reports
        // false.
        agreeButton.setOnClickListener(new AgreeClickListener(dialog, callback));
        disagreeButton.setOnClickListener(new DisagreeClickListener(dialog, callback));
    }

    public final Activity activity;
    public final PolicyManager.Callback callback;
}
