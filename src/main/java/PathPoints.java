/**
 * Holds the points of a path, with the direction faced at each.
 */
public final class PathPoints
{
	/// How many points the path has.
	public byte count;

	/// The points of the path.
	public Vector3[] points;

	/// The direction faced at each point.
	public Vector3[] normals;
}
