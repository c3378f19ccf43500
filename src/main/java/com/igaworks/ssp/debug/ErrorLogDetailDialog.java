/*
 * Builds a small dialog in code, with no layout file: a bold status line, then the ad unit, title
 * and detail lines, then a close button, all stacked vertically.
 */
package com.igaworks.ssp.debug;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.ssp.R;

/**
 * The Ad Inspector's detail of a "No Fill" or "Error" request log: its status, ad unit, title and
 * detail, and a button that closes it.
 */
public class ErrorLogDetailDialog extends Dialog {

    public ErrorLogDetailDialog(Activity activity, String title, String detail, String adUnitName, String status) {
        super(activity);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; for example, at density 2.0 the padding is 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView statusText = new TextView(activity);
        statusText.setText(status);
        statusText.setTextSize(16);
        statusText.setTypeface(null, Typeface.BOLD);
        content.addView(statusText);
        // A null entry gives an empty TextView rather than skipping the line, so the lines keep a
        // fixed order.
        for (String line : new String[]{adUnitName, title, detail}) {
            TextView text = new TextView(activity);
            text.setText(line);
            text.setTextSize(14);
            content.addView(text);
        }

        Button close = new Button(activity);
        close.setText(R.string.ssp_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; nothing is reported back.
                dismiss();
            }
        });
        content.addView(close);
        setContentView(content);
    }
}
