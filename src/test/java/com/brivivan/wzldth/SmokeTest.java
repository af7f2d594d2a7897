package com.brivivan.wzldth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivivan.wzldth.activity.AlertActivity;
import com.brivivan.wzldth.activity.Loading_Activity;
import com.brivivan.wzldth.activity.MainActivity;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void launch() throws Exception {
        Loading_Activity loading = start(Loading_Activity.class);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), next.getComponent().getClassName());
        signIn(0);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> true);
    }
}
