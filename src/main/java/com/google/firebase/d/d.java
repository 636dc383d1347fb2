package com.google.firebase.d;

/**
 * Progress listener: told a snapshot each time more bytes have been sent (handler u).
 */
interface d {
    void a(i.a_2 snapshot);
}
