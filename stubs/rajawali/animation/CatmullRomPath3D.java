// Stand-in for the old Rajawali 3D engine's path: a uniform Catmull-Rom curve through the points added. The
// first and last points only steer the ends, so t = 0 gives the second point and t = 1 the second last.
package rajawali.animation;

import java.util.ArrayList;

import rajawali.math.Number3D;

public class CatmullRomPath3D {
	private final ArrayList<Number3D> mPoints = new ArrayList<Number3D>();

	public void addPoint(Number3D point) {
		mPoints.add(point);
	}

	public Number3D calculatePoint(float t) {
		int segments = mPoints.size() - 3;
		int i = Math.min((int) (t * segments), segments - 1);
		float u = t * segments - i;
		Number3D p0 = mPoints.get(i), p1 = mPoints.get(i + 1), p2 = mPoints.get(i + 2), p3 = mPoints.get(i + 3);
		return new Number3D(spline(p0.x, p1.x, p2.x, p3.x, u), spline(p0.y, p1.y, p2.y, p3.y, u),
				spline(p0.z, p1.z, p2.z, p3.z, u));
	}

	private static float spline(float p0, float p1, float p2, float p3, float u) {
		return 0.5f * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u * u
				+ (3 * p1 - p0 - 3 * p2 + p3) * u * u * u);
	}
}
