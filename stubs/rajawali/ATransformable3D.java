// Stand-in for the old Rajawali 3D engine's base of whatever has a place in the scene: its position and rotation.
package rajawali;

import rajawali.math.Number3D;

public abstract class ATransformable3D {
	private final Number3D mPosition = new Number3D(0, 0, 0);
	private final Number3D mRotation = new Number3D(0, 0, 0);

	public Number3D getPosition() {
		return mPosition;
	}

	public Number3D getRotation() {
		return mRotation;
	}

	public void setPosition(float x, float y, float z) {
		mPosition.x = x;
		mPosition.y = y;
		mPosition.z = z;
	}

	public void setPosition(Number3D position) {
		setPosition(position.x, position.y, position.z);
	}

	public void setRotation(float x, float y, float z) {
		mRotation.x = x;
		mRotation.y = y;
		mRotation.z = z;
	}

	public void setRotation(Number3D rotation) {
		setRotation(rotation.x, rotation.y, rotation.z);
	}
}
