package com.panoramagl.hotspots;

/**
 * Stand-in for PanoramaGL's PLIHotspot, a clickable spot of a panorama (no registry serves PanoramaGL).
 */
public interface PLIHotspot {
}
