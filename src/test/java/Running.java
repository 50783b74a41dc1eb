import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.m3g.Transformable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, as the README's start command does, waits for its first
 * level to load and ends the game loop's thread, so that the tests step the frames themselves.
 */
final class Running {
    static TheLostAstra midlet;
    static GameScreen screen;
    /** What the real start built. */
    static int startLevel;
    static Actor startPlayer;
    static Actor startFront;
    static Thread loop;

    static synchronized GameScreen game() throws Exception {
        if (screen == null) {
            Headless.main(new String[] {"--appclassloader", "system", "TheLostAstra"});
            midlet = (TheLostAstra) MIDletBridge.getCurrentMIDlet();
            while (Display.getDisplay(midlet).getCurrent() == null) {
                Thread.sleep(20);
            }
            screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
            while (screen.screenState != 4) {
                Thread.sleep(20);
            }
            Field field = GameScreen.class.getDeclaredField("loop");
            field.setAccessible(true);
            loop = (Thread) field.get(screen);
            while (loop.isAlive()) {
                loop.interrupt();
                loop.join(100);
            }
            startLevel = screen.level;
            startPlayer = screen.levelSession.player;
            startFront = screen.levelSession.frontActor;
        }
        return screen;
    }

    /** Builds a level afresh, as a level change does. */
    static GameScreen level(int level) throws Exception {
        GameScreen game = game();
        game.unloadLevel();
        game.level = level;
        game.loadLevel();
        game.levelSession.hitCount = 0;
        return game;
    }

    static void frames(GameScreen game, int count) {
        for (int i = 0; i < count; i++) {
            game.step(33);
        }
    }

    /** Steps until the condition holds, for at most the given game time. */
    static boolean until(GameScreen game, long millis, Condition condition) {
        long end = game.elapsedTime + millis;
        while (!condition.holds()) {
            if (game.elapsedTime > end) {
                return false;
            }
            game.step(33);
        }
        return true;
    }

    interface Condition {
        boolean holds();
    }

    /** Stands the actor at (x, z), turned toward (toX, toZ). */
    static void place(Actor actor, float x, float z, float toX, float toZ) {
        ((Transformable) actor.bodyMesh).setTranslation(x, 0, z);
        Vector3 facing = Vector3.normalized(new Vector3(toX - x, 0, toZ - z));
        float yaw = actor.controller.turnFor(MotionController.cosineBetween(new Vector3(0, 0, 1), facing));
        ((Transformable) actor.bodyMesh).setOrientation(facing.x < 0 ? -yaw : yaw, 0, 1, 0);
        actor.position = actor.getPosition();
    }

    static float distance(Actor a, Actor b) {
        return Vector3.subtract(a.getPosition(), b.getPosition()).length();
    }
}
