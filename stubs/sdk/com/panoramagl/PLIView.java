package com.panoramagl;

/**
 * Stand-in for PanoramaGL's PLIView (no registry serves PanoramaGL):
 * the view that shows a panorama.
 */
public interface PLIView {
}
