// Stand-in for Play services' task completion listener: told the finished task.
package com.google.android.gms.b;

public interface a_2<TTask> {
    void a(TTask task);
}
