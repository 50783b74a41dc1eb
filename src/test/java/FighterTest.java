/*
 * Runs real levels through the Running helpers and checks each fighter through its controller
 * command, its current action key, tuning.hp and the LevelDirector counters. The tests treat
 * Running.until's boolean as whether the condition became true within the time budget given. The
 * commands seen here follow the test names and keys: 1 idle, 2 walk, 3 back off, 4 attack, 11
 * death.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Each fighter's job, from the real start of its level as GameScreen and LevelDirector build it.
 */
public class FighterTest {

    @Test
    public void theWalkerWalksToThePlayerAndTurnsToFaceIt() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        Actor walker = game.levelSession.frontActor;
        // The walker closes to within 1000 units and then faces the player.
        assertTrue(Running.until(game, 60000, () -> Running.distance(walker, player) <= 1000));
        assertTrue(walker.canReachTarget(player.getPosition()));
    }

    @Test
    public void theWalkersAttackSends16Then128AtTheScheduledTimeAndTakes10Hp() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        Walker walker = (Walker) game.levelSession.frontActor;
        // Starting 980 away, the walker is already close enough to attack.
        Running.place(walker, 0, 980, 0, 0);
        assertTrue(Running.until(game, 10000, () -> walker.controller.command == 4));
        assertEquals(16, walker.currentAction.key);
        long started = game.elapsedTime;
        int attack = game.animationTable.clipLengths[game.animationTable.findActionIndex((byte) 5, "insect")];
        assertTrue(Running.until(game, 2000, () -> walker.currentAction.key == 128));
        // The 128 follow-up fires followUpLead ms before the insect attack clip ends, within one
        // 33 ms frame.
        assertEquals(attack - walker.followUpLead, game.elapsedTime - started, 33);
        assertTrue(Running.until(game, 1000, () -> player.tuning.hp < 100));
        // One walker hit takes 10 hp from 100.
        assertEquals(90, player.tuning.hp);
    }

    @Test
    public void thePlayerTurnsToAWalkerBehindItAndItsAttackTakes20Hp() throws Exception {
        GameScreen game = Running.level(0);
        Player player = (Player) game.levelSession.player;
        Actor walker = game.levelSession.frontActor;
        Running.place(player, 0, 0, 0, 1);
        // With the walker behind it, pressing 5 makes the player turn and strike, and that hit
        // takes 20 hp.
        Running.place(walker, 0, -960, 0, 0);
        game.keyPressed(Canvas.KEY_NUM5);
        assertTrue(Running.until(game, 3000, () -> player.controller.command == 1));
        assertEquals(80, walker.tuning.hp);
    }

    @Test
    public void theWalkersDeathCountsAKillAndItRespawns() throws Exception {
        GameScreen game = Running.level(0);
        LevelDirector director = game.levelSession;
        Actor walker = director.frontActor;
        walker.tuning.hp = 0;
        assertTrue(Running.until(game, 3000, () -> director.kills == 1));
        assertFalse(walker.alive);
        assertFalse(walker.active);
        long died = game.elapsedTime;
        assertTrue(Running.until(game, 5000, () -> walker.active));
        // The walker respawns after spawnIntervalMs, within two frames, at full hp, and the kill
        // count is not raised again.
        assertEquals(director.spawnIntervalMs, game.elapsedTime - died, 66);
        assertEquals(100, walker.tuning.hp);
        // kalashMesh is being rendered once the walker has respawned.
        assertTrue(game.kalashMesh.isRenderingEnabled());
        assertEquals(1, director.kills);
    }

    @Test
    public void thePlayerGoesDownCountsAHitAndRespawns() throws Exception {
        GameScreen game = Running.level(0);
        LevelDirector director = game.levelSession;
        Actor player = director.player;
        player.tuning.hp = 0;
        Running.frames(game, 1);
        // On the same frame the player goes down, controls are disabled, the camera switches to
        // state 1 and the death command starts.
        assertFalse(game.controlsEnabled);
        assertEquals(1, game.cameraState);
        assertEquals(11, player.controller.command);
        assertTrue(Running.until(game, 3000, () -> !player.active));
        assertEquals(1, director.hitCount);
        // A second death is not counted on respawn; controls and camera state 0 come back.
        assertTrue(Running.until(game, 5000, () -> player.active));
        assertEquals(100, player.tuning.hp);
        assertTrue(game.controlsEnabled);
        assertEquals(0, game.cameraState);
        assertEquals(1, director.hitCount);
    }

    @Test
    public void thePlayerRespawnsAtAPointFarFromTheWalkerFacingAlongItsNormal() throws Exception {
        GameScreen game = Running.level(0);
        LevelDirector director = game.levelSession;
        Actor player = director.player;
        Running.place(director.frontActor, 0, 3000, 0, 0);
        // The walker is parked far away and its nextTime pushed out of reach.
        director.frontActor.nextTime = Long.MAX_VALUE;
        for (int i = 0; i < 10; i++) {
            // An inactive player whose timer is 0 respawns on the next frame. All ten respawns
            // land at z -5000, one of level 0's points, and face the origin.
            player.active = false;
            player.timer = 0;
            Running.frames(game, 1);
            assertTrue(player.active);
            assertEquals(-5000, player.getPosition().z, 0.001);
            assertTrue(player.canReachTarget(new Vector3(0, 0, 0)));
        }
    }

    @Test
    public void eachEnemyBacksOffFromADefenceCloseToItFarFromTheOrigin() throws Exception {
        // Each row is {level, player z, enemy z}. The two are 150 apart near the far edge, within
        // the defence event's range of 200. On level 2 the enemy is the side actor.
        int[][] places = {{0, -3000, -3150}, {1, -3000, -3150}, {2, -7400, -7550}};
        for (int[] place : places) {
            GameScreen game = Running.level(place[0]);
            Actor player = game.levelSession.player;
            Actor enemy = place[0] == 2 ? game.levelSession.sideActor : game.levelSession.frontActor;
            Running.place(player, 0, place[1], 0, place[2]);
            Running.place(enemy, 0, place[2], 0, place[1]);
            EventEngine.getInstance().enqueue(new PendingEvent(64, player.getPosition(), 200, game.elapsedTime, 0, false, (byte) 0, 70, player));
            Running.frames(game, 1);
            assertEquals(3, enemy.controller.command);
        }
    }

    @Test
    public void theSoldierFightsOnLevelOne() throws Exception {
        GameScreen game = Running.level(1);
        Actor player = game.levelSession.player;
        Actor soldier = game.levelSession.frontActor;
        Running.place(soldier, 0, 750, 0, 0);
        assertTrue(Running.until(game, 10000, () -> player.tuning.hp < 100));
        // A soldier hit takes 20 hp.
        assertEquals(80, player.tuning.hp);
        assertEquals(4, soldier.controller.command);
    }

    @Test
    public void theShakaalFightsOnLevelTwoOnceThePlayerIsNear() throws Exception {
        GameScreen game = Running.level(2);
        Actor player = game.levelSession.player;
        Actor shakaal = game.levelSession.sideActor;
        Running.place(player, 0, -7400, 0, -8400);
        Running.place(shakaal, 0, -8300, 0, 0);
        assertTrue(Running.until(game, 10000, () -> player.tuning.hp < 100));
        // A Shakaal hit takes 25 hp, and it is left in command 4 or 5.
        assertEquals(75, player.tuning.hp);
        int command = shakaal.controller.command;
        assertTrue(command == 4 || command == 5);
    }
}
