/*
 * Keeps a camera trailing the player's body mesh and aiming at a point on it, once per call to
 * update. Each update reads the player's world matrix and picks a goal position. In state 0 the
 * goal is a fixed offset in the player's local frame; in the other states the camera orbits and,
 * in some states, lowers its height. The camera then closes part of the gap to the goal in
 * proportion to frameDelta. A horizontal sphere sweep through canvas.collider keeps it from
 * passing through geometry, and a look-at rotation is rebuilt toward lookOffset. The scratch
 * vectors and matrices are fields that every update overwrites.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class ChaseCamera {
    public Camera camera = new Camera();
    public Transform cameraTransform = new Transform();
    public Transform targetTransform = new Transform();
    /**
     * Scratch for the camera's row-major 4x4 transform; update finally fills it with the look-at
     * rotation, whose translation entries are zero.
     */
    public float[] matrix;
    /**
     * The player's composite transform in row-major order, so entries 3, 7 and 11 hold its world
     * translation; transform() multiplies through it.
     */
    public float[] targetMatrix;
    public GameScreen canvas;
    /**
     * Camera position relative to the player, in the player's local frame; also the source of the
     * orbit radius.
     */
    public Vector3 offset;
    /**
     * Aim point in the player's local frame; with y 500 the camera looks at a point 500 units up
     * the body.
     */
    public Vector3 lookOffset;
    /**
     * Fraction of the remaining gap to the goal covered per unit of frameDelta: with frameDelta 50
     * the camera moves 0.003 * 50 = 15% of the gap, 150 units of a 1000-unit gap.
     */
    public float smoothing;
    public float radius;
    /**
     * Distance the camera is pushed out from a hit point along the surface normal, so it stops
     * short of the surface.
     */
    public int clearance;
    public float angularSpeed;
    /**
     * Orbit angle in degrees.
     */
    public float angle;
    public float initialAngle;
    /**
     * Orbit height used in states 1 and 2; it starts at 0 and is only lowered here, down to a
     * floor.
     */
    public float height;
    public Vector3 targetPos;
    public Vector3 desiredPos;
    public Vector3 goalPos;
    public Vector3 cameraPos;
    public Vector3 velocity;
    public Vector3 nextPos;
    public Vector3 up;
    public Vector3 viewDir;

    public ChaseCamera(GameScreen canvas) {
        this.matrix = new float[16];
        this.targetMatrix = new float[16];
        this.offset = new Vector3();
        this.lookOffset = new Vector3();
        this.radius = 2.0F;
        this.clearance = 2;
        this.targetPos = new Vector3();
        this.desiredPos = new Vector3();
        this.goalPos = new Vector3();
        this.cameraPos = new Vector3();
        this.velocity = new Vector3();
        this.nextPos = new Vector3();
        this.up = new Vector3();
        this.viewDir = new Vector3();
        this.canvas = canvas;
        // Aspect ratio is the screen width over the height less 100; the near and far clip planes
        // are 100 and 20000.
        this.camera.setPerspective(55.0F, GameScreen.screenWidthF / (GameScreen.screenHeightF - 100.0F), 100.0F, 20000.0F);
        canvas.world.addChild(this.camera);
        // Start position, used until the first update eases the camera toward its goal.
        this.camera.setTranslation(0.0F, 1000.0F, -2500.0F);
        canvas.world.setActiveCamera(this.camera);
        this.smoothing = 0.003F;
        this.angularSpeed = 0.0009F;
        this.offset.x = -700.0F;
        this.offset.y = 650.0F;
        this.offset.z = -1000.0F;
        this.lookOffset.x = 0.0F;
        this.lookOffset.y = 500.0F;
        this.lookOffset.z = 38.0F;
        // offset.x / offset.z = -700 / -1000 = 0.7; the two-term series gives 0.7 - 0.343/3 ≈
        // 0.5857 rad, about 33.6 degrees.
        this.initialAngle = this.asinDegrees(this.offset.x / this.offset.z);
        this.angle = this.initialAngle;
    }

    public final void update(byte cameraState) {
        this.camera.getCompositeTransform(this.cameraTransform);
        this.cameraTransform.get(this.matrix);
        // Only the translation of the player's matrix is read into targetPos, but the whole matrix
        // is kept for transform() calls below.
        this.canvas.levelSession.player.bodyMesh.getCompositeTransform(this.targetTransform);
        this.targetTransform.get(this.targetMatrix);
        this.targetPos.x = this.targetMatrix[3];
        this.targetPos.y = this.targetMatrix[7];
        this.targetPos.z = this.targetMatrix[11];
        // State 0 sits at the fixed offset behind the player; any other value orbits, and state 2
        // also descends once the angle reaches its cap.
        if (cameraState != 0) {
            // Orbit around the target at the offset's horizontal distance
            this.desiredPos.x = this.offset.x;
            this.desiredPos.y = this.offset.y;
            this.desiredPos.z = this.offset.z;
            // Orbit radius on the horizontal plane: sqrt(700² + 1000²) ≈ 1220.7 units with the
            // default offset.
            float horizontal = (float)Math.sqrt(this.desiredPos.x * this.desiredPos.x + this.desiredPos.z * this.desiredPos.z);
            // angle is in degrees, as the caps of 182 and 182.5 and the reset to 180 are, and
            // becomes radians for Math.sin and Math.cos.
            this.angle += this.canvas.frameDelta * this.angularSpeed;
            // At 180 degrees, sin ≈ 0 and cos = -1, so the local position is (0, y, -1220.7):
            // straight behind along the player's local -Z.
            this.desiredPos.x = horizontal * (float)Math.sin(Math.toRadians(this.angle));
            this.desiredPos.z = horizontal * (float)Math.cos(Math.toRadians(this.angle));
            // In state 2, y stays at offset.y (650) while the angle is below 182.5; once capped, y
            // switches to the falling height.
            if (cameraState == 2) {
                if (this.angle >= 182.5F) {
                    this.angle = 182.5F;
                    // With frameDelta 50 the height drops by 50 * 0.0009 = 0.045 per frame, until
                    // it reaches the floor of 25.
                    this.height -= this.canvas.frameDelta * this.angularSpeed;
                    if (this.height <= 25.0F) {
                        this.height = 25.0F;
                    }

                    this.desiredPos.y = this.height;
                }
            } else {
                // Falls three times as fast as in state 2; because height starts at 0, the first
                // frame in this branch clamps it straight to 200.
                this.height -= this.canvas.frameDelta * this.angularSpeed * 3.0F;
                if (this.height < 200.0F) {
                    this.height = 200.0F;
                }

                this.desiredPos.y = this.height;
                if (this.angle > 182.0F) {
                    this.angle = 182.0F;
                }
            }

            // Converts the local-frame goal into world space using the player's rotation and
            // translation.
            this.desiredPos = transform(this.targetMatrix, this.desiredPos);
        } else {
            this.desiredPos.y = this.offset.y;
            // Resetting to 180 means a later orbit starts from directly behind the player.
            this.angle = 180.0F;
            this.desiredPos = transform(this.targetMatrix, this.offset);
        }

        this.goalPos.x = this.desiredPos.x;
        this.goalPos.y = this.desiredPos.y;
        this.goalPos.z = this.desiredPos.z;
        float[] translation = new float[3];
        this.camera.getTranslation(translation);
        this.cameraPos.x = translation[0];
        this.cameraPos.y = translation[1];
        this.cameraPos.z = translation[2];
        // Velocity is proportional to the remaining gap, so the camera moves fast when far away
        // and eases in as it nears the goal.
        this.velocity.x = (this.goalPos.x - this.cameraPos.x) * this.smoothing;
        this.velocity.y = (this.goalPos.y - this.cameraPos.y) * this.smoothing;
        this.velocity.z = (this.goalPos.z - this.cameraPos.z) * this.smoothing;
        Vector3 step = new Vector3();
        step.x = this.velocity.x * this.canvas.frameDelta;
        step.y = this.velocity.y * this.canvas.frameDelta;
        step.z = this.velocity.z * this.canvas.frameDelta;
        // The sweep is done with y zeroed, so only horizontal motion is tested against the
        // collider; vertical motion is applied separately.
        Vector3 flatPos = new Vector3();
        Vector3 flatStep = new Vector3();
        flatPos.x = this.cameraPos.x;
        flatPos.y = 0.0F;
        flatPos.z = this.cameraPos.z;
        flatStep.x = step.x;
        flatStep.y = 0.0F;
        flatStep.z = step.z;
        Vector3 slidPos;
        if (this.canvas.collider.sweepSphere(flatPos, flatStep, this.radius, this.canvas.collider)) {
            // Blocked: stop at the contact and slide the rest of the step along the surface
            Vector3 remaining = new Vector3();
            Vector3 normalPart = new Vector3();
            Vector3 slide = new Vector3();
            // The camera stops at the contact point, moved out by clearance along the hit normal.
            this.nextPos.x = this.canvas.collider.hitPoint.x + this.canvas.collider.hitNormal.x * this.clearance;
            this.nextPos.y = this.canvas.collider.hitPoint.y + this.canvas.collider.hitNormal.y * this.clearance;
            this.nextPos.z = this.canvas.collider.hitPoint.z + this.canvas.collider.hitNormal.z * this.clearance;
            // hitDistance is treated as the fraction of the step already covered, so this is the
            // unused remainder; a hit at 0.25 leaves 75% of flatStep.
            remaining.x = (1.0F - this.canvas.collider.hitDistance) * flatStep.x;
            remaining.y = (1.0F - this.canvas.collider.hitDistance) * flatStep.y;
            remaining.z = (1.0F - this.canvas.collider.hitDistance) * flatStep.z;
            // Removes the remainder's component along the normal, leaving motion tangent to the
            // surface. With remaining (10,0,0) and normal (-0.6,0,0.8): along = -6, normalPart
            // (3.6,0,-4.8), slide (6.4,0,4.8).
            float along = Vector3.dot(this.canvas.collider.hitNormal, remaining);
            normalPart.x = this.canvas.collider.hitNormal.x * along;
            normalPart.y = this.canvas.collider.hitNormal.y * along;
            normalPart.z = this.canvas.collider.hitNormal.z * along;
            slide.x = remaining.x - normalPart.x;
            slide.y = remaining.y - normalPart.y;
            slide.z = remaining.z - normalPart.z;
            slidPos = new Vector3();
            slidPos.x = this.nextPos.x + slide.x;
            slidPos.y = this.nextPos.y + slide.y;
            slidPos.z = this.nextPos.z + slide.z;
            // The slide is swept again from the contact, so a second surface stops it at its own
            // hit point plus clearance.
            if (this.canvas.collider.sweepSphere(this.nextPos, slide, this.radius, this.canvas.collider)) {
                this.nextPos.x = this.canvas.collider.hitPoint.x + this.canvas.collider.hitNormal.x * this.clearance;
                this.nextPos.y = this.canvas.collider.hitPoint.y + this.canvas.collider.hitNormal.y * this.clearance;
                this.nextPos.z = this.canvas.collider.hitPoint.z + this.canvas.collider.hitNormal.z * this.clearance;
            } else {
                this.nextPos.x = slidPos.x;
                this.nextPos.y = slidPos.y;
                this.nextPos.z = slidPos.z;
            }

            // The vertical part of the step is applied whatever the horizontal collision did.
            this.nextPos.y = this.cameraPos.y + step.y;
        } else {
            this.nextPos.x = this.cameraPos.x + step.x;
            this.nextPos.y = this.cameraPos.y + step.y;
            this.nextPos.z = this.cameraPos.z + step.z;
        }

        // Aim point in world space; desiredPos is reused here because the goal was already copied
        // into goalPos.
        this.desiredPos = transform(this.targetMatrix, this.lookOffset);
        this.viewDir.x = this.desiredPos.x - this.nextPos.x;
        this.viewDir.y = this.desiredPos.y - this.nextPos.y;
        this.viewDir.z = this.desiredPos.z - this.nextPos.z;
        Vector3 view = this.viewDir;
        // Negating turns the direction from the camera to the aim point into the reverse. An M3G
        // camera looks down its local -Z, so its +Z axis must point away from the target.
        view.x = -view.x;
        view.y = -view.y;
        view.z = -view.z;
        this.up.x = 0.0F;
        this.up.y = 1.0F;
        this.up.z = 0.0F;
        Vector3 forward = Vector3.normalized(view);
        // Right comes from world up crossed with forward; the up axis is then rebuilt from forward
        // × right, so all three axes are mutually perpendicular.
        Vector3 right = Vector3.normalized(Vector3.cross(this.up, forward));
        Vector3 upAxis = Vector3.cross(forward, right);
        // Each axis fills a column of the rotation: row 0 holds the x parts of right, upAxis and
        // forward, and so on.
        this.matrix[0] = right.x;
        this.matrix[1] = upAxis.x;
        this.matrix[2] = forward.x;
        this.matrix[3] = 0.0F;
        this.matrix[4] = right.y;
        this.matrix[5] = upAxis.y;
        this.matrix[6] = forward.y;
        this.matrix[7] = 0.0F;
        this.matrix[8] = right.z;
        this.matrix[9] = upAxis.z;
        this.matrix[10] = forward.z;
        this.matrix[11] = 0.0F;
        this.matrix[12] = 0.0F;
        this.matrix[13] = 0.0F;
        this.matrix[14] = 0.0F;
        this.matrix[15] = 1.0F;
        this.cameraTransform.set(this.matrix);
        // setTransform applies the rotation and setTranslation sets the position as a separate
        // component, which is why the matrix translation entries are zero.
        this.camera.setTransform(this.cameraTransform);
        this.camera.setTranslation(this.nextPos.x, this.nextPos.y, this.nextPos.z);
    }

    /**
     * Multiplies a point by a row-major affine matrix with w = 1; the bottom row is ignored, so no
     * projective divide is done.
     */
    private static Vector3 transform(float[] matrix, Vector3 vec) {
        Vector3 result = new Vector3();
        result.x = matrix[0] * vec.x + matrix[1] * vec.y + matrix[2] * vec.z + matrix[3] * 1.0F;
        result.y = matrix[4] * vec.x + matrix[5] * vec.y + matrix[6] * vec.z + matrix[7] * 1.0F;
        result.z = matrix[8] * vec.x + matrix[9] * vec.y + matrix[10] * vec.z + matrix[11] * 1.0F;
        return result;
    }

    // Two-term power series of x, returned in degrees
    private float asinDegrees(float x) {
        // With x = 0.7 this sums 0.7 and -0.7³/3, giving the approximate arcsine in radians before
        // conversion.
        float sum = 0.0F;

        for(int n = 0; n < 2; ++n) {
            float term = power(x, 2 * n + 1);
            float sign = power(-1.0F, n);
            sum += sign * term / (float)(2 * n + 1);
        }

        return (float) Math.toDegrees(sum);
    }

    /**
     * Multiplies n times; n = 0 returns 1, so power(-1, n) yields 1 and then -1 for the two series
     * terms.
     */
    private static float power(float x, int n) {
        float result = 1.0F;

        for(int i = 0; i < n; ++i) {
            result *= x;
        }

        return result;
    }

}
