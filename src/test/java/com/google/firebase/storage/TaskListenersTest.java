/*
 * Tests TaskListeners and StorageTaskManager directly on a task that does nothing. One test takes
 * a listener list through add, remove, completion and a late add, and records which targets the
 * handler is raised for. The other registers two tasks under one key and checks which unregister
 * call clears the entry.
 */
package com.google.firebase.storage;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskListenersTest {

    /** A task that does nothing; its key is given. */
    private static class Job extends StorageTask<StorageTask.SnapshotBase> {
        private final String key;

        Job(String key) {
            this.key = key;
        }

        @Override
        protected Object getReference() {
            return key;
        }

        @Override
        protected StorageTask.SnapshotBase getSnapshot() {
            // The error is null, so completeRun sets the state to SUCCESS.
            return new StorageTask.SnapshotBase(null);
        }

        @Override
        protected void run() {
        }
    }

    @Test
    public void listenersHearTheEndOnceUnlessRemoved() {
        Job job = new Job("a");
        List<Object> heard = new ArrayList<>();
        TaskListeners<Object, StorageTask.SnapshotBase> listeners = new TaskListeners<>(job, StorageTask.SUCCESS, (target, result) -> heard.add(target));
        listeners.addListener(null, null, "early");
        listeners.addListener(null, null, "removed");
        listeners.removeListener("removed");

        // Here this only sets the state to SUCCESS. notifyListeners then delivers to "early", and
        // "late", added once the state matches, gets a catch-up delivery. Idling the main looper
        // runs both deliveries in order, and "removed" gets none.
        StorageTask.completeRun(job);
        listeners.notifyListeners();
        listeners.addListener(null, null, "late");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Arrays.asList("early", "late"), heard);
    }

    @Test
    public void registryKeepsTheNewerTaskUnderOneKey() {
        Job older = new Job("same");
        Job newer = new Job("same");
        StorageTaskManager.getInstance().register(older);
        StorageTaskManager.getInstance().register(newer);
        // The entry now holds newer, not older, so this call leaves it registered. The local
        // variables keep both tasks reachable, so the weak reference is not cleared.
        StorageTaskManager.getInstance().unregister(older);
        Map<String, java.lang.ref.WeakReference<StorageTask>> tasks = ReflectionHelpers.getField(StorageTaskManager.getInstance(), "tasks");
        assertSame(newer, tasks.get("same").get());
        StorageTaskManager.getInstance().unregister(newer);
        assertEquals(null, tasks.get("same"));
    }
}
