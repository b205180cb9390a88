/*
 * Wraps either a platform Animator or a nineoldandroids Animator behind one setDuration and start
 * API. Each constructor sets only one field, and each call goes to the platform animator if it is
 * set, otherwise to the compat one, and otherwise does nothing.
 */
package com.mingle.widget.animation;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnimationController {

    private Animator animator;
    private com.nineoldandroids.animation.Animator compatAnimator;


    public AnimationController(com.nineoldandroids.animation.Animator animator) {
        compatAnimator = animator;
    }

    public AnimationController(Animator anim) {
        animator = anim;
    }

    public void setDuration(long duration) {
        if (animator != null) {
            animator.setDuration(duration);
        } else if (compatAnimator != null) {
            compatAnimator.setDuration(duration);
        }
    }

    public void start() {
        if (animator != null) {
            animator.start();
        } else if (compatAnimator != null) {
            compatAnimator.start();
        }
    }
}
