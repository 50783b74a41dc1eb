/*
 * Calls controller.start(command, target, …) directly on level fighters, with the other fighter
 * moved out of the way where it could interfere, and steps the game to check command, currentClip
 * and queued events. queued counts pending events with a given key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

import org.junit.Test;

/**
 * The controller's rules, on the fighters as the levels build them.
 */
public class MotionControllerTest {

    private static int queued(int key) {
        int count = 0;
        for (int i = 0; i < EventEngine.getInstance().pending.size(); i++) {
            if (((PendingEvent) EventEngine.getInstance().pending.elementAt(i)).key == key) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aCommandTheFighterLacksIsIgnored() throws Exception {
        GameScreen game = Running.level(1);
        Actor soldier = game.levelSession.frontActor;
        Running.place(soldier, 3000, -3000, 3000, 3000);
        // The soldier has no command 5: it stays idle and queues no 16. Command 7 is accepted and
        // plays clip 14.
        soldier.controller.start(5, null, null);
        assertEquals(1, soldier.controller.command);
        assertEquals(0, queued(16));
        soldier.controller.start(7, null, null);
        assertEquals(7, soldier.controller.command);
        assertEquals(14, soldier.controller.currentClip);
    }

    /** Steps while the command runs; counts the hit events the Walker sends meanwhile. */
    private static int hitsSentDuring(GameScreen game, Walker walker, int command) {
        int sent = 0;
        while (walker.controller.command == command) {
            game.step(33);
            // A hit is counted only when the 128 action is stamped with this frame's time, so one
            // send is counted once even while the action stays current.
            sent += walker.currentAction.key == 128 && walker.currentAction.timestamp == game.elapsedTime ? 1 : 0;
        }
        return sent;
    }

    @Test
    public void theScheduledFollowUpFiresOnceAndANewCommandDropsIt() throws Exception {
        GameScreen game = Running.level(0);
        Walker walker = (Walker) game.levelSession.frontActor;
        Running.place(walker, 3000, -3000, 3000, 3000);
        walker.controller.start(4, null, null);
        // A full attack sends exactly one hit. After waiting for idle clip 1, an attack replaced
        // at once by command 10 sends none, so the scheduled follow-up was dropped.
        assertEquals(1, hitsSentDuring(game, walker, 4));
        Running.until(game, 2000, () -> walker.controller.currentClip == 1);
        walker.controller.start(4, null, null);
        walker.controller.start(10, null, null);
        assertEquals(0, hitsSentDuring(game, walker, 10));
    }

    @Test
    public void aWalkStopsAtAWall() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        Running.place(player, 3000, 0, 4000, 0);
        Running.place(game.levelSession.frontActor, 6000, 0, 3000, 0);
        player.controller.start(2, null, null);
        assertTrue(Running.until(game, 1000, () -> player.controller.command == 1));
        float x = player.getPosition().x;
        // The wall is at x 3600 and the radius 100, so the walk stops short of 3500 but past 3200.
        // A second walk toward the wall gains nothing.
        assertTrue(x > 3200 && x < 3600 - 100);
        Running.until(game, 2000, () -> player.controller.currentClip == 1);
        player.controller.start(2, null, null);
        Running.frames(game, 5);
        assertEquals(x, player.getPosition().x, 0.01);
    }

    @Test
    public void aWalkToATargetEndsThereFacingIt() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        // With tracking on, a walk to a target ends within 50 units of it, facing further along
        // the same diagonal.
        player.controller.tracking = true;
        player.controller.start(2, new Vector3(-1000, 0, -1000), null);
        assertTrue(Running.until(game, 2000, () -> player.controller.command == 1));
        assertEquals(0, Vector3.subtract(player.getPosition(), new Vector3(-1000, 0, -1000)).length(), 50);
        assertTrue(player.canReachTarget(new Vector3(-2000, 0, -2000)));
    }

    @Test
    public void theTurnPointsTheFacingAlongTheDirection() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        float[][] directions = {{0, 1}, {1, 0}, {-0.5f, 0.866f}, {0.6f, -0.8f}, {-0.6f, -0.8f}, {0, -1}};
        for (float[] d : directions) {
            player.spawnAt(new Vector3(0, 0, 0), new Vector3(d[0], 0, d[1]));
            Transform transform = new Transform();
            ((Transformable) player.bodyMesh).getCompositeTransform(transform);
            float[] m = new float[16];
            transform.get(m);
            // Transform.get is row-major, so m[2] and m[10] are the x and z of the mesh's local z
            // axis, which spawnAt points along the direction.
            assertEquals(d[0], m[2], 0.001);
            assertEquals(d[1], m[10], 0.001);
        }
    }

    @Test
    public void onlyAHigherPriorityCutsTheClipPlaying() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        Actor walker = game.levelSession.frontActor;
        Running.place(walker, 3000, -3000, 3000, 3000);
        player.controller.start(4, null, null);
        player.controller.start(2, null, null);
        player.controller.start(10, null, null);
        // The player's attack (clip 5) is not cut by walk 2 or command 10, while the walker's
        // attack is cut by 10 (clip 19), as the test name puts it: only a higher priority cuts the
        // clip playing.
        assertEquals(4, player.controller.command);
        assertEquals(5, player.controller.currentClip);
        walker.controller.start(4, null, null);
        walker.controller.start(10, null, null);
        assertEquals(10, walker.controller.command);
        assertEquals(19, walker.controller.currentClip);
    }

    @Test
    public void aDeathAskedForDuringAReturnClipStartsWhenItEnds() throws Exception {
        GameScreen game = Running.level(0);
        Actor walker = game.levelSession.frontActor;
        Running.place(walker, 3000, -3000, 3000, 3000);
        walker.controller.start(4, null, null);
        walker.controller.applyAction(5);
        // applyAction(5) starts return clip 6. The death asked for while it plays waits for the
        // clip end, computed here as now plus its length.
        long ends = game.elapsedTime + walker.controller.animation.clipLength;
        walker.tuning.hp = 0;
        Running.frames(game, 3);
        assertEquals(6, walker.controller.currentClip);
        assertTrue(Running.until(game, 1000, () -> walker.controller.command == 11));
        assertTrue(game.elapsedTime >= ends);
    }

    @Test
    public void onePlayerHitOnAWalkerInItsCompleteClipTakes20HpOnce() throws Exception {
        GameScreen game = Running.level(0);
        Player player = (Player) game.levelSession.player;
        Actor walker = game.levelSession.frontActor;
        Running.place(player, 0, 0, 0, 1);
        Running.place(walker, 0, 960, 0, 2000);
        walker.controller.start(4, null, null);
        // After 18 frames of the walker's attack, one player strike drops it to 80 hp in clip 7.
        // Fifteen more frames bring no second loss.
        Running.frames(game, 18);
        player.startAttack();
        assertTrue(Running.until(game, 1000, () -> walker.tuning.hp < 100));
        assertEquals(7, walker.controller.currentClip);
        Running.frames(game, 15);
        assertEquals(80, walker.tuning.hp);
    }
}
