/*
 * Gives empty start and repeat callbacks, so subclasses only implement onAnimationEnd, which stays
 * abstract.
 */
package anim;

import android.view.animation.Animation;

/**
 * An animation listener that only hears of the animation's end.
 */
public abstract class AnimationEndAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
