/*
 * A VideoView whose measured size comes only from setDimensions, whatever the parent layout
 * offers.
 */
package br.com.jalvonex.itallianhairtech.activity.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

    /**
     * Both stay 0 until setDimensions is called, so the view measures as 0 by 0 before then.
     */
    private int mForceHeight = 0;
    private int mForceWidth = 0;

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDimensions(int w, int h) {
        this.mForceHeight = h;
        this.mForceWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("@@@@", "onMeasure");
        // The width and height specs are ignored and super.onMeasure is not called, so VideoView's
        // own aspect-ratio sizing never applies.
        setMeasuredDimension(mForceWidth, mForceHeight);

    }

}
