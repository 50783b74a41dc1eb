/*
 * Steps level 0 through Running and reads the camera node's composite transform along with
 * GameScreen's camera fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Transform;

import org.junit.Test;

/**
 * The camera that follows the player, as the game loop moves it.
 */
public class ChaseCameraTest {

    @Test
    public void theCameraLooksDownAtThePlayerWithoutScalingTheView() throws Exception {
        GameScreen game = Running.level(0);
        Running.frames(game, 10);
        Transform transform = new Transform();
        game.camera.camera.getCompositeTransform(transform);
        float[] m = new float[16];
        transform.get(m);
        // Transform.get fills the matrix row-major, so m[6] is the y component of the camera's
        // local z axis. A non-zero value means the view is tilted down.
        assertTrue(Math.abs(m[6]) > 0.05);
        for (int column = 0; column < 3; column++) {
            // Each of the first three columns has unit length, so the rotation adds no scale.
            assertEquals(1, Math.sqrt(m[column] * m[column] + m[column + 4] * m[column + 4] + m[column + 8] * m[column + 8]), 0.0001);
        }
    }

    @Test
    public void whileThePlayerGoesDownTheCameraSwingsBehindIt() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        Running.place(player, 0, 0, 0, 1);
        Running.place(game.levelSession.frontActor, 0, 3000, 0, 0);
        Running.frames(game, 1);
        // Zero hp puts the player down. 75 frames later the camera has moved to state 1 at angle
        // 182.
        player.tuning.hp = 0;
        Running.frames(game, 75);
        assertEquals(1, game.cameraState);
        assertEquals(182, game.camera.angle, 0.001);
        float[] at = new float[3];
        game.camera.camera.getTranslation(at);
        assertEquals(0, at[0], 100);
        // The camera stays near x 0 and ends far out on the negative z side.
        assertTrue(at[2] < -1100);
    }
}
