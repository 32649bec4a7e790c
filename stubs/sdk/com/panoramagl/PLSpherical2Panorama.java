package com.panoramagl;

/**
 * Stand-in for PanoramaGL's PLSpherical2Panorama: a spherical panorama image. PLView shows it
 * flat, so the camera's direction changes nothing.
 */
public class PLSpherical2Panorama {
	PLImage image;
	private final Camera camera = new Camera();

	public void setImage(PLImage image) {
		this.image = image;
	}

	public Camera getCamera() {
		return camera;
	}

	public static class Camera {
		public void lookAt(float pitch, float yaw) {
		}
	}
}
