package com.google.firebase.d;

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
    private static class Job extends i<i.a_2> {
        private final String key;

        Job(String key) {
            this.key = key;
        }

        @Override
        protected Object h() {
            return key;
        }

        @Override
        protected i.a_2 l() {
            return new i.a_2(null);
        }

        @Override
        protected void t() {
        }
    }

    @Test
    public void listenersHearTheEndOnceUnlessRemoved() {
        Job job = new Job("a");
        List<Object> heard = new ArrayList<>();
        z<Object, i.a_2> listeners = new z<>(job, i.SUCCESS, (target, result) -> heard.add(target));
        listeners.a(null, null, "early");
        listeners.a(null, null, "removed");
        listeners.a("removed");

        i.access$000(job);
        listeners.a();
        listeners.a(null, null, "late");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Arrays.asList("early", "late"), heard);
    }

    @Test
    public void registryKeepsTheNewerTaskUnderOneKey() {
        Job older = new Job("same");
        Job newer = new Job("same");
        w.a().a(older);
        w.a().a(newer);
        w.a().b(older);
        Map<String, java.lang.ref.WeakReference<i>> tasks = ReflectionHelpers.getField(w.a(), "b");
        assertSame(newer, tasks.get("same").get());
        w.a().b(newer);
        assertEquals(null, tasks.get("same"));
    }
}
