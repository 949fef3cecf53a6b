/*
 * Lets the user drag a list row sideways and reports the dismissed row's position through
 * DismissCallbacks.onDismiss. The row slides off when it has been dragged past half the list's
 * width or flung fast enough in the same direction. Both this touch listener and the scroll
 * listener from getScrollListener must be set on the list, so that touches are ignored while the
 * user scrolls. Per-gesture state is filled on ACTION_DOWN and cleared by reset on up or cancel:
 * the down point, the row and its position, the velocity tracker and the swiping flag.
 */
package com.tapadoo.mydublinbus.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a list row sideways past half the list's width, or fling it, to slide it out; then
 * onDismiss is called with its position. Swiping is paused while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each down touch; a row that answers false is never tracked or moved.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * Here it always receives a one-element array, and only after the slide-out animation has
         * ended.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);

        boolean canMove(int position);

        void onMove(ListView listView, int originalIndex, int movedToIndex);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Distance in pixels a finger must travel before a move can count as a swipe rather than a
     * tap.
     */
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private boolean swiping;
    private float downX;
    private float downY;
    private int downPosition;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a clearly fast flick dismisses a row that has
        // not crossed half the width.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses. Fling and idle states unpause, so only a
                // down during a touch scroll is ignored.
                paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused) {
                    return false;
                }
                // pointToPosition gives the adapter position. Subtracting the first visible
                // position gives the child index: position 12 with first visible 10 is child 2.
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // A non-null tracker marks a tracked gesture, and the later cases test it
                    // instead of a separate flag.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Always false, so the list still sees the down event and can scroll, click or
                // long-press if no swipe follows.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                // A swipe starts only once horizontal travel passes the slop and exceeds vertical
                // travel. For example, dx 30 and dy 10 with slop 16 starts one. A mostly vertical
                // drag is left to the list.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    // Keeps the list from taking the rest of the gesture as a scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own handling so the row is not clicked or long-pressed.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Fades with distance and is fully transparent at half the list's width. On a
                    // 1080-wide list, dx 270 gives 1 - 2*270/1080 = 0.5. Larger drags clamp at 0.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / listView.getWidth()));
                    // Consuming the move stops the list from acting on it while the row follows
                    // the finger.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the units the fling limits use.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                // A fling needs horizontal speed within the min and max limits, more horizontal
                // than vertical speed, and the same sign as the drag. Flicking back toward the
                // start therefore does not dismiss.
                boolean fling = absVelocityX >= minFlingVelocity && absVelocityX <= maxFlingVelocity
                        && Math.abs(velocityTracker.getYVelocity()) < absVelocityX && (velocityX < 0) == (deltaX < 0);
                // Only an active swipe can dismiss. A tracked touch that never passed the slop
                // just resets.
                if (swiping && (Math.abs(deltaX) > listView.getWidth() / 2 || fling)) {
                    // Copied to finals because reset below clears the fields long before the
                    // animation ends.
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Slides a full list width toward the side the row was dragged.
                    dismissView.animate().translationX(deltaX > 0 ? listView.getWidth() : -listView.getWidth()).alpha(0)
                            .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the listener stops later animations on this reused view
                            // from dismissing it again.
                            dismissView.animate().setListener(null);
                            callbacks.onDismiss(listView, new int[]{dismissPosition});
                            // The recycled row is put back for whatever item it shows next.
                            dismissView.setTranslationX(0);
                            dismissView.setAlpha(1);
                        }
                    });
                } else if (swiping) {
                    // Not far or fast enough, so the row animates back to rest.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                // Reached only with a tracker, which reset needs because it recycles without a
                // null check.
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
        }
        return false;
    }

    /**
     * Must only run while a tracker exists: it recycles it with no null check.
     */
    private void reset() {
        velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
