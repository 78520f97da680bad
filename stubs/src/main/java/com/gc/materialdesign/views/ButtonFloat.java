// Stand-in for the material design library's floating button (not served by any registry):
// a plain clickable Button, so the layouts that hold it inflate and its clicks reach the app.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloat extends Button {
    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
