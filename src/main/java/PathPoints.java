/**
 * Holds a mode byte and two arrays of path points.
 */
public final class PathPoints
{
	/// The mode of path description.
	public byte count;

	/// The first set of points in the path.
	public Vector3[] points;

	/// The second set of points in the path.
	public Vector3[] normals;
}
