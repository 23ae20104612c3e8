// Stand-in for FlycoBanner (com.flyco.banner.anim.BaseAnimator): an animation played on the selected indicator.
package com.flyco.banner.anim;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimator {
    protected AnimatorSet animatorSet = new AnimatorSet();
    protected long duration = 200;

    public abstract void setAnimation(View view);

    public void playOn(View view) {
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
