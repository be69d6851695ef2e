/*
 * Covers the settings screen, reached as a user reaches it from the main screen's menu, and its
 * about, advertisement, screen-lock and export/import pages. Pages are fragments placed in one
 * frame, so page() returns null while the list shows, and the action-bar title tracks the open
 * page. Checks go through the Ui helpers, shared preferences, started intents and toasts. The
 * export checks use a real file in the public documents folder, with the runtime
 * storage-permission flow replayed through Robolectric's activity shadow.
 */
package com.velsator.mypad;

import static com.velsator.mypad.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void openFromMain() {
        // Runs before each test: opens settings through the main screen's menu item and builds
        // SettingsActivity from the very intent that item started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.id_settings_menu);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    private String title() {
        return settings.getSupportActionBar().getTitle().toString();
    }

    private Fragment page() {
        return settings.getSupportFragmentManager().findFragmentById(R.id.id_settings_frame_content);
    }

    private String nextLink() {
        // Takes the next started activity, requires it to be a view intent, and returns its data
        // URI.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private Switch slider(int id) {
        return settings.findViewById(id);
    }

    @Test
    public void entriesOpenTheirPagesAndUpOrBackReturnsToTheList() {
        assertEquals("Settings", title());
        tap(settings, R.id.id_about_settings);
        assertEquals("About", title());
        assertTrue(page() instanceof AboutFragment);
        // Back removes the page fragment and restores the list title; idle lets the fragment
        // transaction finish before the check.
        settings.onBackPressed();
        idle();
        assertEquals("Settings", title());
        assertNull(page());

        tap(settings, R.id.id_advertisement_settings);
        assertTrue(page() instanceof AdvertisementFragment);
        assertEquals("Advertisement", title());
        // The up arrow on a page returns to the list, just as back does, without finishing the
        // activity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        idle();
        assertEquals("Settings", title());
        assertNull(page());
        assertFalse(settings.isFinishing());

        tap(settings, R.id.id_screen_lock_settings);
        assertEquals("Screen Lock", title());
        assertTrue(page() instanceof ScreenLockFragment);
        settings.onBackPressed();
        tap(settings, R.id.id_import_export_settings);
        assertEquals("Export", title());
        assertTrue(page() instanceof ExportFragment);
        settings.onBackPressed();
        idle();

        // Up with no page open finishes the activity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutOpensTheDeveloperAndStorePages() {
        tap(settings, R.id.id_about_settings);
        // The logo opens the developer page, and rate opens the store listing for the app's
        // package.
        tap(settings, R.id.image_logo_link);
        assertEquals("http://developer-site.example/", nextLink());
        tap(settings, R.id.id_rate_app);
        assertEquals("market://details?id=com.example.mypad", nextLink());
    }

    @Test
    public void adSwitchSavesOnOffAndTheSettingsAdBarFollows() {
        tap(settings, R.id.id_advertisement_settings);
        // The switch starts on and, with a network, the page shows its ad bar and no warning.
        assertTrue(slider(R.id.id_advertisement_switch).isChecked());
        assertTrue(shown(settings, R.id.id_settings_ads_bar));
        assertFalse(shown(settings, R.id.id_advertisement_warning_message));

        // Each tap writes off or on to the advertisement preference and hides or shows the bar at
        // once.
        tap(settings, R.id.id_advertisement_switch);
        assertEquals("off", prefs("com.example.mypad.advertisement").getString("advertisementEnabled", null));
        assertFalse(shown(settings, R.id.id_settings_ads_bar));
        tap(settings, R.id.id_advertisement_switch);
        assertEquals("on", prefs("com.example.mypad.advertisement").getString("advertisementEnabled", null));
        assertTrue(shown(settings, R.id.id_settings_ads_bar));

        // The two shop labels open the product links held in string resources.
        touchWord(settings, "Flipkart");
        assertEquals(settings.getString(R.string.flip_kart_products), nextLink());
        touchWord(settings, "Amazon");
        assertEquals(settings.getString(R.string.amazon_products), nextLink());
    }

    @Test
    public void adPageWarnsWithoutANetworkAndShowsNoAdBar() {
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the page warns and hides its ad bar, while the switch still
        // shows on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(settings, R.id.id_advertisement_settings);
        assertTrue(shown(settings, R.id.id_advertisement_warning_message));
        assertTrue(slider(R.id.id_advertisement_switch).isChecked());
        assertFalse(shown(settings, R.id.id_settings_ads_bar));
    }

    private void setLock(String lock, String confirm) {
        // Types the new PIN and its confirmation, then submits.
        type(settings, R.id.id_new_lock, lock);
        type(settings, R.id.id_confirm_lock, confirm);
        tap(settings, R.id.id_set_lock);
    }

    @Test
    public void aFourDigitPinTypedTwiceIsSavedAndTurnsTheLockOn() {
        tap(settings, R.id.id_screen_lock_settings);
        // With no PIN yet only the set-lock form shows, and tapping the switch leaves it off.
        assertTrue(shown(settings, R.id.id_screen_lock_set_lock_layout));
        assertFalse(shown(settings, R.id.id_screen_lock_curr_lock_layout));
        tap(settings, R.id.id_screen_lock_switch);
        assertFalse(slider(R.id.id_screen_lock_switch).isChecked());

        // Three digits fail the length check, and the warning hides after two seconds.
        setLock("123", "123");
        assertEquals("Lock length should be 4.", text(settings, R.id.id_screen_lock_warning_message));
        assertTrue(shown(settings, R.id.id_screen_lock_warning_message));
        later(2000);
        assertFalse(shown(settings, R.id.id_screen_lock_warning_message));
        // Differing entries fail, and no PIN is stored.
        setLock("1234", "4321");
        assertEquals("Lock mismatch, try again.", text(settings, R.id.id_screen_lock_warning_message));
        assertFalse(prefs("com.example.mypad.screenLock").contains("lockPassword"));

        // Matching four digits store the PIN, set passLockSet and userLockSet to on, and swap the
        // set form for the current-lock form.
        setLock("1234", "1234");
        assertEquals("New lock set", text(settings, R.id.id_screen_lock_warning_message));
        assertEquals("1234", prefs("com.example.mypad.screenLock").getString("lockPassword", null));
        assertEquals("on", prefs("com.example.mypad.screenLock").getString("passLockSet", null));
        assertEquals("on", prefs("com.example.mypad.screenLock").getString("userLockSet", null));
        assertTrue(slider(R.id.id_screen_lock_switch).isChecked());
        assertTrue(shown(settings, R.id.id_screen_lock_curr_lock_layout));
        assertFalse(shown(settings, R.id.id_screen_lock_set_lock_layout));
    }

    @Test
    public void withAPinTheSwitchTurnsTheLockOffAndOnAndChangeNeedsTheCurrentPin() {
        // Seeds a PIN with both flags on before opening the page, so the page starts in the
        // current-lock state.
        prefs("com.example.mypad.screenLock").edit().putString("lockPassword", "1234")
                .putString("passLockSet", "on").putString("userLockSet", "on").commit();
        tap(settings, R.id.id_screen_lock_settings);
        assertTrue(slider(R.id.id_screen_lock_switch).isChecked());
        // With a PIN stored, the switch writes userLockSet off and then on again.
        tap(settings, R.id.id_screen_lock_switch);
        assertEquals("off", prefs("com.example.mypad.screenLock").getString("userLockSet", null));
        tap(settings, R.id.id_screen_lock_switch);
        assertEquals("on", prefs("com.example.mypad.screenLock").getString("userLockSet", null));

        // A wrong current PIN is refused and the set form stays hidden; the right one opens the
        // set form in place of the current-lock form.
        type(settings, R.id.id_current_lock, "4321");
        tap(settings, R.id.id_change_lock);
        assertEquals("Enter the current lock correctly.", text(settings, R.id.id_screen_lock_warning_message));
        assertFalse(shown(settings, R.id.id_screen_lock_set_lock_layout));
        type(settings, R.id.id_current_lock, "1234");
        tap(settings, R.id.id_change_lock);
        assertEquals("Enter the new lock.", text(settings, R.id.id_screen_lock_warning_message));
        assertTrue(shown(settings, R.id.id_screen_lock_set_lock_layout));
        assertFalse(shown(settings, R.id.id_screen_lock_curr_lock_layout));
    }

    private File exportFile() {
        // Export's target: a fixed subfolder and file name under the public Documents directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "mypad_exports/mypad_exports.txt");
    }

    private void storeOneOfEach() {
        // Mounts storage, stores one row each of notes, passwords and expenses, then opens the
        // export page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs("com.example.mypad.notes").edit().putStringSet("notesDataSet", Collections.singleton("ARent\ndue")).commit();
        prefs("com.example.mypad.password").edit().putStringSet("passwordDataSet", Collections.singleton("mail\npw")).commit();
        prefs("com.example.mypad.expense").edit().putStringSet("expenseDataSet", Collections.singleton("BPay\n5.000")).commit();
        tap(settings, R.id.id_import_export_settings);
    }

    // Android's answer to the last permission request, handed back as the system does.
    private void answer(int result) {
        // The permission request is recorded as an activity started for result; returning its
        // intent with the names extra and a one-entry results extra is what hands the activity its
        // permission answer.
        String[] names = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    @Test
    public void exportAsksForStoragePermissionThenWritesTheDataAsText() throws Exception {
        storeOneOfEach();
        // Before any request the page shows the permission message, and export asks for write
        // access only.
        assertTrue(shown(settings, R.id.id_storage_permission_message));
        tap(settings, R.id.id_export_button);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // When permission is denied, nothing is written.
        answer(PackageManager.PERMISSION_DENIED);
        assertFalse(exportFile().exists());

        // Denied once: Android wants the reason shown, and the permission is asked for again.
        shadowOf(settings.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, a toast explains why, and a new permission request is made.
        tap(settings, R.id.id_export_button);
        assertEquals("Storage permission is required for this operation.", ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(settings).getLastRequestedPermission());

        // Granting in the shadow as well makes later permission checks pass. The export then
        // writes each section under a heading, with notes showing their priority word and expenses
        // showing Debit or Credit.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("Exporting Completed", text(settings, R.id.id_export_complete_message));
        assertEquals("#Notes:\nRent (Critical) : due\n\n#Passwords:\nmail : pw\n\n#Expense:\nPay (Credit) : 5.000\n",
                new String(Files.readAllBytes(exportFile().toPath()), StandardCharsets.UTF_8));

        // A file that can't be written, or no storage, is told as a failure.
        assertTrue(exportFile().delete() && exportFile().mkdir());
        // A directory standing where the file should be makes the write fail.
        tap(settings, R.id.id_export_button);
        assertEquals("Exporting Failed", text(settings, R.id.id_export_complete_message));
        // With storage unmounted, export reports failure as well.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        later(2000);
        tap(settings, R.id.id_export_button);
        assertEquals("Exporting Failed", text(settings, R.id.id_export_complete_message));
    }

    @Test
    public void importReadsBackTheFileThatExportWrote() {
        storeOneOfEach();
        // Exports with permission already granted and then imports the same file. ShadowLog is
        // cleared in between so that the first entry under the tag Exception is the read message,
        // whose byte count must equal the file's length.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(settings, R.id.id_export_button);
        ShadowLog.clear();
        tap(settings, R.id.id_import_button);
        assertEquals("Importing Completed", text(settings, R.id.id_import_complete));
        assertEquals("File read completed: " + exportFile().length() + " bytes",
                ShadowLog.getLogsForTag("Exception").get(0).msg);
    }
}
