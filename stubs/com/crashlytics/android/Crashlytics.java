// Stand-in for the Crashlytics kit: a kit that Fabric.with is given; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    @Override
    public String toString() {
        return "Crashlytics";
    }
}
