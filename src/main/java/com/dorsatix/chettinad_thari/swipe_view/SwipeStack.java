/*
 * Shows an Adapter's items as a deck of overlapping cards and lets the user throw the top card off
 * to either side. fill() rebuilds the children from mCurrentIndex each time, and adds the current
 * card last so it is the last child and is drawn on top. swipe() animates that top card away, and
 * when the animation ends it advances the index, refills the deck and tells the listener.
 * onInterceptTouchEvent and onTouchEvent share mDownX for dragging, and mSwiping blocks new drags
 * and swipes while a throw is still animating. Nothing is shown until setAdapter is called.
 */
package com.dorsatix.chettinad_thari.swipe_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A stack of cards from an Adapter. The top card can be dragged or swiped off to the left or
 * right; the listener hears each swipe and when no card is left.
 */
public class SwipeStack extends ViewGroup {

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    /**
     * Caps how many children fill() creates, and also sets how much height onMeasure keeps back
     * for the cards below.
     */
    private static final int VISIBLE_CARDS = 3;

    private Adapter mAdapter;
    private SwipeStackListener mListener;
    private int mCurrentIndex;
    private boolean mSwiping;
    private float mDownX;
    private final int mTouchSlop;
    private final float mCardOffset;

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Gap between card depths, as 8dp in pixels; at density 2 that is 16px per step.
        mCardOffset = 8 * getResources().getDisplayMetrics().density;
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        resetStack();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    /**
     * Starts again from the adapter's first item.
     */
    public void resetStack() {
        mCurrentIndex = 0;
        fill();
    }

    public void swipeTopViewToLeft() {
        swipe(false);
    }

    public void swipeTopViewToRight() {
        swipe(true);
    }

    /**
     * Shows up to VISIBLE_CARDS cards from the current one, the current card on top.
     */
    private void fill() {
        // Every child is thrown away and fetched again from the adapter with no convertView, so
        // nothing is reused between refills.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // For example, with index 4 and a count of 5, end = min(7, 5) = 5, so only one card is
        // shown.
        int end = Math.min(mCurrentIndex + VISIBLE_CARDS, mAdapter.getCount());
        // Runs from back to front, so the current card is added last and becomes the top child
        // that getTopView returns.
        for (int i = end - 1; i >= mCurrentIndex; i--) {
            View card = mAdapter.getView(i, null, this);
            int depth = i - mCurrentIndex;
            card.setTranslationY(depth * mCardOffset);
            // Depth 2 gives a scale of 0.9 and a drop of twice mCardOffset.
            card.setScaleX(1f - depth * 0.05f);
            card.setScaleY(1f - depth * 0.05f);
            addView(card);
        }
    }

    private View getTopView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private void swipe(final boolean toRight) {
        final View top = getTopView();
        // Without this guard, a second swipe during the animation would advance the index twice.
        if (top == null || mSwiping) {
            return;
        }
        mSwiping = true;
        // Captured before the index increments, so the listener gets the adapter position of the
        // card that was thrown.
        final int position = mCurrentIndex;
        // Uses 1.5 times the larger width, e.g. 1620px for a 1080px view, so the card leaves the
        // screen completely even when rotated.
        float distance = Math.max(getWidth(), top.getWidth()) * 1.5f;
        top.animate()
                .translationX(toRight ? distance : -distance)
                .rotation(toRight ? 30f : -30f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener, so it is cleared here to stop
                        // this callback from firing again on a later animation.
                        top.animate().setListener(null);
                        mSwiping = false;
                        mCurrentIndex++;
                        // The index is advanced before the refill, so the next card becomes the
                        // top.
                        fill();
                        if (mListener != null) {
                            if (toRight) {
                                mListener.onViewSwipedToRight(position);
                            } else {
                                mListener.onViewSwipedToLeft(position);
                            }
                            // After the last card the index equals the count. This check sits
                            // inside the listener test, so with no listener nothing is reported.
                            if (mCurrentIndex >= mAdapter.getCount()) {
                                mListener.onStackEmpty();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because a child may consume the down event, and then onTouchEvent
                // never sees it.
                mDownX = ev.getRawX();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts. Past the slop it takes over the gesture and stops
                // the parent from intercepting it.
                if (getTopView() != null && Math.abs(ev.getRawX() - mDownX) > mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopView();
        if (top == null || mSwiping) {
            return false;
        }
        // Raw screen X is used, so the offset does not change as the card itself moves.
        float dx = ev.getRawX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                // For example, a drag of 200px tilts the card 10 degrees.
                top.setRotation(dx / 20f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release threshold is a third of the width: at 900px, a drag of 350px throws
                // the card right and 250px snaps it back.
                if (Math.abs(dx) > getWidth() / 3f) {
                    swipe(dx > 0);
                } else {
                    top.animate().translationX(0f).rotation(0f).setDuration(200).setListener(null);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Leaves room for the deepest card's translation, e.g. 2 × 16px = 32px.
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - (int) (mCardOffset * (VISIBLE_CARDS - 1));
        for (int i = 0; i < getChildCount(); i++) {
            // Width is exact and height is a limit; Math.max keeps both from going negative when
            // padding exceeds the size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every card sits at the same padded corner; only the translation and scale set in
            // fill() separate them.
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }
}
