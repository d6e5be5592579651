// Stand-in for the old Rajawali 3D engine's scene object: it holds what the project sets on it and renders
// its children, but draws nothing.
package rajawali;

import java.util.ArrayList;

import rajawali.lights.ALight;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.math.Number3D;
import rajawali.util.ObjectColorPicker;

public class BaseObject3D extends ATransformable3D {
	protected Geometry3D mGeometry = new Geometry3D();
	protected AMaterial mMaterial;
	private final Number3D mScale = new Number3D(1, 1, 1);
	private final ArrayList<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	private final ArrayList<TextureInfo> mTextures = new ArrayList<TextureInfo>();
	private final ArrayList<ALight> mLights = new ArrayList<ALight>();
	private boolean mVisible = true;
	private boolean mTransparent;
	private int mDrawingMode;

	public BaseObject3D() {
	}

	public BaseObject3D(SerializedObject3D ser) {
		setData(ser.mVertices, ser.mNormals, ser.mTextureCoords, ser.mColors, ser.mIndices);
	}

	public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mGeometry.setData(vertices, normals, textureCoords, colors, indices);
	}

	public Geometry3D getGeometry() {
		return mGeometry;
	}

	/**
	 * Only binds the material and recurses into children; Rajawali's render also sets the matrices
	 * and buffers and issues the draw call.
	 */
	public void render(Camera camera, float[] projMatrix, float[] vMatrix, float[] parentMatrix,
			ObjectColorPicker.ColorPickerInfo pickerInfo) {
		if (!mVisible)
			return;
		if (mMaterial != null) {
			mMaterial.useProgram();
			setShaderParams(camera);
		}
		for (BaseObject3D child : mChildren)
			child.render(camera, projMatrix, vMatrix, parentMatrix, pickerInfo);
	}

	protected void setShaderParams(Camera camera) {
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public int getNumChildren() {
		return mChildren.size();
	}

	public BaseObject3D getChildAt(int index) {
		return mChildren.get(index);
	}

	public void setMaterial(AMaterial material) {
		mMaterial = material;
	}

	public void addTexture(TextureInfo textureInfo) {
		mTextures.add(textureInfo);
	}

	public ArrayList<TextureInfo> getTextureInfoList() {
		return mTextures;
	}

	public void reload() {
		// Nothing is on a GPU here, so there is nothing to upload again.
	}

	public void addLight(ALight light) {
		mLights.add(light);
	}

	/**
	 * Stored only; Rajawali uses the scale in the model matrix.
	 */
	public void setScale(float x, float y, float z) {
		mScale.x = x;
		mScale.y = y;
		mScale.z = z;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}

	public void setDrawingMode(int drawingMode) {
		mDrawingMode = drawingMode;
	}
}
