// Stand-in for the material design library's SnackBar (not served by any registry): a Dialog that
// shows a message and an optional action button, and dismisses itself after the dismiss timer.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar extends Dialog {
    private final Button button;
    private int dismissTimer = 3500;

    public SnackBar(Activity activity, String text) {
        this(activity, text, null, null, null);
    }

    public SnackBar(Activity activity, String text, String backgroundColor) {
        this(activity, text, null, backgroundColor, null);
    }

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        this(activity, text, buttonText, null, onClickListener);
    }

    public SnackBar(Activity activity, String text, String buttonText, String backgroundColor,
                    final View.OnClickListener onClickListener) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        if (backgroundColor != null) {
            layout.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        TextView message = new TextView(activity);
        message.setText(text);
        layout.addView(message);
        button = new Button(activity);
        button.setText(buttonText);
        button.setVisibility(buttonText == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    public void setDismissTimer(int time) {
        dismissTimer = time;
    }

    public void setButtonColor(String color) {
        button.setBackgroundColor(Color.parseColor(color));
    }

    public void setButtonTextColor(String color) {
        button.setTextColor(Color.parseColor(color));
    }

    @Override
    public void show() {
        super.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissTimer);
    }
}
