// Stand-in for the old Rajawali 3D engine's camera: it keeps its position and rotation, nothing is drawn.
package rajawali;

/**
 * Empty here; Rajawali's Camera also holds view and projection matrices.
 */
public class Camera extends ATransformable3D {
}
