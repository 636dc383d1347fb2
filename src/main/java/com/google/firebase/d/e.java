package com.google.firebase.d;

/**
 * Failure listener: told the final snapshot, whose a() is the error (handler t).
 */
interface e {
    void a(i.a_2 snapshot);
}
