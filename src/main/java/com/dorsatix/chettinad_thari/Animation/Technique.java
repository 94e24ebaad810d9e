/*
 * Plays short property animations on a view. Each constant's build returns either one
 * ObjectAnimator or several joined by together into an AnimatorSet. playOn then sets the duration
 * to 500 ms, attaches an end listener and starts the animation. The listener restores alpha,
 * rotation, rotationX and both scales when the animation ends, so a constant that finishes away
 * from rest, such as FLIP_OUT_X at alpha 0, snaps back visible.
 */
package com.dorsatix.chettinad_thari.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Short attention animations played on a view. Each leaves the view as it found it.
 */
public enum Technique {

    PULSE {
        Animator build(View v) {
            return together(
                    ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.1f, 1f));
        }
    },
    FLIP_IN_X {
        Animator build(View v) {
            return together(
                    ObjectAnimator.ofFloat(v, "rotationX", 90f, -15f, 15f, 0f),
                    ObjectAnimator.ofFloat(v, "alpha", 0.25f, 0.5f, 0.75f, 1f));
        }
    },
    FLIP_OUT_X {
        Animator build(View v) {
            return together(
                    ObjectAnimator.ofFloat(v, "rotationX", 0f, 90f),
                    ObjectAnimator.ofFloat(v, "alpha", 1f, 0f));
        }
    },
    ROTATE_IN {
        Animator build(View v) {
            return together(
                    ObjectAnimator.ofFloat(v, "rotation", -200f, 0f),
                    ObjectAnimator.ofFloat(v, "alpha", 0f, 1f));
        }
    },
    STAND_UP {
        Animator build(View v) {
            // The pivot is moved to the bottom centre before the animator is built, so the X
            // rotation tips the view about its base; a 200 by 100 view pivots at (100, 100).
            v.setPivotX(v.getWidth() / 2f);
            v.setPivotY(v.getHeight());
            return ObjectAnimator.ofFloat(v, "rotationX", 55f, -30f, 15f, -15f, 0f);
        }
    },
    TADA {
        Animator build(View v) {
            // Ten keyframes spread evenly over 500 ms give nine steps of about 55.6 ms each.
            return together(
                    ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(v, "rotation", 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 0f));
        }
    };

    abstract Animator build(View v);

    /**
     * Children of the set start at the same moment, and the duration playOn sets on the set then
     * applies to each of them.
     */
    private static Animator together(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    public void playOn(final View view) {
        Animator animator = build(view);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1f);
                view.setRotation(0f);
                view.setRotationX(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
        animator.start();
    }
}
