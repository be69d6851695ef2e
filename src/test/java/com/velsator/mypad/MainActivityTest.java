/*
 * Exercises the main screen's notes, passwords and expenses sections through the bottom bar, the
 * add bar, the row options card and back handling. Each test checks both what the lists show and
 * what lands in shared preferences. Every test gets a fresh activity built and set up as the
 * fields initialise, so each one starts in the notes section. The add helper walks the whole
 * add-bar flow, and stored copies a preference string set so assertions compare plain HashSets.
 * Stored rows are a title and a body joined by a newline; notes and expenses add a leading letter
 * that pairs with priority or type.
 */
package com.velsator.mypad;

import static com.velsator.mypad.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own created, started and
     * resumed activity; the controller is kept so a test can pause and resume it.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity main = controller.get();

    /**
     * Opens the add bar, fills both fields, taps the option view only when choice is not zero, and
     * submits; choice 0 keeps the default option.
     */
    private void add(String title, String description, int choice) {
        tap(main, R.id.id_add_button);
        type(main, R.id.id_title_add, title);
        type(main, R.id.id_description_add, description);
        if (choice != 0) tap(main, choice);
        tap(main, R.id.id_add_item);
    }

    /**
     * Copies the stored set, or an empty set when the key is absent, so the result compares with
     * equals as an ordinary HashSet.
     */
    private HashSet<String> stored(String prefs, String key) {
        return new HashSet<>(prefs(prefs).getStringSet(key, new HashSet<String>()));
    }

    private static HashSet<String> set(String... rows) {
        return new HashSet<>(Arrays.asList(rows));
    }

    /**
     * The filter the activity is expected to apply: the resolved colour in SRC_IN mode.
     */
    private PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(main, color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The icon of the selected section must be black and the other two grey.
     */
    private void assertTinted(int black, int grey1, int grey2) {
        assertEquals(tint(R.color.black), ((ImageView) main.findViewById(black)).getColorFilter());
        assertEquals(tint(R.color.grey), ((ImageView) main.findViewById(grey1)).getColorFilter());
        assertEquals(tint(R.color.grey), ((ImageView) main.findViewById(grey2)).getColorFilter());
    }

    @Test
    public void bottomBarSwapsSectionsTitlesAndIconTints() {
        // Each bottom button sets the action-bar title, swaps in its fragment under the same tag
        // and tints its own icon black.
        tap(main, R.id.id_password_button);
        assertEquals("Passwords", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Passwords") instanceof PasswordFragment);
        assertTinted(R.id.id_password_button_img, R.id.id_notes_button_img, R.id.id_balance_button_img);

        tap(main, R.id.id_balance_button);
        assertEquals("Expenses", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Expenses") instanceof BalanceFragment);
        assertTinted(R.id.id_balance_button_img, R.id.id_notes_button_img, R.id.id_password_button_img);

        tap(main, R.id.id_notes_button);
        assertEquals("Notes", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Notes") instanceof NotesFragment);
        assertTinted(R.id.id_notes_button_img, R.id.id_password_button_img, R.id.id_balance_button_img);
    }

    @Test
    public void eachButtonShowsItsWordAndATouchOnTheWordDoesItsJob() {
        // Labels are found by their visible text and touched through the window, so each label
        // must react to a touch the way its button does.
        touchWord(main, "Passwords");
        assertEquals("Passwords", main.getSupportActionBar().getTitle());
        touchWord(main, "Expenses");
        assertEquals("Expenses", main.getSupportActionBar().getTitle());
        touchWord(main, "Notes");
        assertTinted(R.id.id_notes_button_img, R.id.id_password_button_img, R.id.id_balance_button_img);
        // Add opens the add bar, and Settings starts SettingsActivity.
        touchWord(main, "Add");
        assertTrue(shown(main, R.id.id_main_add_item_bar));
        touchWord(main, "Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notesAreStoredWithTheirPriorityFlagAndListedCriticalFirst() {
        // Choice 0 keeps normal priority; the stored row has the title trimmed, runs of spaces
        // collapsed to one, and repeated newlines in the description collapsed, giving "Buy milk"
        // and "two\nbottles".
        add(" Buy   milk ", "two\n\n\nbottles", 0);
        // A successful add closes the bar.
        assertFalse(shown(main, R.id.id_main_add_item_bar));
        add("Rent", "due", R.id.id_priority_critical_notes);
        add("Call", "mom", R.id.id_priority_important_notes);

        // The prefix pairs with priority (A critical, B important, C normal), and the list order
        // Rent, Call, Buy milk follows those letters.
        assertEquals(set("CBuy milk\ntwo\nbottles", "ARent\ndue", "BCall\nmom"),
                stored("com.example.mypad.notes", "notesDataSet"));
        assertEquals("Rent|Call|Buy milk|", rows(main, R.id.id_recycler_notes, R.id.id_row_title));
        assertEquals("due|mom|two\nbottles|", rows(main, R.id.id_recycler_notes, R.id.id_row_desc));
        assertEquals("Critical|Important|Normal|", rows(main, R.id.id_recycler_notes, R.id.id_row_priority));
        TextView critical = ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.id_recycler_notes))
                .getChildAt(0).findViewById(R.id.id_row_priority);
        // The critical label in row 0 must carry its own fixed text colour.
        assertEquals(Color.parseColor("#ba000d"), critical.getCurrentTextColor());
    }

    @Test
    public void anEmptyFieldWarnsAndStoresNothingAndCancelClosesTheBar() {
        tap(main, R.id.id_add_button);
        // The heading shows which section the bar adds to.
        assertEquals("Add Notes", text(main, R.id.id_task_heading));
        type(main, R.id.id_title_add, "Only a title");
        // A description of only spaces counts as empty, so submitting warns, keeps the bar open
        // and stores nothing.
        type(main, R.id.id_description_add, "   ");
        tap(main, R.id.id_add_item);
        assertTrue(shown(main, R.id.id_err_message_add_item));
        assertTrue(shown(main, R.id.id_main_add_item_bar));
        assertTrue(stored("com.example.mypad.notes", "notesDataSet").isEmpty());
        // The warning hides after one second.
        later(1000);
        assertFalse(shown(main, R.id.id_err_message_add_item));

        tap(main, R.id.id_cancel_add_item);
        assertFalse(shown(main, R.id.id_main_add_item_bar));
    }

    @Test
    public void passwordsAreStoredAndListedWithTheirSite() {
        // In the passwords section the add bar relabels its heading and title hint and hides the
        // priority radio group.
        tap(main, R.id.id_password_button);
        tap(main, R.id.id_add_button);
        assertEquals("Add Password", text(main, R.id.id_task_heading));
        assertEquals("Website/App Name", ((TextView) main.findViewById(R.id.id_title_add)).getHint().toString());
        assertFalse(shown(main, R.id.id_priority_notes_radio));
        tap(main, R.id.id_cancel_add_item);

        // Passwords are stored with no prefix letter, and the list puts bank before mail.
        add("mail", "s3cret", 0);
        add("bank", "p@ss", 0);
        assertEquals(set("mail\ns3cret", "bank\np@ss"), stored("com.example.mypad.password", "passwordDataSet"));
        assertEquals("bank|mail|", rows(main, R.id.id_recycler_passwords, R.id.id_row_title));
        assertEquals("p@ss|s3cret|", rows(main, R.id.id_recycler_passwords, R.id.id_row_desc));
    }

    @Test
    public void expensesAreDebitOrCreditRoundedHalfUpAndTotalled() {
        tap(main, R.id.id_balance_button);
        // Amounts keep three decimals rounded half up: 12.3456 becomes 12.346, 0.0005 becomes
        // 0.001 and 5 becomes 5.000. Debit is the default (prefix A), and the toggle makes Salary
        // a credit (prefix B).
        add("Shop", "12.3456", 0);
        add("Salary", "5", R.id.id_toggle_expense);
        add("Cafe", "0.0005", 0);
        // "12,5" does not parse as an amount, so nothing is stored for it, and the test then
        // closes the bar with cancel.
        add("Typo", "12,5", 0);
        tap(main, R.id.id_cancel_add_item);

        assertEquals(set("AShop\n12.346", "BSalary\n5.000", "ACafe\n0.001"),
                stored("com.example.mypad.expense", "expenseDataSet"));
        // Debit rows come before credit, and among the debits Cafe precedes Shop.
        assertEquals("Debit|Debit|Credit|", rows(main, R.id.id_recycler_expense, R.id.id_row_type));
        assertEquals("Cafe|Shop|Salary|", rows(main, R.id.id_recycler_expense, R.id.id_row_title));
        // The debit total is 12.346 plus 0.001, which is 12.347; the credit total is the single
        // 5.000.
        assertEquals("12.347", text(main, R.id.id_total_debit));
        assertEquals("5.000", text(main, R.id.id_total_credit));

        tap(main, R.id.id_add_button);
        // After one tap, the credit state, the title hint reads From; a second tap brings it back
        // to To.
        tap(main, R.id.id_toggle_expense);
        assertEquals("From", ((TextView) main.findViewById(R.id.id_title_add)).getHint().toString());
        tap(main, R.id.id_toggle_expense);
        assertEquals("To", ((TextView) main.findViewById(R.id.id_title_add)).getHint().toString());
    }

    @Test
    public void expenseTotalsCoverEveryRowAndStayWhenTheListScrolls() {
        HashSet<String> many = new HashSet<>();
        // Thirty debit rows of 1.000 each are seeded before the section opens, so the debit total
        // must be 30.000.
        for (int i = 10; i < 40; i++) many.add("APay" + i + "\n1.000");
        prefs("com.example.mypad.expense").edit().putStringSet("expenseDataSet", many).commit();
        tap(main, R.id.id_balance_button);
        assertEquals("30.000", text(main, R.id.id_total_debit));
        ((RecyclerView) main.findViewById(R.id.id_recycler_expense)).scrollBy(0, 5000);
        // Runs the looper work the scroll triggers; the total must count every row and must not
        // change as the list rebinds its row views.
        idle();
        assertEquals("30.000", text(main, R.id.id_total_debit));
    }

    @Test
    public void rowOptionsEditAndDeleteANote() {
        add("Buy", "milk", 0);
        add("Rent", "due", R.id.id_priority_critical_notes);

        // Row 1 is Buy because the critical Rent sorts first; tapping a row opens its options
        // card.
        tapRow(main, R.id.id_recycler_notes, 1);
        assertTrue(shown(main, R.id.id_notes_clicked_options));
        // Edit prefills that row's title, description and priority.
        tap(main, R.id.id_row_item_edit);
        assertTrue(shown(main, R.id.id_edit_row_item));
        assertEquals("Buy", text(main, R.id.id__row_item_title_add));
        assertEquals("milk", text(main, R.id.id__row_item_description_add));
        assertTrue(((RadioButton) main.findViewById(R.id.id__row_item_priority_normal_notes)).isChecked());
        // Cancel closes only the edit form, so edit can be tapped again from the still-open
        // options card.
        tap(main, R.id.id__row_item_cancel_add_item);
        assertFalse(shown(main, R.id.id_edit_row_item));

        tap(main, R.id.id_row_item_edit);
        type(main, R.id.id__row_item_title_add, "Buy bread");
        tap(main, R.id.id__row_item_priority_important_notes);
        // Update rewrites the row in place with B for important and closes the options card.
        tap(main, R.id.id__row_item_update_item);
        assertFalse(shown(main, R.id.id_notes_clicked_options));
        assertEquals(set("ARent\ndue", "BBuy bread\nmilk"), stored("com.example.mypad.notes", "notesDataSet"));

        // Rent still sorts first, so row 0 is Rent; delete asks for confirmation, and cancelling
        // keeps the row.
        tapRow(main, R.id.id_recycler_notes, 0);
        tap(main, R.id.id_row_item_delete);
        assertTrue(shown(main, R.id.id_delete_row_item));
        tap(main, R.id.id_row_item_cancel_delete_item);
        assertFalse(shown(main, R.id.id_delete_row_item));
        tap(main, R.id.id_row_item_delete);
        tap(main, R.id.id_row_item_confirm_delete_item);
        assertFalse(shown(main, R.id.id_notes_clicked_options));
        assertEquals(set("BBuy bread\nmilk"), stored("com.example.mypad.notes", "notesDataSet"));
        assertEquals("Buy bread|", rows(main, R.id.id_recycler_notes, R.id.id_row_title));
    }

    @Test
    public void editingAnExpenseKeepsItsTypeAndTheTotalsFollowEditAndDelete() {
        tap(main, R.id.id_balance_button);
        add("Shop", "10", 0);
        add("Pay", "100", R.id.id_toggle_expense);

        // Row 1 is Pay because the debit Shop sorts before the credit Pay.
        tapRow(main, R.id.id_recycler_expense, 1);
        tap(main, R.id.id_row_item_edit);
        // The edit form keeps the credit state and shows the amount with three decimals.
        assertTrue(((ToggleButton) main.findViewById(R.id.id_row_item_toggle_expense)).isChecked());
        assertEquals("100.000", text(main, R.id.id__row_item_description_add));
        // Updating to 150 stores 150.000 and moves the credit total with it.
        type(main, R.id.id__row_item_description_add, "150");
        tap(main, R.id.id__row_item_update_item);
        assertEquals(set("AShop\n10.000", "BPay\n150.000"), stored("com.example.mypad.expense", "expenseDataSet"));
        assertEquals("150.000", text(main, R.id.id_total_credit));

        tapRow(main, R.id.id_recycler_expense, 1);
        tap(main, R.id.id_row_item_edit);
        // A lone dot is not an amount, so update changes nothing, and the test closes the form
        // itself with cancel.
        type(main, R.id.id__row_item_description_add, ".");
        tap(main, R.id.id__row_item_update_item);
        assertEquals(set("AShop\n10.000", "BPay\n150.000"), stored("com.example.mypad.expense", "expenseDataSet"));
        tap(main, R.id.id__row_item_cancel_add_item);

        // Deleting the only debit row brings the debit total to 0.000, while the credit total
        // stays.
        tapRow(main, R.id.id_recycler_expense, 0);
        tap(main, R.id.id_row_item_delete);
        tap(main, R.id.id_row_item_confirm_delete_item);
        assertEquals("0.000", text(main, R.id.id_total_debit));
        assertEquals("150.000", text(main, R.id.id_total_credit));
    }

    @Test
    public void backClosesTheAddBarThenTheOptionsCardThenTheScreen() {
        add("Rent", "due", 0);
        // Opens both overlays: the add bar, then the options card for row 0.
        tap(main, R.id.id_add_button);
        tapRow(main, R.id.id_recycler_notes, 0);

        // Back closes the add bar first, then the options card, and only the third back finishes
        // the activity.
        main.onBackPressed();
        assertFalse(shown(main, R.id.id_main_add_item_bar));
        assertTrue(shown(main, R.id.id_notes_clicked_options));
        main.onBackPressed();
        assertFalse(shown(main, R.id.id_notes_clicked_options));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adBarFollowsTheSettingAndTheNetworkOnEachBroadcastWhileResumed() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default active network so it can be restored after being cleared.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // The ad bar starts hidden and changes only when a connectivity broadcast arrives; with
        // the default setting and a network, the first broadcast shows it.
        assertFalse(shown(main, R.id.id_main_ads_bar));
        changeNetwork();
        assertTrue(shown(main, R.id.id_main_ads_bar));

        // Turning the setting off hides the bar on the next broadcast.
        prefs("com.example.mypad.advertisement").edit().putString("advertisementEnabled", "off").commit();
        changeNetwork();
        assertFalse(shown(main, R.id.id_main_ads_bar));

        prefs("com.example.mypad.advertisement").edit().putString("advertisementEnabled", "on").commit();
        // With the setting on but no active network, the bar stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        changeNetwork();
        assertFalse(shown(main, R.id.id_main_ads_bar));

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // A broadcast sent while paused leaves the bar hidden even though a network is back; after
        // resume the next broadcast shows it.
        controller.pause();
        changeNetwork();
        assertFalse(shown(main, R.id.id_main_ads_bar));
        controller.resume();
        changeNetwork();
        assertTrue(shown(main, R.id.id_main_ads_bar));
    }

    private void changeNetwork() {
        // Sends the connectivity-change broadcast, then runs the main looper so the receiver has
        // handled it before the assertion.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
