package com.mingle.widget.animation;

import android.animation.Animator;
import android.annotation.TargetApi;

@TargetApi(11)
public class AnimationController {

    private Animator animator;
    private com.a.a.a compatAnimator;


    public AnimationController(com.a.a.a animator) {
        compatAnimator = animator;
    }

    public AnimationController(Animator anim) {
        animator = anim;
    }

    /**
     * Only one of the two fields is ever set, by whichever constructor ran; the framework Animator
     * is checked first, and with neither set these calls do nothing.
     */
    public void setDuration(long duration) {
        if (animator != null) {
            animator.setDuration(duration);
        } else if (compatAnimator != null) {
            compatAnimator.a(duration);
        }
    }

    public void start() {
        if (animator != null) {
            animator.start();
        } else if (compatAnimator != null) {
            compatAnimator.a();
        }
    }
}
