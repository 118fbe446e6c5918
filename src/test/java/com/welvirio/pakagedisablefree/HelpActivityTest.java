/*
 * Opens HelpActivity with the help_flag extra and checks what its OK and feedback handlers start.
 * With false, the intro checkbox shows; once it is ticked and confirmed, MainActivity opens as a
 * fresh task, and later opens go straight to main. With true, as when help is opened from the
 * menu, the box is hidden and nothing starts on its own.
 */
package com.welvirio.pakagedisablefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private HelpActivity open(boolean helpFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        intent.putExtra("help_flag", helpFlag);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    /**
     * Takes from the application's queue of started intents, so each call uses one up, and null
     * means nothing more was started.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void okWithTheBoxTickedOpensMainAndLaterStartsSkipHelp() {
        HelpActivity help = open(false);
        CheckBox box = help.findViewById(R.id.intro_flag_cb);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertNull(nextStarted());
        box.setChecked(true);
        help.onClickOK(null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes main replace the intro screen, so Back does not
        // return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());

        // The ticked box is remembered, so this second open forwards straight to MainActivity
        // without any click.
        open(false);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void helpFromTheMenuHidesTheBox() {
        HelpActivity help = open(true);
        assertEquals(View.GONE, help.findViewById(R.id.intro_flag_cb).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void feedbackOpensTheMailComposer() {
        HelpActivity help = open(true);
        help.onClickFeedback(null);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(help.getString(R.string.app_name)));
    }
}
