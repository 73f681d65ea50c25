/*
 * Stand-in for the camera device under Robolectric, whose ShadowCamera hands takePicture an empty
 * picture. This shadow delivers real JPEG bytes on the main looper a moment later, as a camera
 * does: the next file named by the system property camera.pictures (comma-separated paths, in
 * turn), else a plain JPEG of the camera's picture size in a colour that changes with each shot.
 * As a camera does, it refuses parameters whose preview size it does not support.
 * robolectric.properties switches it on for every run.
 */
package com.brararel.flycamera.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	public static final int[] SHOT_COLORS = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835 };
	private static int shots = 0;

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		// The shutter and raw callbacks are never called here, unlike a real Camera, which calls
		// each one it is given.
		final byte[] data = nextPicture();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				jpeg.onPictureTaken(data, camera);
			}
		}, 300);
	}

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters params) {
		if (!params.getSupportedPreviewSizes().contains(params.getPreviewSize())) {
			throw new RuntimeException("setParameters failed");
		}
		super.setParameters(params);
	}

	private byte[] nextPicture() {
		int shot = shots++;
		String files = System.getProperty("camera.pictures", "");
		if (!files.isEmpty()) {
			String[] paths = files.split(",");
			try {
				return Files.readAllBytes(Paths.get(paths[shot % paths.length].trim()));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		Camera.Size size = getParameters().getPictureSize();
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(SHOT_COLORS[shot % SHOT_COLORS.length]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The next shot without a file gets the first colour again. */
	public static void reset() {
		shots = 0;
	}
}
