/*
 * WebView that answers whether its content can scroll further along each axis, using the protected
 * compute*ScrollOffset, Range and Extent values. canScrollVer and canScrollVertical compute the
 * same result.
 */
package com.melribex.viscoop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A negative direction asks about scrolling left, any other value about scrolling right. For
     * example, range 1000 and extent 400 give 600, so at offset 599 the rightward check is false.
     */
    public boolean canScrollHor(int direction) {
        final int offset = this.computeHorizontalScrollOffset();
        final int range = this.computeHorizontalScrollRange() -
                this.computeHorizontalScrollExtent();
        // Content that fits inside the view cannot scroll in either direction.
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // range - 1 leaves one pixel of slack, so an offset one short of the end already
            // counts as the end.
            return offset < range - 1;
        }
    }

    /**
     * Same test on the vertical axis, where a negative direction means up.
     */
    public boolean canScrollVer(int direction) {
        final int offset = this.computeVerticalScrollOffset();
        final int range = this.computeVerticalScrollRange() -
                this.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }


    public boolean canScrollVertical(int direction) {
        System.out.println("afekwjle : " + direction);
        final int offset = this.computeVerticalScrollOffset();
        final int range = this.computeVerticalScrollRange() -
                this.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
}
