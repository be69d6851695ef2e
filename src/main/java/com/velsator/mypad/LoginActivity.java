/*
 * Keeps the main screen behind a four-digit PIN stored in private shared preferences. On creation,
 * if the saved lock flag is "on" the keypad layout is shown; otherwise MainActivity is launched
 * and this screen finishes at once. Each keypad tap goes through processKeys, which adds or
 * removes a digit and repaints the four dots to match the entry length. The fourth digit triggers
 * validatePassword. A match opens MainActivity; a mismatch clears the entry and turns the keypad
 * off until a one-second delayed task turns it back on.
 */
package com.velsator.mypad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LoginActivity extends AppCompatActivity{

    //Initialing lock keypad variables
    ImageView lockDot1, lockDot2, lockDot3, lockDot4, locked, unlocked;
    SharedPreferences lockSharedPreferences;
    /**
     * Only enteredPassword starts as an empty string; the other two stay null until onCreate reads
     * preferences.
     */
    String userLockSet, lockPassword, enteredPassword = "";
    TextView lockMessage;
    //To disable numpad after failed validation
    boolean numPadActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Sharedpreference for application lock settings
        lockSharedPreferences = getApplicationContext().getSharedPreferences
                ("com.example.mypad.screenLock", Context.MODE_PRIVATE);

        //Getting user app lock settings
        userLockSet = lockSharedPreferences.getString("userLockSet", "off");
        // If no PIN was ever saved this is null, and String.equals(null) is false, so every
        // four-digit entry counts as wrong.
        lockPassword = lockSharedPreferences.getString("lockPassword", null);

        //If app lock is set, initialize variables, else move to main activity
        if (userLockSet.equals("on"))
        {
            // The views are bound only in this branch, and processKeys and clearDots use the dot
            // views directly, so they depend on this layout having been set.
            setContentView(R.layout.activity_login);
            lockDot1 = findViewById(R.id.id_lock_dot_1);
            lockDot2 = findViewById(R.id.id_lock_dot_2);
            lockDot3 = findViewById(R.id.id_lock_dot_3);
            lockDot4 = findViewById(R.id.id_lock_dot_4);
            locked = findViewById(R.id.id_locked);
            unlocked = findViewById(R.id.id_unlocked);
            lockMessage = findViewById(R.id.id_lock_message);

        }else {
            startMain();
            // Finishing removes the lock screen from the back stack, so pressing back in
            // MainActivity does not return here.
            finish();
        }
    }

    //Start main activity
    public void startMain() {
        Intent intentMain = new Intent(this, MainActivity.class);
        startActivity(intentMain);
    }

    //Button function for numpad
    public void processKeys(View view){
        // Stays empty for clear, close or any other view id, so the concat below adds nothing in
        // those cases.
        String passValue = "";
        // While false, every tap is ignored, including clear and close.
        if(numPadActive) {

            switch (view.getId()) {
                case R.id.id_button_one:
                    passValue = "1";
                    break;
                case R.id.id_button_two:
                    passValue = "2";
                    break;
                case R.id.id_button_three:
                    passValue = "3";
                    break;
                case R.id.id_button_four:
                    passValue = "4";
                    break;
                case R.id.id_button_five:
                    passValue = "5";
                    break;
                case R.id.id_button_six:
                    passValue = "6";
                    break;
                case R.id.id_button_seven:
                    passValue = "7";
                    break;
                case R.id.id_button_eight:
                    passValue = "8";
                    break;
                case R.id.id_button_nine:
                    passValue = "9";
                    break;
                case R.id.id_button_zero:
                    passValue = "0";
                    break;
                case R.id.id_button_clear:
                    // The length check stops substring(0, -1) from throwing when clear is pressed
                    // with nothing entered.
                    if (enteredPassword.length() > 0) {
                        enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
                    }
                    break;
                case R.id.id_button_close:
                    // finish() does not end this method, so the dots are still repainted below.
                    finish();
                    break;
            }
            //Concatenate entered values
            enteredPassword = enteredPassword.concat(passValue).trim();

            //Change dots color to indicate number of digits entered
            clearDots();
            // Only lengths 1 to 4 colour dots; at length 0 every dot stays grey from clearDots.
            // Example: three digits entered, then clear, gives length 2, so dots 1 and 2 are
            // coloured and dots 3 and 4 stay grey.
            switch (enteredPassword.length()) {
                case 1:
                    this.lockDot1.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    break;
                case 2:
                    this.lockDot1.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    this.lockDot2.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    break;
                case 3:
                    this.lockDot1.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    this.lockDot2.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    this.lockDot3.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    break;
                case 4:
                    this.lockDot1.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    this.lockDot2.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    this.lockDot3.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    this.lockDot4.setColorFilter(ContextCompat.getColor(this,
                            R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    // Validation runs as soon as the fourth digit arrives. On a mismatch the entry
                    // is reset to empty, so the next accepted tap starts a new PIN.
                    validatePassword();
                    break;
            }
        }
    }

    //Grey out all dots function
    public void clearDots() {
        // Every dot is reset to grey before processKeys colours the filled ones, so a dot for a
        // removed digit goes grey again.
        this.lockDot1.setColorFilter(ContextCompat.getColor(this,
                R.color.grey), PorterDuff.Mode.SRC_IN);
        this.lockDot2.setColorFilter(ContextCompat.getColor(this,
                R.color.grey), PorterDuff.Mode.SRC_IN);
        this.lockDot3.setColorFilter(ContextCompat.getColor(this,
                R.color.grey), PorterDuff.Mode.SRC_IN);
        this.lockDot4.setColorFilter(ContextCompat.getColor(this,
                R.color.grey), PorterDuff.Mode.SRC_IN);
    }

    //Password validation and change visibility to show status
    public void validatePassword() {
        //Validation check
        if(enteredPassword.equals(lockPassword)){
            //If password matches
            unlocked.setVisibility(View.VISIBLE);
            locked.setVisibility(View.GONE);
            // MainActivity is started before this activity finishes, so the lock screen is
            // replaced and not left under it.
            startMain();
            finish();
        } else {
            //Wrong input message
            numPadActive = false;
            // All four dots stay coloured until the delayed task clears them, even though the
            // entry is already empty.
            enteredPassword = "";

            lockMessage.setVisibility(View.VISIBLE);

            // Show label for 1 second
            lockMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockMessage.setVisibility(View.GONE);
                    clearDots();
                    // The keypad is turned back on only after the dots are grey, so the next entry
                    // starts from an empty display.
                    numPadActive = true;
                }
            }, 1000);
        }
    }
}
