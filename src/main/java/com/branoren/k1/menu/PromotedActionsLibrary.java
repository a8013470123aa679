/*
 * Builds the closing animation for the promoted action views it holds. Every item moves back to
 * zero vertical translation, all of them together over 300 ms.
 */
package com.branoren.k1.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A fan-out action menu: its items slide out from the main button and back.
 */
public class PromotedActionsLibrary {
	private static final int ANIMATION_MS = 300;
	private final List<View> promotedActions = new ArrayList<View>();

	/**
	 * Returns the animator that slides every item back under the main button; the caller starts
	 * it.
	 */
	public AnimatorSet closePromotedActions() {
		List<Animator> animators = new ArrayList<Animator>();
		// An empty list gives a set with no child animators.
		for (View item : promotedActions) {
			// An ofFloat call with a single value animates from the view's current translation, so
			// an item that is only partly out returns from where it is.
			animators.add(ObjectAnimator.ofFloat(item, View.TRANSLATION_Y, 0f));
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(ANIMATION_MS);
		return set;
	}
}
