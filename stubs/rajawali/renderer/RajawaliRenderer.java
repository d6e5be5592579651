// Stand-in for the old Rajawali 3D engine's renderer: it builds the scene on the first surface, keeps the
// viewport size and renders its children with its camera each frame; nothing is drawn.
package rajawali.renderer;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.materials.TextureManager;

public class RajawaliRenderer implements GLSurfaceView.Renderer {
	protected Context mContext;
	protected Camera mCamera = new Camera();
	/**
	 * Its object does nothing in this stub.
	 */
	protected TextureManager mTextureManager = new TextureManager();
	protected SharedPreferences preferences;
	protected int mViewportWidth, mViewportHeight;
	private int mFrameRate = 60;
	private boolean mSceneInitialized;
	private final ArrayList<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	private final float[] mProjMatrix = new float[16], mVMatrix = new float[16];

	public RajawaliRenderer(Context context) {
		mContext = context;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}

	public int getFrameRate() {
		return mFrameRate;
	}

	public void setSharedPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public void initScene() {
	}

	public boolean getSceneInitialized() {
		return mSceneInitialized;
	}

	/**
	 * The GL arguments are ignored here.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!mSceneInitialized) {
			initScene();
			mSceneInitialized = true;
		}
	}

	/**
	 * This stub only records the size; Rajawali's renderer also sets the GL viewport and the
	 * camera's projection here.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewportWidth = width;
		mViewportHeight = height;
	}

	/**
	 * The two matrices are never filled in this stub, so render() always gets all-zero arrays;
	 * Rajawali's renderer takes them from its camera each frame.
	 */
	public void onDrawFrame(GL10 gl) {
		for (BaseObject3D child : mChildren)
			child.render(mCamera, mProjMatrix, mVMatrix, null, null);
	}

	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
	}

	public void onSurfaceDestroyed() {
	}
}
