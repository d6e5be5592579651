// Stand-in for the old Rajawali 3D engine's point light.
package rajawali.lights;

public class PointLight extends ALight {
}
