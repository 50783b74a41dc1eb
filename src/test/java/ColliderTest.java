/*
 * Builds a Collider for any level by briefly setting GameScreen.level on the shared game, because
 * the constructor reads the level from it. Tests then sweep spheres of radius 100 along
 * displacement vectors. sweepSphere returns whether the move hits, and stores the plane normal and
 * the fraction of the move travelled before contact.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Sphere sweeps against the collision planes of the shipped level files.
 */
public class ColliderTest {

    private static Collider scene(int level) throws Exception {
        GameScreen game = Running.game();
        int playing = game.level;
        game.level = level;
        Collider scene = new Collider(game);
        // Restores the level so the shared game keeps playing its own.
        game.level = playing;
        return scene;
    }

    @Test
    public void aMoveIntoTheOuterWallHitsItAndStoresTheFraction() throws Exception {
        Collider scene = scene(0);
        assertTrue(scene.sweepSphere(new Vector3(0, 0, 0), new Vector3(4000, 0, 0), 100, scene));
        assertEquals(-1, scene.hitNormal.x, 0.001);
        // The wall is at x 3600, so a sphere of radius 100 touches it at x 3500: 3500 / 4000 =
        // 0.875 of the move.
        assertEquals((3600 - 100) / 4000.0f, scene.hitDistance, 0.001);
        assertFalse(scene.sweepSphere(new Vector3(0, 0, 0), new Vector3(500, 0, 0), 100, scene));
        // A move away from the wall that stays inside the level hits nothing.
        assertFalse(scene.sweepSphere(new Vector3(3400, 0, 0), new Vector3(-4000, 0, 0), 100, scene));
    }

    @Test
    public void aPillarStopsAMoveFromOutside() throws Exception {
        Collider scene = scene(0);
        // At z -1500 a pillar face pointing to -x stands between x 2900 and 3200. The same move at
        // z 0 passes clear.
        assertTrue(scene.sweepSphere(new Vector3(2800, 0, -1500), new Vector3(400, 0, 0), 100, scene));
        assertEquals(-1, scene.hitNormal.x, 0.001);
        assertFalse(scene.sweepSphere(new Vector3(2800, 0, 0), new Vector3(400, 0, 0), 100, scene));
    }

    @Test
    public void everyLevelEnclosesItsStartAndItsPoints() throws Exception {
        // Per level, the start and spawn points as {x, z}.
        float[][][] points = {
            {{0, 0}, {-1869, -3400}, {1896, 3381}, {0, -5000}, {0, 3000}, {-3080, -6500}},
            {{0, 0}, {-3350, -260}, {3600, -260}, {2877, 2863}, {-3000, -4000}, {3430, -250}},
            {{0, 0}, {3470, -8522}, {0, 5700}, {0, -8400}, {-3470, -8522}, {0, -600}}};
        for (int level = 0; level < 3; level++) {
            Collider scene = scene(level);
            for (float[] p : points[level]) {
                for (int side = 0; side < 4; side++) {
                    // Four axis directions, in steps of 200 units.
                    Vector3 step = new Vector3(side == 0 ? 200 : side == 1 ? -200 : 0, 0, side == 2 ? 200 : side == 3 ? -200 : 0);
                    Vector3 at = new Vector3(p[0], 0, p[1]);
                    int steps = 0;
                    // Steps until a sweep hits. The counter caps the search at 100 steps (20000
                    // units), so an open side fails the assertion instead of looping forever.
                    while (!scene.sweepSphere(at, step, 100, scene) && steps++ < 100) {
                        at = Vector3.add(at, step);
                    }
                    assertTrue(steps < 100);
                }
            }
        }
    }
}
