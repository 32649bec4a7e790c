package com.panoramagl.hotspots;

/**
 * Stand-in for PanoramaGL's PLIHotspot (no registry serves PanoramaGL):
 * a clickable spot of a panorama.
 */
public interface PLIHotspot {
}
