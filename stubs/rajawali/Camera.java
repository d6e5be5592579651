// Stand-in for the old Rajawali 3D engine's camera: it keeps its position and rotation, nothing is drawn.
package rajawali;

import rajawali.math.Number3D;

public class Camera {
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

	public void setRotation(Number3D rotation) {
		mRotation.x = rotation.x;
		mRotation.y = rotation.y;
		mRotation.z = rotation.z;
	}
}
