package com.lansanix.hqpayrn;

import com.lansanix.hqpayrn.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in and the app as Android does, and prints
 * what the first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Backend stand-in: " + backend.baseUrl());
        System.out.println("First screen (" + splash.getClass().getSimpleName() + ") shows:");
        for (String text : screen(splash)) {
            System.out.println("  " + text);
        }
    }
}
