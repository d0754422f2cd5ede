/*
 * Checks that Splash.XATOLIK_YOZISH turns an exception into exactly one notification. Its title is
 * the file name of the top stack frame, its sub-text that frame's line number, and its text the
 * exception's toString.
 */
package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splash.XATOLIK_YOZISH posts a notification naming where an error happened. */
@RunWith(RobolectricTestRunner.class)
public class ErrorNoticeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void errorNoticeNamesTheFileAndLine() {
        Exception error = new IllegalStateException("no such table: zakaz");
        // The line is read from the exception's own top frame, so the expectation follows wherever
        // the constructor call sits.
        int line = error.getStackTrace()[0].getLineNumber();
        Context context = TestSupport.context();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        Splash.XATOLIK_YOZISH(error, context);
        // settle waits until the notification manager holds a notification before the checks run.
        TestSupport.settle(() -> shadowOf(notifications).size() > 0);

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("ErrorNoticeTest.java", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(String.valueOf(line), posted.get(0).extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("java.lang.IllegalStateException: no such table: zakaz", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
