/*
 * Drives the EventEngine singleton with the bodies of level 0. Each test first empties the pending
 * Vector so that only its own events are queued. enqueue orders events by priority and returns a
 * short sequence that removeEvent takes, and each game step dispatches the queue to the registered
 * bodies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The engine's queue and dispatch, with the bodies of a level as GameScreen builds it.
 */
public class EventEngineTest {

    private static PendingEvent event(int key, int priority, Actor owner, float range, long limit) {
        // The event sits at the owner's position at creation time, so its range is measured from
        // there.
        return new PendingEvent(key, owner.getPosition(), range, 0, limit, false, (byte) 0, priority, owner);
    }

    @Test
    public void theQueueKeepsHigherPrioritiesFirstAndEqualOnesInArrivalOrder() throws Exception {
        GameScreen game = Running.level(0);
        EventEngine engine = EventEngine.getInstance();
        Actor walker = game.levelSession.frontActor;
        engine.pending.removeAllElements();
        PendingEvent low = event(4, 60, walker, 1, 0);
        PendingEvent first = event(16, 90, walker, 1, 0);
        PendingEvent second = event(128, 90, walker, 1, 0);
        PendingEvent top = event(256, 100, walker, 1, 0);
        engine.enqueue(low);
        engine.enqueue(first);
        engine.enqueue(second);
        short sequence = engine.enqueue(top);
        // Priority 100 comes first, then the two 90s in the order they were enqueued, then 60.
        assertSame(top, engine.pending.elementAt(0));
        assertSame(first, engine.pending.elementAt(1));
        assertSame(second, engine.pending.elementAt(2));
        assertSame(low, engine.pending.elementAt(3));
        // Removing by the returned sequence drops the head, and the first 90 moves up.
        engine.removeEvent(sequence);
        assertSame(first, engine.pending.elementAt(0));
    }

    @Test
    public void anEventReachesTheBodiesWhoseMaskItMatchesWithinItsRange() throws Exception {
        GameScreen game = Running.level(0);
        EventEngine engine = EventEngine.getInstance();
        LevelDirector director = game.levelSession;
        Actor walker = director.frontActor;
        engine.pending.removeAllElements();
        // With range 1 the walker is out of reach and nothing dies. With range 30000 the whole
        // level is covered, and the walker is killed, counted, deactivated, removed from the
        // bodies, and the event is consumed.
        engine.enqueue(event(256, 100, walker, 1, 0));
        game.step(33);
        assertEquals(0, director.kills);
        engine.pending.removeAllElements();
        engine.enqueue(event(256, 100, walker, 30000, 0));
        game.step(33);
        assertEquals(1, director.kills);
        assertFalse(walker.active);
        assertFalse(engine.bodies.contains(walker));
        assertEquals(0, engine.pending.size());
    }

    @Test
    public void aBodyNeverHearsItsOwnEventsAndDueEventsExpire() throws Exception {
        GameScreen game = Running.level(0);
        EventEngine engine = EventEngine.getInstance();
        Actor player = game.levelSession.player;
        engine.pending.removeAllElements();
        // Limit is now plus 50 ms. The player owns the event, so its hp stays at 100. After one 33
        // ms frame the event is still queued; two more frames (99 ms) pass the limit and it is
        // gone.
        engine.enqueue(event(128, 90, player, 30000, game.elapsedTime + 50));
        player.tuning.hp = 100;
        Running.frames(game, 1);
        assertEquals(100, player.tuning.hp);
        assertEquals(1, engine.pending.size());
        Running.frames(game, 2);
        assertEquals(0, engine.pending.size());
    }
}
