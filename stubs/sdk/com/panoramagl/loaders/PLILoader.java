package com.panoramagl.loaders;

/**
 * Stand-in for PanoramaGL's PLILoader (no registry serves PanoramaGL):
 * a panorama loader.
 */
public interface PLILoader {
}
