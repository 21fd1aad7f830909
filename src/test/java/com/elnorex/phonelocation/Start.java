package com.elnorex.phonelocation;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start outside surefire (mvn test-compile exec:java): runs StartHost, which hosts the
 * launcher under Robolectric.
 */
public class Start {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartHost.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon main thread running: exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
