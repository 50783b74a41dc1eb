/*
 * Drives the whole MIDlet through Running: level start, keys, level changes, the game-over and
 * ending screens, pause and resume of the run loop on its own thread, saved progress and the music
 * players. Tests that start the loop stop it by interrupting and joining until the thread has
 * ended, so it cannot keep stepping the shared game in later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class GameScreenTest {

    @Test
    public void startsOnLevelZeroWithThePlayerAndTheWalker() throws Exception {
        GameScreen game = Running.game();
        assertSame(game, Display.getDisplay(Running.midlet).getCurrent());
        // Running records the level and cast present when the game first started.
        assertEquals(0, Running.startLevel);
        assertTrue(Running.startPlayer instanceof Player);
        assertTrue(Running.startFront instanceof Walker);
        assertEquals(100, game.loadProgress);
        game = Running.level(0);
        long start = game.elapsedTime;
        Running.frames(game, 30);
        // 30 frames add 30 × 33 = 990 ms; screen state 4 is play.
        assertEquals(start + 990, game.elapsedTime);
        assertEquals(4, game.screenState);
        assertEquals(3, EventEngine.getInstance().bodies.size());
        // kalashMesh is hidden at the start of level 0.
        assertFalse(game.kalashMesh.isRenderingEnabled());
    }

    @Test
    public void keysWalkAndFight() throws Exception {
        GameScreen game = Running.level(0);
        Actor player = game.levelSession.player;
        Running.place(player, 0, 0, 0, 1);
        Running.place(game.levelSession.frontActor, -3000, 0, 0, 0);
        // UP is mapped through getKeyCode and starts walk command 2. Ten frames move the player
        // more than 300 units toward -x while z stays put.
        game.keyPressed(game.getKeyCode(Canvas.UP));
        assertEquals(2, player.controller.command);
        Running.frames(game, 10);
        assertTrue(player.getPosition().x < -300);
        assertEquals(0, player.getPosition().z, 1);
        Running.until(game, 3000, () -> player.controller.command == 1);
        // Key 5 starts attack 4, whose first action sends 16.
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(4, player.controller.command);
        assertEquals(16, player.currentAction.key);
        // With controls disabled, FIRE leaves the player idle.
        game.controlsEnabled = false;
        Running.until(game, 3000, () -> player.controller.command == 1);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        assertEquals(1, player.controller.command);
    }

    @Test
    public void tenKillsSendThePlayerToTheExitAndLevelOneLoadsThenLevelTwo() throws Exception {
        GameScreen game = Running.level(0);
        LevelDirector director = game.levelSession;
        // Nine kills plus the walker's death make ten and start the transition. Level 1 loads, its
        // slot records 1, and the cast becomes a SoldierAgent in front with a Walker at the side.
        director.kills = 9;
        director.frontActor.tuning.hp = 0;
        assertTrue(Running.until(game, 5000, () -> director.inTransition));
        assertFalse(game.controlsEnabled);
        assertTrue(Running.until(game, 20000, () -> game.level == 1));
        assertEquals(1, game.slotLevels[game.pendingCount]);
        assertEquals(4, game.screenState);
        assertTrue(director.frontActor instanceof SoldierAgent);
        assertTrue(director.sideActor instanceof Walker);
        // Six kills and three escapes plus one more death move on to level 2, where the side actor
        // is a ShakaalAgent.
        director.kills = 6;
        director.escapes = 3;
        director.frontActor.tuning.hp = 0;
        assertTrue(Running.until(game, 20000, () -> game.level == 2));
        assertTrue(director.sideActor instanceof ShakaalAgent);
    }

    @Test
    public void losingThreeLivesShowsScreen17() throws Exception {
        GameScreen game = Running.level(0);
        LevelDirector director = game.levelSession;
        // Two earlier hits plus this death make three, which brings up screen 17, disables
        // controls and stops elapsed time.
        director.hitCount = 2;
        director.player.tuning.hp = 0;
        assertTrue(Running.until(game, 5000, () -> game.screenState == 17));
        assertEquals(3, director.hitCount);
        assertFalse(game.controlsEnabled);
        long stopped = game.elapsedTime;
        Running.frames(game, 5);
        assertEquals(stopped, game.elapsedTime);
    }

    @Test
    public void theLevelTwoEndingShowsScreen18() throws Exception {
        GameScreen game = Running.level(2);
        LevelDirector director = game.levelSession;
        // These counters plus an inactive front actor trigger the level 2 ending: camera state 2,
        // then clip 21 on the player, then screen 18.
        director.kills = 7;
        director.escapes = 1;
        director.frontActor.active = false;
        assertTrue(Running.until(game, 20000, () -> game.cameraState == 2));
        Running.frames(game, 1);
        assertEquals(21, director.player.controller.currentClip);
        assertTrue(Running.until(game, 10000, () -> game.screenState == 18));
    }

    @Test
    public void pauseStopsTheLoopAndAKeyResumesIt() throws Exception {
        GameScreen game = Running.game();
        Thread loop = new Thread(game);
        loop.start();
        Thread.sleep(300);
        // pauseApp sets paused and elapsed time stops; a FIRE key clears paused and the loop
        // advances again.
        Running.midlet.pauseApp();
        assertTrue(game.paused);
        Thread.sleep(100);
        long paused = game.elapsedTime;
        Thread.sleep(200);
        assertEquals(paused, game.elapsedTime);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        assertFalse(game.paused);
        Thread.sleep(200);
        while (loop.isAlive()) {
            loop.interrupt();
            loop.join(100);
        }
        assertTrue(game.elapsedTime > paused);
    }

    @Test
    public void theLevelReachedIsSavedAndANewStartBeginsThere() throws Exception {
        GameScreen game = Running.level(0);
        // The slot's level becomes 2. destroyApp saves it, and a SaveData built through its
        // non-public MIDlet constructor reads it back into playerScores[slot - 1]. A new
        // GameScreen then starts on that level.
        game.slotLevels[game.pendingCount] = 2;
        SaveData saved = Running.midlet.settings;
        Running.midlet.destroyApp(true);
        Constructor<SaveData> load = SaveData.class.getDeclaredConstructor(MIDlet.class);
        load.setAccessible(true);
        Running.midlet.settings = load.newInstance(Running.midlet);
        assertEquals(2, Running.midlet.settings.playerScores[Running.midlet.settings.slot - 1]);
        assertEquals(2, new GameScreen(Running.midlet).level);
        // Saves a score of 0 and puts back the original settings and canvas, so later tests start
        // from level 0 on the same game.
        saved.playerScores[0] = 0;
        saved.save();
        Running.midlet.settings = saved;
        Field canvas = TheLostAstra.class.getDeclaredField("gameCanvas");
        canvas.setAccessible(true);
        canvas.set(Running.midlet, game);
    }

    @Test
    public void theLoopStartedAtLevelOneRunsTheSoldier() throws Exception {
        GameScreen game = Running.game();
        // After unloading, level 1 with screen state 1 and elapsed 0 makes the run loop load that
        // level; screen state 4 marks play.
        game.unloadLevel();
        game.level = 1;
        game.screenState = 1;
        game.elapsedTime = 0;
        Thread loop = new Thread(game);
        loop.start();
        while (game.screenState != 4) {
            Thread.sleep(20);
        }
        Actor soldier = game.levelSession.frontActor;
        Vector3 spawned = soldier.getPosition();
        Thread.sleep(500);
        boolean running = loop.isAlive();
        while (loop.isAlive()) {
            loop.interrupt();
            loop.join(100);
        }
        assertTrue(running);
        // Within 500 ms the soldier holds a pending event owned by the player and has moved from
        // its spawn point.
        assertSame(game.levelSession.player, soldier.pendingEvent.owner);
        assertTrue(Vector3.subtract(soldier.getPosition(), spawned).length() > 0);
    }

    @Test
    public void theMenuMusicPlaysWhileLoadingAndTheGameMusicInPlay() throws Exception {
        GameScreen game = Running.level(0);
        // During play only the game music runs; playSound(1) swaps to the menu music.
        assertEquals(javax.microedition.media.Player.STARTED, game.soundManager.musicPlayer.getState());
        assertTrue(game.soundManager.menuPlayer.getState() != javax.microedition.media.Player.STARTED);
        game.soundManager.playSound((byte) 1);
        assertEquals(javax.microedition.media.Player.STARTED, game.soundManager.menuPlayer.getState());
        assertTrue(game.soundManager.musicPlayer.getState() != javax.microedition.media.Player.STARTED);
        assertNotNull(game.soundManager.musicPlayer);
        javax.microedition.media.Player menu = game.soundManager.menuPlayer;
        javax.microedition.media.Player music = game.soundManager.musicPlayer;
        // Switching music closes the player that was replaced, so both earlier players end CLOSED.
        // playSound(4) then starts a fresh game music player.
        game.soundManager.playMenuMusic();
        game.soundManager.playGameMusic();
        assertEquals(javax.microedition.media.Player.CLOSED, menu.getState());
        assertEquals(javax.microedition.media.Player.CLOSED, music.getState());
        game.soundManager.playSound((byte) 4);
        assertEquals(javax.microedition.media.Player.STARTED, game.soundManager.musicPlayer.getState());
    }
}
