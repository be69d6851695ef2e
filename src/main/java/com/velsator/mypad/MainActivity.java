/*
 * Hosts three switchable sections (notes, passwords and expenses) and the shared bottom bars used
 * to add, edit and delete their rows. changeSection and changeFragment swap the visible fragment,
 * and currentTitle records which one it is, because that same text is the fragment's tag. addItem
 * prepares the add bar, and storeItem normalises the input, prefixes a flag letter and hands the
 * row string to that fragment. A row tap calls showItemOptions, which stores the row number and
 * text that the edit and delete handlers later read. onResume registers a connectivity receiver
 * that shows or hides the ad bar, and onPause removes it and closes any open bar.
 */
package com.velsator.mypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MainActivity extends AppCompatActivity {

    SharedPreferences adSharedPreferences;
    SharedPreferences notesSharedPreferences;
    SharedPreferences.Editor editor;
    private Fragment fragment;
    String adEnabled;
    /**
     * Id of the active section's bottom button. It starts on notes to match the fragment loaded in
     * onCreate, and addItem and storeItem use it to choose fields and target.
     */
    int selectedButton = R.id.id_notes_button;

    private BroadcastReceiver broadcastReceiver;
    private LinearLayout adsBar;
    private LinearLayout addItemLayout;
    private ImageView addButton;
    /**
     * Doubles as the action bar title and the fragment tag; findFragmentByTag and the switches in
     * executeUpdateRowItem and executeDeleteRowItem depend on it matching exactly.
     */
    private String currentTitle = "Notes";

    //Add Item
    ImageView taskImage;
    TextView taskTitle;
    ToggleButton toggleExpense;
    EditText title;
    EditText description;
    LinearLayout priority;
    RadioGroup priorityRadio;

    //Item selected
    private int rowNumSelected;
    /**
     * Raw text of the tapped row, expected as "type#" followed by the row;
     * loadAndEditSelectedRowItem parses it and assumes both a '#' and a '\n' are present.
     */
    private String dataFromDataset;
    LinearLayout rowItemSelected;
    LinearLayout rowItemEditExpansion;
    ToggleButton rowItemExpenseToggle;
    EditText rowItemTitleAdd;
    EditText rowItemDescriptionAdd;
    LinearLayout rowItemPriority;
    RadioGroup rowItemPriorityRadioGroup;
    RadioButton rowItemPriorityNormal;
    RadioButton rowItemPriorityImportant;
    RadioButton rowItemPriorityCritical;
    TextView rowItemErrMessage;
    TextView rowItemCancelButton;
    Button rowItemUpdateButton;

    //Delete item
    LinearLayout rowItemDeleteExpansion;
    TextView rowItemDeleteNo;
    Button rowItemDeleteYes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before changeFragment below, since the fragment is placed into
        // id_main_frame_content of this layout.
        setContentView(R.layout.activity_main);

        //Startup
        changeFragment(R.id.id_notes_button);

        //SharedPreference initialization
        adSharedPreferences = getApplicationContext().getSharedPreferences("com.example.mypad.advertisement", Context.MODE_PRIVATE);
        // Both preference files come from the application context. The ad file holds the
        // "advertisementEnabled" switch that updateAdVisibility reads.
        notesSharedPreferences = getApplicationContext().getSharedPreferences("com.example.mypad.notes", Context.MODE_PRIVATE);
        editor = notesSharedPreferences.edit();

        //Grabbing view IDs
        adsBar = findViewById(R.id.id_main_ads_bar);
        addItemLayout = findViewById(R.id.id_main_add_item_bar);
        rowItemSelected = findViewById(R.id.id_notes_clicked_options);

        //Add item set
        addButton = findViewById(R.id.id_add_button);
        // The add button always opens the add bar for whichever section selectedButton currently
        // holds.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItem(selectedButton);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        overridePendingTransition(R.transition.activity_enter, R.transition.activity_exit);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each back press closes one layer: the add bar first, then the row options card, and only
        // then the default back behaviour.
        if(addItemLayout.getVisibility() == View.VISIBLE){
            addItemLayout.setVisibility(View.GONE);
        }else if(rowItemSelected.getVisibility() == View.VISIBLE){
            rowItemSelected.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created and registered on each resume and unregistered in onPause, so
        // registrations never pile up across pause/resume cycles.
        listenToNetworkChange();
    }

    @Override
    protected void onPause() {

        //closing add items view if once opened
        if(addItemLayout.getVisibility() == View.VISIBLE){
            // Leaving the screen discards the half-filled add bar, so it never reappears on
            // return.
            addItemLayout.setVisibility(View.GONE);
        }

        //closing rows data view if once opened
        if(rowItemSelected.getVisibility() == View.VISIBLE){

            //hide edit expansion option
            if(rowItemEditExpansion.getVisibility() == View.VISIBLE){
                // The edit and delete cards are closed as well, so reopening the options card
                // starts with both collapsed.
                rowItemEditExpansion.setVisibility(View.GONE);
            }

            //hide delete expansion
            if(rowItemDeleteExpansion.getVisibility() == View.VISIBLE){
                rowItemDeleteExpansion.setVisibility(View.GONE);
            }
            rowItemSelected.setVisibility(View.GONE);

        }

        //closing network connection listener
        unlistenToNetworkChange();
        // The receiver registered in onResume is removed here, keeping register and unregister
        // paired.
        super.onPause();
    }

    public void changeSection(View view){

        // Called from layout clicks, so the tapped view's id becomes the section id for later
        // adds.
        selectedButton = view.getId();
        ImageView notesButton = findViewById(R.id.id_notes_button_img);
        ImageView paswordButton = findViewById(R.id.id_password_button_img);
        ImageView balanceButton = findViewById(R.id.id_balance_button_img);

        // All three icons are reset to grey first, so exactly one icon ends up black after the
        // switch.
        notesButton.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
        paswordButton.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);
        balanceButton.setColorFilter(ContextCompat.getColor(this, R.color.grey), android.graphics.PorterDuff.Mode.SRC_IN);

        //Notes icon is highlighted for any other id
        switch (selectedButton){
            case R.id.id_notes_button:
            default:
                notesButton.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.id_password_button:
                paswordButton.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.id_balance_button:
                balanceButton.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
        }

        // The fragment swap follows the icon change. An id outside the three cases highlights
        // notes but leaves the current fragment and title unchanged.
        changeFragment(selectedButton);

    }

    /**
     * For an unknown id neither currentTitle nor fragment change, so the replace below re-adds the
     * previous fragment under its old tag.
     */
    public void changeFragment(int buttonID){
        switch (buttonID){
            case R.id.id_notes_button:
                currentTitle = "Notes";
                fragment = new NotesFragment();
                break;
            case R.id.id_password_button:
                currentTitle = "Passwords";
                fragment = new PasswordFragment();
                break;
            case R.id.id_balance_button:
                currentTitle = "Expenses";
                fragment = new BalanceFragment();
                break;
        }

        // getSupportActionBar can return null when the theme has no action bar; the exception is
        // caught and logged, and the fragment still changes.
        try {
            getSupportActionBar().setTitle(currentTitle);
        }catch (NullPointerException e){
            Log.d("errCatch", "setTitle@Main failed");
        }
        // The title is passed as the tag, which later lets findFragmentByTag(currentTitle) return
        // this exact fragment for adds, edits and deletes.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_main_frame_content, fragment, currentTitle).commit();
    }

    /**
     * The ad bar is visible only when the stored switch is "on" and the device is connected. A
     * missing preference counts as "on", so ads show by default.
     */
    public void updateAdVisibility(){
        boolean activeInternet = NetworkConnection.isConnected(MainActivity.this);
        adEnabled = adSharedPreferences.getString( "advertisementEnabled", "on");
        if (adEnabled.equals("on") && activeInternet){
            adsBar.setVisibility(View.VISIBLE);
        }else{
            adsBar.setVisibility(View.GONE);
        }
    }

    public void listenToNetworkChange(){

        // Each connectivity broadcast re-runs updateAdVisibility, so the ad bar follows network
        // changes while the activity is resumed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateAdVisibility();
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unlistenToNetworkChange(){
        // Removes the receiver that the last listenToNetworkChange call created.
        unregisterReceiver(broadcastReceiver);
    }

    //Add Item Section
    //Calls the pop-up bar at the bottom
    //Add Item View Id-> id_main_add_item_bar
    public void addItem(int addFor){

        // Views are looked up again on each call. storeItem reads these same fields, so addItem
        // must run before it.
        taskImage = findViewById(R.id.id_task_img);
        taskTitle = findViewById(R.id.id_task_heading);
        toggleExpense = findViewById(R.id.id_toggle_expense);
        title = findViewById(R.id.id_title_add);
        description = findViewById(R.id.id_description_add);
        priority = findViewById(R.id.id_priority_notes_radio);
        priorityRadio = findViewById(R.id.id_priority_radio_bottons);

        // The expense toggle and priority row start hidden and unchecked. Only the expense case
        // shows the toggle and only the notes case shows the priority row.
        toggleExpense.setVisibility(View.GONE);
        toggleExpense.setChecked(false);
        priority.setVisibility(View.GONE);

        // Unchecked means an outgoing payment (red, hint "To"), and checked means incoming (hint
        // "From"), matching the A/B flags storeItem writes.
        toggleExpense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(!checked){
                    compoundButton.setTextColor( getResources().getColor(R.color.warningRed));
                    title.setHint("To");
                }else{
                    compoundButton.setTextColor( getResources().getColor(R.color.colorPrimaryDark));
                    title.setHint("From");
                }
            }
        });

        //Setup view
        addItemLayout.setVisibility(View.VISIBLE);

        //Configure fields
        switch (addFor){
            // Each section clears both fields, so text left from a previous add never carries
            // over.
            case R.id.id_notes_button:
                taskImage.setImageDrawable(getDrawable(R.drawable.ic_notes_24dp));
                taskTitle.setText("Add Notes");

                title.setHint("Title");
                title.setText("");
                description.setHint("Description");
                description.setText("");
                // Multi-line text lets a note description hold newlines, which storeItem keeps,
                // collapsing each run to a single one.
                description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                priority.setVisibility(View.VISIBLE);
                break;
            case R.id.id_password_button:
                taskImage.setImageDrawable(getDrawable(R.drawable.ic_password_24dp));
                taskTitle.setText("Add Password");

                title.setHint("Website/App Name");
                title.setText("");
                description.setHint("Password");
                description.setText("");
                // Passwords use a plain single-line text variation, so their description is
                // visible as typed.
                description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
                break;
            case R.id.id_balance_button:
                taskImage.setImageDrawable(getDrawable(R.drawable.ic_balance_24dp));
                taskTitle.setText("Add Expense");

                toggleExpense.setVisibility(View.VISIBLE);
                title.setHint("To");
                title.setText("");
                description.setHint("Amount");
                description.setText("");
                // A decimal number keypad helps the amount parse as a BigDecimal in storeItem,
                // though that parse still guards the value.
                description.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }

        // Focus goes to the title first so showKeyboard has a focused view to open the soft
        // keyboard for.
        title.requestFocus();
        showKeyboard();
    }

    public void addClose(View view){
        // One handler serves both buttons of the add bar. Cancel closes it and hides the keyboard,
        // while add defers to storeItem, which closes the bar only on success.
        switch (view.getId()){
            case R.id.id_cancel_add_item:
                addItemLayout.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.id_add_item:
                storeItem(selectedButton);
                break;
        }
    }

    //Grabs user input from the bar and passes it, with its flags, to the fragment of the current section
    public void storeItem(int addFor){
        // Text is trimmed, runs of spaces become one space and runs of newlines one newline. For
        // example, "  Buy   milk \n\n\n today " becomes "Buy milk \n today".
        String enteredTitle = title.getText().toString().trim().replaceAll("[ ]+", " ").replaceAll("\\n+", "\n");
        String enteredDescription = description.getText().toString().trim().replaceAll("[ ]+", " ").replaceAll("\\n+", "\n");
        // The empty check below runs after normalisation, so input made only of spaces or newlines
        // is rejected too.
        final TextView errMessage = findViewById(R.id.id_err_message_add_item);
        String toAddData;
        String flags = "";

        if(enteredTitle.equals("") || enteredDescription.equals("")){

            errMessage.setVisibility(View.VISIBLE);

            //Hide err message after a second
            errMessage.postDelayed(new Runnable() {
                // After 1000 ms the warning turns INVISIBLE rather than GONE, so it keeps its
                // space and the bar does not jump.
                @Override
                public void run() {
                    errMessage.setVisibility(View.INVISIBLE);
                }
            }, 1000);

        }else {

            //Get the data and send it to the fragment by its name
                Fragment viewFragment = getSupportFragmentManager().findFragmentByTag(currentTitle);

                // Each branch builds flag letter + title + "\n" + description. For a note marked
                // important titled "Trip" with body "Pack", the fragment receives "BTrip\nPack".
                switch (addFor){
                    case R.id.id_notes_button:
                        try{

                            // If no priority button is checked, flags stays empty and the note is
                            // passed without a priority letter.
                            switch (priorityRadio.getCheckedRadioButtonId()){
                                case R.id.id_priority_normal_notes:
                                    flags += "C";
                                    break;
                                case R.id.id_priority_important_notes:
                                    flags += "B";
                                    break;
                                case R.id.id_priority_critical_notes:
                                    flags += "A";
                                    break;
                            }

                            // The first "\n" separates title from description, and
                            // loadAndEditSelectedRowItem splits the row on that same character.
                            toAddData = enteredTitle + "\n" + enteredDescription;

                            ((NotesFragment) viewFragment).updateNotesDataSet(flags + toAddData);

                        } catch (Exception e){
                            // A failure in the notes branch is only logged; control still reaches
                            // the code below, which hides the keyboard and closes the bar.
                            Log.d("fragError", "MainAct.storeItem.fragChange.err");
                        }
                        break;
                    case R.id.id_password_button:
                        try{
                            toAddData = enteredTitle + "\n" + enteredDescription;
                            ((PasswordFragment) viewFragment).updatePasswordDataSet(toAddData);
                        } catch (Exception e){
                            Log.d("fragError", "MainAct.storeItem.fragChange.err");
                        }
                        break;
                    case R.id.id_balance_button:
                        try{

                            // The letter records direction: B for a checked ("From") toggle and A
                            // for unchecked ("To"). loadAndEditSelectedRowItem reads it back the
                            // same way.
                            if(toggleExpense.isChecked())
                                flags = "B";
                            else
                                flags = "A";

                            // Amounts are rounded half up to exactly three decimals: "12.3456"
                            // becomes "12.346" and "5" becomes "5.000". Non-numeric text throws
                            // here; the catch logs it, nothing is stored, and the bar stays open
                            // with the input.
                            BigDecimal bigDecimal = new BigDecimal(enteredDescription).setScale(3, RoundingMode.HALF_UP);

                            // An expense row is stored with its rounded amount. For example, "To
                            // Bob" and "12.3456" with the toggle unchecked give "ATo Bob\n12.346".
                            toAddData = enteredTitle + "\n" + bigDecimal.toString();
                            ((BalanceFragment) viewFragment).updateExpenseDataSet(flags + toAddData);
                        } catch (Exception e){
                            Log.d("fragError", "MainAct.storeItem.fragChange.err");
                            // Only the expense branch returns early, so a bad amount keeps the
                            // bar, the keyboard and the input in place.
                            return;
                        }
                        break;
                }

            //Hide keyboard
            hideKeyboard();
            //Hide after data collection
            addItemLayout.setVisibility(View.GONE);
        }
    }

    //Show item options
    //View ID-> id_notes_clicked_options
    public void showItemOptions(int rowNum, String thisRow){

        // The options card's views are looked up here. hideItemOptions, loadAndEditSelectedRowItem
        // and the delete handlers use these fields, so this method must run before any of them.
        rowItemEditExpansion = findViewById(R.id.id_edit_row_item);
        rowItemExpenseToggle = findViewById(R.id.id_row_item_toggle_expense);
        rowItemTitleAdd = findViewById(R.id.id__row_item_title_add);
        rowItemDescriptionAdd = findViewById(R.id.id__row_item_description_add);
        rowItemPriority = findViewById(R.id.id__row_item_priority_notes_radio);
        rowItemPriorityRadioGroup = findViewById(R.id.id__row_item_priority_radio_bottons);
        rowItemPriorityNormal = findViewById(R.id.id__row_item_priority_normal_notes);
        rowItemPriorityImportant = findViewById(R.id.id__row_item_priority_important_notes);
        rowItemPriorityCritical = findViewById(R.id.id__row_item_priority_critical_notes);
        rowItemErrMessage = findViewById(R.id.id__row_item_err_message_add_item);
        rowItemCancelButton = findViewById(R.id.id__row_item_cancel_add_item);
        rowItemUpdateButton = findViewById(R.id.id__row_item_update_item);

        rowItemDeleteExpansion = findViewById(R.id.id_delete_row_item);
        rowItemDeleteNo = findViewById(R.id.id_row_item_cancel_delete_item);
        rowItemDeleteYes = findViewById(R.id.id_row_item_confirm_delete_item);

        // The row number and text are kept until the next tap; delete and update act on these
        // stored values, not on a fresh lookup.
        rowNumSelected = rowNum;
        dataFromDataset = thisRow;
        // Only the outer card is shown; the edit and delete cards stay collapsed until their
        // buttons are pressed.
        rowItemSelected.setVisibility(View.VISIBLE);
    }

    //Hides all item options cards if currently open
    //Useful for canceling actions
    public void hideItemOptions(View view){
        // Collapsing both sub-cards before hiding the outer card means the next showItemOptions
        // opens with neither expanded.
        rowItemEditExpansion.setVisibility(View.GONE);
        rowItemDeleteExpansion.setVisibility(View.GONE);
        rowItemSelected.setVisibility(View.GONE);
    }

    /**
     * Toggles the edit card. Opening it closes the delete card and fills the fields from the
     * stored row, and closing it hides the keyboard.
     */
    public void loadAndEditSelectedRowItem(View view){

        if(rowItemEditExpansion.getVisibility() == View.GONE){

            //Close other opened options
            if(rowItemDeleteExpansion.getVisibility() == View.VISIBLE){
                rowItemDeleteExpansion.setVisibility(View.GONE);
            }

            rowItemEditExpansion.setVisibility(View.VISIBLE);

            // The text before the first '#' names the row type. For "notes#BTrip\nPack" this gives
            // "notes".
            String dataType = dataFromDataset.substring(0, dataFromDataset.indexOf("#"));
            //Load data to fields
            if(dataType.equals("password")){
                // Password rows carry no flag letter, so the title starts right after '#'.
                // "password#Mail\nabc" yields the title "Mail".
                rowItemTitleAdd.setText(dataFromDataset.substring(dataFromDataset.indexOf("#")+1 , dataFromDataset.indexOf("\n")));
            }else{
                // Notes and expense rows carry one flag letter after '#', which is skipped.
                // "notes#BTrip\nPack" yields the title "Trip".
                rowItemTitleAdd.setText(dataFromDataset.substring(dataFromDataset.indexOf("#")+2 , dataFromDataset.indexOf("\n")));
            }
            // Everything after the first newline is the description, so a multi-line note body is
            // loaded whole.
            rowItemDescriptionAdd.setText(dataFromDataset.substring(dataFromDataset.indexOf("\n")+1));

            //Hide priority bar
            rowItemPriority.setVisibility(View.GONE);
            rowItemExpenseToggle.setVisibility(View.GONE);

            //Configure fields
            switch (dataType){
                // For "notes#BTrip\nPack" the flag is "B", which checks the important button. A
                // letter outside A to C leaves the group's current selection as it is.
                case "notes":
                    String flag = dataFromDataset.substring(dataFromDataset.indexOf("#") + 1, dataFromDataset.indexOf("#") + 2);

                    switch (flag){
                        case "C":
                            rowItemPriorityRadioGroup.check(R.id.id__row_item_priority_normal_notes);
                            break;
                        case "B":
                            rowItemPriorityRadioGroup.check(R.id.id__row_item_priority_important_notes);
                            break;
                        case "A":
                            rowItemPriorityRadioGroup.check(R.id.id__row_item_priority_critical_notes);
                            break;
                    }

                    // Each type gets the same input type as in addItem, so edited text follows the
                    // rules used when the row was added.
                    rowItemDescriptionAdd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                    rowItemPriority.setVisibility(View.VISIBLE);
                    break;
                case "password":

                    rowItemDescriptionAdd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
                    break;
                // The colour listener is attached before setChecked below, so the loaded state
                // recolours the toggle right away.
                case "expense":

                    rowItemDescriptionAdd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                    rowItemExpenseToggle.setVisibility(View.VISIBLE);
                    // Unlike the add bar, this listener only recolours. The title hint does not
                    // switch between "To" and "From".
                    rowItemExpenseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            if(!checked){
                                compoundButton.setTextColor( getResources().getColor(R.color.warningRed));
                            }else{
                                compoundButton.setTextColor( getResources().getColor(R.color.colorPrimaryDark));
                            }
                        }
                    });
                    // The letter after "#" is the row's type, as storeItem writes it: B from, A to.
                    rowItemExpenseToggle.setChecked(dataFromDataset.charAt(dataFromDataset.indexOf("#") + 1) == 'B');
                    break;
            }

        }else{
            // Closing the open card also hides the keyboard that may still be showing for its
            // fields.
            hideKeyboard();
            rowItemEditExpansion.setVisibility(View.GONE);
        }

    }

    public void handleRowItemEdit(View view){

        // Cancel collapses only the edit card, leaving the options card open so delete can still
        // be chosen.
        switch (view.getId()){
            case R.id.id__row_item_cancel_add_item:
                rowItemEditExpansion.setVisibility(View.GONE);
                break;
            // executeUpdateRowItem returns false for empty fields or a bad amount; only a true
            // result closes the whole options card.
            case R.id.id__row_item_update_item:
                // The card stays open, with its warning, while the fields are not stored.
                if(executeUpdateRowItem())
                    hideItemOptions(view);
                break;
        }

    }

    public void showDeleteConfirmation(View view){

        // Toggles the delete card and closes the edit card when opening, so at most one of the two
        // is visible.
        if(rowItemDeleteExpansion.getVisibility() == View.GONE){

            //Close other opened options
            if(rowItemEditExpansion.getVisibility() == View.VISIBLE){
                rowItemEditExpansion.setVisibility(View.GONE);
            }

            rowItemDeleteExpansion.setVisibility(View.VISIBLE);
        }else{
            rowItemDeleteExpansion.setVisibility(View.GONE);
        }

    }

    /**
     * Cancel collapses only the delete card. Confirm deletes the stored row and closes every card.
     */
    public void handleDeleteConfirmationDecision(View view){

        switch (view.getId()){
            case R.id.id_row_item_cancel_delete_item:
                rowItemDeleteExpansion.setVisibility(View.GONE);
                break;
            case R.id.id_row_item_confirm_delete_item:
                // Deletes by the row number saved in showItemOptions, from the fragment that
                // matches currentTitle.
                executeDeleteRowItem(rowNumSelected);
                hideItemOptions(view);
                break;
        }

    }

    /**
     * Replaces the stored row by deleting it and adding a rebuilt one. It returns false on empty
     * fields or a bad amount and true otherwise.
     */
    public boolean executeUpdateRowItem(){

        // Unlike storeItem, newline runs in the title become a single space, so the rebuilt row's
        // first "\n" is the one before the description.
        String enteredTitle = rowItemTitleAdd.getText().toString().trim().replaceAll("[ ]+", " ").replaceAll("\\n+", " ");
        String enteredDescription = rowItemDescriptionAdd.getText().toString().trim().replaceAll("[ ]+", " ").replaceAll("\\n+", "\n");
        String toAddData;
        String flags = "";
        final TextView errMessage = findViewById(R.id.id__row_item_err_message_add_item);

        // Same empty-field rule and one-second warning as storeItem. The false result keeps the
        // edit card open.
        if(enteredTitle.equals("") || enteredDescription.equals("")){

            errMessage.setVisibility(View.VISIBLE);

            //Hide err message after a second
            errMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    errMessage.setVisibility(View.INVISIBLE);
                }
            }, 1000);
            return false;

        }else {

            //Delete the old and update with data added, once the new row is made
            Fragment viewFragment = getSupportFragmentManager().findFragmentByTag(currentTitle);

            // The section is chosen by currentTitle, the open fragment's tag, not by
            // selectedButton.
            switch (currentTitle){
                case "Notes":
                    try{

                        // Priority letters match storeItem: C for normal, B for important, A for
                        // critical. No selection leaves the row without a letter.
                        switch (rowItemPriorityRadioGroup.getCheckedRadioButtonId()){
                            case R.id.id__row_item_priority_normal_notes:
                                flags += "C";
                                break;
                            case R.id.id__row_item_priority_important_notes:
                                flags += "B";
                                break;
                            case R.id.id__row_item_priority_critical_notes:
                                flags += "A";
                                break;
                        }

                        toAddData = enteredTitle + "\n" + enteredDescription;
                        // The old row is deleted before the new one is added, inside the same try,
                        // so an exception from the add is logged after the old row has gone.
                        executeDeleteRowItem(rowNumSelected);
                        ((NotesFragment) viewFragment).updateNotesDataSet(flags + toAddData);
                    } catch (Exception e){
                        Log.d("fragError", "MainAct.storeItem.fragChange.err");
                    }
                    break;
                case "Passwords":
                    try{
                        toAddData = enteredTitle + "\n" + enteredDescription;
                        // Exceptions in the notes and password branches are logged only, and the
                        // method still returns true, which closes the card.
                        executeDeleteRowItem(rowNumSelected);
                        ((PasswordFragment) viewFragment).updatePasswordDataSet(toAddData);
                    } catch (Exception e){
                        Log.d("fragError", "MainAct.storeItem.fragChange.err");
                    }
                    break;
                case "Expenses":
                    try{

                        if(rowItemExpenseToggle.isChecked())
                            flags = "B";
                        else
                            flags = "A";

                        // The amount is parsed and rounded half up to three decimals before the
                        // delete below. Non-numeric text throws here, so the old row survives and
                        // false is returned.
                        BigDecimal bigDecimal = new BigDecimal(enteredDescription).setScale(3, RoundingMode.HALF_UP);

                        toAddData = enteredTitle + "\n" + bigDecimal.toString();
                        // The deletion happens only after the amount has parsed, so a failed parse
                        // leaves the stored row untouched.
                        executeDeleteRowItem(rowNumSelected);
                        ((BalanceFragment) viewFragment).updateExpenseDataSet(flags + toAddData);
                    } catch (Exception e){
                        Log.d("fragError", "MainAct.storeItem.fragChange.err");
                        return false;
                    }
                    break;
            }

        }
        // Reached after any non-empty update, including notes or password branches whose exception
        // was logged.
        return true;

    }

    public void executeDeleteRowItem(int rowNum){

        // The fragment is found by the currentTitle tag, and each case casts it to the type that
        // changeFragment created for that title.
        Fragment viewFragment = getSupportFragmentManager().findFragmentByTag(currentTitle);
        // A title outside the three cases deletes nothing.
        switch (currentTitle){
            case "Notes":
                ((NotesFragment) viewFragment).deleteData(rowNum);
                break;
            case "Passwords":
                ((PasswordFragment) viewFragment).deleteData(rowNum);
                break;
            case "Expenses":
                ((BalanceFragment) viewFragment).deleteData(rowNum);
                break;
        }

    }

    //Hides the keyboard
    public void hideKeyboard(){
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught,
        // so hiding the keyboard simply does nothing then.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard without extra conditions, using the token of the focused
            // view's window.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            Log.d("errCatch", "hide soft keyboard failed");
        }
    }

    public void showKeyboard(){
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard as an implicit request. With no focused view,
            // the failure is caught and logged.
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }catch (Exception e){
            Log.d("errCatch", "show soft keyboard failed");
        }
    }
}
