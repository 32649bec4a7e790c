package com.panoramagl.transitions;

/**
 * Stand-in for PanoramaGL's PLTransitionBlend: the new panorama fades in over the given seconds.
 */
public class PLTransitionBlend implements PLITransition {
	public final float duration;

	public PLTransitionBlend(float duration) {
		this.duration = duration;
	}
}
