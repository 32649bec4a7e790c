package com.panoramagl.ios.structs;

/**
 * Stand-in for PanoramaGL's CGPoint, a point on the screen (no registry serves PanoramaGL).
 */
public class CGPoint {
}
