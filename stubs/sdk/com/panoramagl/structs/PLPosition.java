package com.panoramagl.structs;

/**
 * Stand-in for PanoramaGL's PLPosition, a point in the panorama's 3D space (no registry serves
 * PanoramaGL).
 */
public class PLPosition {
}
