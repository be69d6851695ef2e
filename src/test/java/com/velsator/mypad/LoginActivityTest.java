/*
 * Drives the PIN screen through Robolectric as a user would, tapping keypad buttons with the Ui
 * helpers and reading dots, messages and started intents. With no lock stored, setup alone hands
 * over to the main screen. With the lock preference on and a PIN stored, the screen waits for four
 * digits and shows progress as coloured dots. Each test builds a fresh activity, and lockedLogin
 * writes the preferences before the activity is built so they are in place when setup runs.
 */
package com.velsator.mypad;

import static com.velsator.mypad.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Keypad dots in left-to-right order, so index i is filled when i is below the filled count.
     */
    private static final int[] DOTS = {R.id.id_lock_dot_1, R.id.id_lock_dot_2, R.id.id_lock_dot_3, R.id.id_lock_dot_4};

    /**
     * Turns the lock on and stores the PIN 2580 before building and fully setting up the activity;
     * building first would let setup run without a lock.
     */
    private LoginActivity lockedLogin() {
        prefs("com.example.mypad.screenLock").edit()
                .putString("userLockSet", "on").putString("lockPassword", "2580").commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    // How many dots from the left show the primary colour; the rest must be grey.
    private static void assertFilled(LoginActivity login, int filled) {
        for (int i = 0; i < DOTS.length; i++) {
            // With filled 3, dots 1 to 3 expect colorPrimary and dot 4 expects grey; the
            // comparison matches a filter of that colour in SRC_IN mode, so the activity must tint
            // the same way.
            int color = ContextCompat.getColor(login, i < filled ? R.color.colorPrimary : R.color.grey);
            assertEquals("dot " + (i + 1), new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN),
                    ((ImageView) login.findViewById(DOTS[i])).getColorFilter());
        }
    }

    @Test
    public void lockOffStartsMainShowingNotes() {
        // No preferences are written, so the lock is off and setup alone must start MainActivity
        // and finish the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Builds a real MainActivity from the captured intent to check that it opens on the notes
        // section.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Notes", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Notes") instanceof NotesFragment);
    }

    @Test
    public void lockOnUnlocksWithTheStoredPin() {
        LoginActivity login = lockedLogin();
        // While locked nothing is started yet and the locked view is shown.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(shown(login, R.id.id_locked));

        tap(login, R.id.id_button_two);
        tap(login, R.id.id_button_five);
        tap(login, R.id.id_button_eight);
        // Three digits fill three dots; the fourth tap completes 2580 and unlocks.
        assertFilled(login, 3);
        tap(login, R.id.id_button_zero);

        assertTrue(shown(login, R.id.id_unlocked));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void clearRemovesTheLastDigitAndAWrongPinResetsAfterASecond() {
        LoginActivity login = lockedLogin();
        // Clear on an empty entry does nothing and leaves zero dots; after 1 and 2 it removes only
        // the 2, leaving one dot.
        tap(login, R.id.id_button_clear);
        assertFilled(login, 0);
        tap(login, R.id.id_button_one);
        tap(login, R.id.id_button_two);
        tap(login, R.id.id_button_clear);
        assertFilled(login, 1);

        // With 1 kept, 3, 4 and 6 make 1346, which is wrong, so the message shows while all four
        // dots stay filled.
        tap(login, R.id.id_button_three);
        tap(login, R.id.id_button_four);
        tap(login, R.id.id_button_six);
        assertTrue(shown(login, R.id.id_lock_message));
        assertFilled(login, 4);
        // A fifth digit during the wrong-PIN pause is ignored, so four dots remain.
        tap(login, R.id.id_button_seven);
        assertFilled(login, 4);
        // After one second of main-looper time the message hides and the entry resets to empty.
        later(1000);
        assertFalse(shown(login, R.id.id_lock_message));
        assertFilled(login, 0);

        // Entry works again after the reset, and close finishes the screen without starting
        // MainActivity.
        tap(login, R.id.id_button_nine);
        assertFilled(login, 1);
        tap(login, R.id.id_button_close);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
