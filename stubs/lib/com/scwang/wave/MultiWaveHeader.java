// Stand-in for MultiWaveHeader (com.scwang.wave): a plain decorative view.
package com.scwang.wave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing here, unlike the real animated wave view.
 */
public class MultiWaveHeader extends View {
    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
