/*
 * Interface, generic over a View type, for a pull view that zooms: it takes styled attributes,
 * hands out its root, header and zoom views, and reports four boolean states.
 */
package com.fendarel.lige.view.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public abstract void handleStyledAttributes(TypedArray typedArray);

    public abstract T getPullRootView();

    public abstract boolean isPullToZoomEnabled();

    public abstract View getHeaderView();

    public abstract View getZoomView();

    public abstract boolean isParallax();

    public abstract boolean isHideHeader();

    public abstract boolean isZooming();

}
