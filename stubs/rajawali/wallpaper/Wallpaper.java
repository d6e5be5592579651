// Stand-in for the old Rajawali 3D engine's wallpaper service: its engine hands the prefs to the renderer and
// joins the engine's callbacks to it. While visible it draws frames on the main Handler at the renderer's frame
// rate; shown again after being hidden, it gives the renderer its surface again, as a GLSurfaceView does when it
// gets its GL context back.
package rajawali.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import rajawali.renderer.RajawaliRenderer;

public abstract class Wallpaper extends WallpaperService {
	public class WallpaperEngine extends Engine implements Runnable {
		private final RajawaliRenderer mRenderer;
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private boolean mHidden;
		private int mWidth, mHeight;

		/**
		 * This stub ignores context and usesCoverageAa; Rajawali's engine uses them to set up its
		 * GL surface and antialiasing.
		 */
		public WallpaperEngine(SharedPreferences preferences, Context context, RajawaliRenderer renderer,
				boolean usesCoverageAa) {
			mRenderer = renderer;
			renderer.setSharedPreferences(preferences);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			mRenderer.onSurfaceCreated(null, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mWidth = width;
			mHeight = height;
			mRenderer.onSurfaceChanged(null, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			mRenderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mHandler.removeCallbacks(this);
			if (visible && mHidden) {
				mRenderer.onSurfaceCreated(null, null);
				mRenderer.onSurfaceChanged(null, mWidth, mHeight);
			}
			mHidden = !visible;
			if (visible)
				mHandler.post(this);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mHandler.removeCallbacks(this);
			mRenderer.onSurfaceDestroyed();
		}

		public void run() {
			mRenderer.onDrawFrame(null);
			mHandler.postDelayed(this, 1000 / mRenderer.getFrameRate());
		}
	}
}
