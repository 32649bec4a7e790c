package com.panoramagl.transitions;

/**
 * Stand-in for PanoramaGL's PLITransition, a change from one panorama to the next (no registry serves PanoramaGL).
 */
public interface PLITransition {
}
