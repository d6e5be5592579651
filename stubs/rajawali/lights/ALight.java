// Stand-in for the old Rajawali 3D engine's light: it keeps its power, position and colour.
package rajawali.lights;

public abstract class ALight {
	private float mPower;
	private final float[] mPosition = new float[3];
	private final float[] mColor = { 1, 1, 1 };

	public void setPower(float power) {
		mPower = power;
	}

	public float getPower() {
		return mPower;
	}

	public void setPosition(float x, float y, float z) {
		mPosition[0] = x;
		mPosition[1] = y;
		mPosition[2] = z;
	}

	public void setColor(float r, float g, float b) {
		mColor[0] = r;
		mColor[1] = g;
		mColor[2] = b;
	}
}
