package com.tapadoo.mydublinbus;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.tapadoo.mydublinbus.data.MyDublinBusContract;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void servers() {
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        TestSupport.closeDatabase();
    }

    @Test
    public void seedsTwoDemoScreens() {
        BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
        TestSupport.waitUntil(() -> count(app) == 2);
    }

    private static int count(BusApplication app) {
        try (Cursor c = app.getContentResolver().query(MyDublinBusContract.Screens.contentUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
