/*
 * Abstracts the host card view so shared card code can read corner-overlap and compat-padding
 * settings, then set shadow padding, minimum size and background.
 */
package com.example.yinleme.zhuanzhuandashi.widget.cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

interface CardViewDelegate {
    boolean getPreventCornerOverlap();

    boolean getUseCompatPadding();

    void setMinWidthHeightInternal(int width, int height);

    void setShadowPadding(int left, int top, int right, int bottom);

    void setCardBackground(Drawable drawable);

    Drawable getCardBackground();

    View getCardView();
}
