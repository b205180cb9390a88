/*
 * A plain View with the two-argument constructor that layout inflation needs to create it from
 * XML.
 */
package com.security.module.mView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The water backdrop of the charging screen's layout.
 */
public class AWaterView extends View {

    public AWaterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
