package com.panoramagl.loaders;

/**
 * Stand-in for PanoramaGL's PLILoader, a panorama loader (no registry serves PanoramaGL).
 */
public interface PLILoader {
}
