/*
 * Hides the view it is attached to while content scrolls down and brings it back on scroll up,
 * using CoordinatorLayout's nested scroll callbacks. onNestedPreScroll sums the scroll distance,
 * and once the sum passes the margin_large dimension it starts hide or show. Those methods slide
 * the view by its height and change its visibility only when the animation ends. The animating
 * flag they share blocks new decisions while an animation runs.
 */
package com.telsano.playtour;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class BehaviorFabMenu extends CoordinatorLayout.Behavior<View> {

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Signed sum of dy since the last decision; it goes back to 0 whenever the threshold triggers.
     */
    private int scrollOffset = 0;
    private boolean animating = false;

    /**
     * CoordinatorLayout needs this constructor to create the behavior from a layout_behavior
     * attribute in XML.
     */
    public BehaviorFabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final View child, final View directTargetChild, final View target, final int nestedScrollAxes) {
        // Only vertical nested scrolls are followed; for other scrolls no pre-scroll calls arrive.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed) {
        // The sum keeps growing during an animation, so a decision can fire right after the
        // animation ends.
        scrollOffset += dy;
        if (!animating) {
            int sizeOffset = (int) child.getContext().getResources().getDimension(R.dimen.margin_large);

            // The current dy gives the direction, and a dy of 0 counts as downward. With
            // margin_large at 32 px, dy values of 20 and then 15 sum to 35, so the view hides if
            // visible and the sum resets.
            if (Math.abs(scrollOffset) > sizeOffset && dy >= 0) {
                if (child.getVisibility() == View.VISIBLE) hide(child);
                scrollOffset = 0;
            } else if (Math.abs(scrollOffset) > sizeOffset && dy < 0) {
                // Showing starts only from INVISIBLE, the state hide leaves the view in.
                if (child.getVisibility() == View.INVISIBLE) show(child);
                scrollOffset = 0;
            }
        }
    }

    /**
     * Slides down by the view's own height over 500 ms and sets it INVISIBLE at the end. A cancel runs
     * show instead. animating blocks new decisions until an animation ends.
     */
    private void hide(final View view) {
        ViewPropertyAnimator translate = view.animate()
                .translationY(view.getHeight())
                .setInterpolator(INTERPOLATOR).setDuration(500);

        translate.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.INVISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                show(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translate.start();
        animating = true;
    }

    /**
     * The view stays INVISIBLE while it slides back over 100 ms and turns VISIBLE only when the
     * animation ends. A cancel runs hide instead.
     */
    private void show(final View view) {
        ViewPropertyAnimator translate = view.animate().translationY(0).setInterpolator(INTERPOLATOR).setDuration(100);
        translate.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                hide(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translate.start();
        animating = true;
    }

}
