/*
 * Lets the user set, change, and switch on or off a four-character screen lock stored in a private
 * SharedPreferences file. Three keys work together: "lockPassword" holds the code, "passLockSet"
 * becomes "on" once a code is saved, and "userLockSet" records the switch. onStart reads the
 * flags, finds the views, attaches the listeners, and then shows either the current-lock layout or
 * the new-lock layout depending on whether a code exists. Warnings appear in a shared message view
 * for two seconds.
 */
package com.velsator.mypad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class ScreenLockFragment extends Fragment {
    // variables
    SharedPreferences lockSharedPreferences;
    SharedPreferences.Editor editor;
    Switch slideSwitch;
    LinearLayout newLockLayout, currLockLayout;
    TextView errMessage;
    Button set, change;
    /**
     * Snapshots of the two flags taken in onStart; a missing key reads as "off".
     */
    String passLockSet, userLockSet;

    // overriding super classes
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockSharedPreferences = getContext().getApplicationContext()
                .getSharedPreferences("com.example.mypad.screenLock", Context.MODE_PRIVATE);

        editor = lockSharedPreferences.edit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_screen_lock, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        passLockSet = lockSharedPreferences.getString("passLockSet", "off");
        userLockSet = lockSharedPreferences.getString("userLockSet", "off");
        slideSwitch = getView().findViewById(R.id.id_screen_lock_switch);
        errMessage = getView().findViewById(R.id.id_screen_lock_err_message);
        currLockLayout = getView().findViewById(R.id.id_screen_lock_curr_lock_layout);
        newLockLayout = getView().findViewById(R.id.id_screen_lock_set_lock_layout);
        set = getView().findViewById(R.id.id_set_lock);
        change = getView().findViewById(R.id.id_change_lock);

        slideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // The switch may only turn on when a code exists. The flag is re-read here because
                // the set button stores it after onStart took its snapshot.
                if (status) {
                    passLockSet = lockSharedPreferences.getString("passLockSet", "off");
                    if (passLockSet.equals("on")) {
                        editor.putString("userLockSet", "on").apply();
                    } else {
                        // Unchecking fires this listener again with status false, which writes
                        // "userLockSet" as "off", so a refused attempt leaves the flag off.
                        compoundButton.setChecked(false);
                    }
                } else {
                    editor.putString("userLockSet", "off").apply();
                }
            }
        });

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText newLock = getView().findViewById(R.id.id_new_lock);
                EditText confirmLock = getView().findViewById(R.id.id_confirm_lock);

                String newLockString = newLock.getText().toString();
                String confirmLockString = confirmLock.getText().toString();

                // Both entries must be exactly four characters before they are compared. A
                // matching pair of three characters is still rejected with the length warning.
                if (newLockString.length() == 4 && confirmLockString.length() == 4) {
                    if (newLockString.equals(confirmLockString)) {
                        hideKeyboard();
                        // The code is written with a blocking commit so the success check means
                        // something. The "passLockSet" flag then uses apply, which updates the
                        // in-memory values at once.
                        if (editor.putString("lockPassword", newLockString).commit()) {
                            editor.putString("passLockSet", "on").apply();
                            newLock.setText("");
                            confirmLock.setText("");
                            errMessage.setVisibility(View.INVISIBLE);
                            newLockLayout.setVisibility(View.INVISIBLE);
                            currLockLayout.setVisibility(View.VISIBLE);
                            showWarning("New lock set");
                            // Checking the switch runs its listener, which now reads "passLockSet"
                            // as "on" and stores "userLockSet" as "on", so setting a new lock also
                            // enables it.
                            slideSwitch.setChecked(true);
                        } else {
                            showWarning("Internal error occurred.");
                        }
                    } else {
                        showWarning("Lock mismatch, try again.");
                    }
                } else {
                    showWarning("Lock length should be 4.");
                }
            }
        });

        change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText currentLock = getView().findViewById(R.id.id_current_lock);
                    String currentLockString = currentLock.getText().toString();
                    // With no stored code, getString returns null and equals(null) is false, so
                    // the change path stays closed until a lock has been set.
                    if (currentLockString.equals(lockSharedPreferences.getString("lockPassword", null))) {
                        hideKeyboard();
                        showWarning("Enter the new lock.");
                        // Swapping the layouts sends the user to the new-lock fields and the set
                        // button to enter the replacement code.
                        currLockLayout.setVisibility(View.GONE);
                        newLockLayout.setVisibility(View.VISIBLE);
                    } else {
                        showWarning("Enter the current lock correctly.");
                    }
                    // The typed code is cleared whether or not it matched.
                    currentLock.setText("");
                }
            }

        );

        // The listener is already attached, so each setChecked call below that changes the switch
        // state also rewrites "userLockSet" to that same value.
        if (passLockSet.equals("on")) {
            if (userLockSet.equals("on")) {
                slideSwitch.setChecked(true);
            } else {
                slideSwitch.setChecked(false);
            }
            errMessage.setVisibility(View.INVISIBLE);
            currLockLayout.setVisibility(View.VISIBLE);
            newLockLayout.setVisibility(View.INVISIBLE);
        } else {
            slideSwitch.setChecked(false);
            errMessage.setVisibility(View.VISIBLE);
            currLockLayout.setVisibility(View.GONE);
            newLockLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen hides any soft keyboard that was opened for the lock fields.
        hideKeyboard();
    }

    // methods

    public void showWarning(String msg) {
        // Looks the view up on every call, so the fragment's view must exist when a warning is
        // shown.
        final TextView warningMessage = getView().findViewById(R.id.id_screen_lock_warning_message);
        warningMessage.setText(msg);
        warningMessage.setVisibility(View.VISIBLE);

        // hide the warning view again after 2 seconds
        warningMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                warningMessage.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Failures, such as no attached activity or no view, are caught and only logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("errCatch", "hide soft keyboard failed");
        }
    }

}
