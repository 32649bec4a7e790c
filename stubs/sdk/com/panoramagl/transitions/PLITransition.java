package com.panoramagl.transitions;

/**
 * Stand-in for PanoramaGL's PLITransition (no registry serves PanoramaGL):
 * a change from one panorama to the next.
 */
public interface PLITransition {
}
