/*
 * Queues a marker pair for "move", a task marked "move" and an unmarked task. It then checks that
 * runEvents runs the first marker callback, the marked task, the second callback and the plain
 * task, in that order.
 */
package org.fenrenex.game.test;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScenarioExecutorTest {

    @Test
    public void runEventsWaitsForQueuedTasksAndTheirMarkers() {
        ScenarioExecutor executor = new ScenarioExecutor();
        List<String> ran = new ArrayList<>();
        executor.executeWithMarkers("move", () -> ran.add("before"), () -> ran.add("after"));
        executor.executeMarked(() -> ran.add("move"), "move");
        executor.execute(() -> ran.add("plain"));

        executor.runEvents();

        assertEquals(Arrays.asList("before", "move", "after", "plain"), ran);
    }
}
