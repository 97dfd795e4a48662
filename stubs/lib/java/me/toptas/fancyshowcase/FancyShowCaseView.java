package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the FancyShowCaseView library (not served by any registry here), written from the
 * app's callers only: a dimmed overlay over the whole activity with a hole around the focused view
 * and a custom view on top. A showcase with a showOnce key is shown once per install.
 */
public class FancyShowCaseView extends FrameLayout {

    private static final String PREF_NAME = "PrefShowCaseView";
    private static final int DIM_COLOR = Color.argb(0xBB, 0, 0, 0);

    private final Activity mActivity;
    private final String mShowOnceId;
    private final View mFocusView;
    private final FocusShape mFocusShape;
    private final int mRoundRectRadius;
    private final int mCustomViewRes;
    private final OnViewInflateListener mViewInflateListener;
    private final boolean mCloseOnTouch;
    private Runnable mOnHidden;

    private FancyShowCaseView(Builder builder) {
        super(builder.mActivity);
        mActivity = builder.mActivity;
        mShowOnceId = builder.mShowOnceId;
        mFocusView = builder.mFocusView;
        mFocusShape = builder.mFocusShape;
        mRoundRectRadius = builder.mRoundRectRadius;
        mCustomViewRes = builder.mCustomViewRes;
        mViewInflateListener = builder.mViewInflateListener;
        mCloseOnTouch = builder.mCloseOnTouch;
    }

    private SharedPreferences preferences() {
        return mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    boolean isShownBefore() {
        return mShowOnceId != null && preferences().getBoolean(mShowOnceId, false);
    }

    void setOnHiddenListener(Runnable onHidden) {
        mOnHidden = onHidden;
    }

    /**
     * The overlay appears at once, with no animation here; the library animates a showcase in by
     * default, and out again when it is hidden.
     */
    public void show() {
        if (isShownBefore()) return;
        if (mShowOnceId != null) preferences().edit().putBoolean(mShowOnceId, true).apply();
        if (mCustomViewRes != 0) {
            View custom = LayoutInflater.from(mActivity).inflate(mCustomViewRes, this, false);
            addView(custom);
            if (mViewInflateListener != null) mViewInflateListener.onViewInflated(custom);
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (mOnHidden != null) mOnHidden.run();
    }

    /** Touches never reach the screen below; with closeOnTouch a touch hides the showcase. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCloseOnTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (mFocusView != null && mFocusView.isShown()) {
            int[] focus = new int[2];
            int[] self = new int[2];
            mFocusView.getLocationInWindow(focus);
            getLocationInWindow(self);
            Rect r = new Rect(focus[0] - self[0], focus[1] - self[1], 0, 0);
            r.right = r.left + mFocusView.getWidth();
            r.bottom = r.top + mFocusView.getHeight();
            Path hole = new Path();
            if (mFocusShape == FocusShape.ROUNDED_RECTANGLE) {
                hole.addRoundRect(new RectF(r), mRoundRectRadius, mRoundRectRadius, Path.Direction.CW);
            } else {
                // Using half the larger side as the radius leaves the corners of a non-square view
                // under the dim, while the library sizes its circle from the view's diagonal.
                hole.addCircle(r.exactCenterX(), r.exactCenterY(), Math.max(r.width(), r.height()) / 2f, Path.Direction.CW);
            }
            canvas.clipPath(hole, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(DIM_COLOR);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    public static class Builder {

        private final Activity mActivity;
        private String mShowOnceId;
        private View mFocusView;
        private FocusShape mFocusShape = FocusShape.CIRCLE;
        private int mRoundRectRadius;
        private int mCustomViewRes;
        private OnViewInflateListener mViewInflateListener;
        private boolean mCloseOnTouch = true;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder showOnce(String id) {
            mShowOnceId = id;
            return this;
        }

        public Builder focusOn(View view) {
            mFocusView = view;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            mFocusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            mRoundRectRadius = radius;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            mCustomViewRes = layoutResource;
            mViewInflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            mCloseOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
