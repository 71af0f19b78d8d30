/*
 * A Button that keeps the Context it was built with and an int state starting at 0. Its three
 * constructors match Button's, so it can be created in code or inflated from XML.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class OnOffButton extends Button {
    private Context context = null;

    private int state = 0;

    public OnOffButton(Context context) {
        super(context);
        this.context = context;
    }

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public OnOffButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

}
