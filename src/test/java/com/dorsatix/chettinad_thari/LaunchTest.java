package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: launch. */
public class LaunchTest extends ShopTest {
    @Test
    public void firstLaunchAsksTheStoreVersionThenOpensLogin() throws Exception {
        Activity splash = launch(Splash_Screen.class, new Intent(Intent.ACTION_MAIN));
        Activity next = follow(splash);
        assertEquals(Login_Page.class, next.getClass());
        assertEquals(false, splash.getSharedPreferences("com.dorsatix.chettinad_thari", 0).getBoolean("firstRun", true));
    }
}
