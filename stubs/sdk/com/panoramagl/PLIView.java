package com.panoramagl;

/**
 * Stand-in for PanoramaGL's PLIView, the view that shows a panorama (no registry serves PanoramaGL).
 */
public interface PLIView {
}
