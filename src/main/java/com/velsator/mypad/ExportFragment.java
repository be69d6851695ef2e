/*
 * Writes a plain-text summary of the notes, passwords and expense entries held in three
 * SharedPreferences files to a fixed file under the public Documents folder, and reads that same
 * file back into a byte array. On Android M and later both buttons go through handlePermission,
 * which runs the operation directly when WRITE_EXTERNAL_STORAGE is held or else requests it with
 * code 1 for export or 2 for import. onRequestPermissionsResult maps those codes back to
 * exportData or importData. Each operation shows a status message, sets it to completed or failed
 * in a finally block and hides it two seconds later.
 */
package com.velsator.mypad;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

// enables user to export data to storage and import data from storage.

public class ExportFragment extends Fragment
{
    /**
     * Assigned in onStart, where getView() is already non-null, and used only to attach the click
     * listeners.
     */
    Button exportButton;
    Button importButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_export, container, false);
    }


    // call all views after initialize.
    @Override
    public void onStart()
    {
        super.onStart();

        // initializing export button and setting onclick to handle permission based on condition.
        exportButton = getView().findViewById(R.id.id_export_button);
        importButton = getView().findViewById(R.id.id_import_button);
        // Below M the storage permission is granted at install time, so export runs at once
        // without the runtime check.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // check if android version requires runtime permission.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    handlePermission(1);
                else
                    exportData();

            }
        });

        // Same flow as export but with request code 2, so the permission callback knows to run
        // importData afterwards.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // check if android version requires runtime permission.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    handlePermission(2);
                else
                    importData();
            }
        });


        // The note about storage permission is shown only on M and later, where a runtime prompt
        // can appear; on older versions it keeps the visibility set in the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            TextView storagePermissionInfo = getView().findViewById(R.id.id_storage_permission_message);
            storagePermissionInfo.setVisibility(View.VISIBLE);
        }
    }

    // when permission recieved. - callback.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // requestCode is whatever handlePermission passed to requestPermissions, so 1 and 2 here
        // must stay in step with the button listeners; any other code only reaches the superclass
        // call.
        switch (requestCode)
        {
            // export
            case 1:
            {
                // An empty grantResults array means the request was interrupted, so it is treated
                // like a denial and nothing runs.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    exportData();
                }
                break;
            }

            // import.
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    importData();
                }
                break;
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // used to handle permission for write and export.
    public void handlePermission(int code)
    {
        // checking permission.
        try
        {
            // if permission not granted, then
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {

                // should show some message, then ask again.
                if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(getContext(), "Storage permission is required for this operation.", Toast.LENGTH_LONG).show();

                // handled in onRequestPermissionResult method.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
            }
            else
            {
                // if permission already granted.

                // for export.
                if(code == 1)
                    exportData();
                // for import.
                else if(code == 2)
                    importData();
            }

        }
        catch (Exception exc)
        {
            // Any exception thrown while checking or requesting is only logged, so the button
            // press then has no visible effect.
            Log.e("Exception", "File write failed exportdata" + exc.toString());
        }
    }


    // saving data after condition checks.
    public void exportData()
    {
        final TextView exportMessage = getView().findViewById(R.id.id_export_complete_message);
        // Set to true only after the write and close both succeed, so the finally block reports
        // failure for unmounted storage, a missing directory or any write error.
        boolean exported = false;

        try
        {
            exportMessage.setText("Exporting Data..");
            exportMessage.setVisibility(View.VISIBLE);

            // checking if external storage available or not.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                String exportedData = getStringDataFromPref();

                // creating directory for exports.
                File dirExports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "mypad_exports");

                // A failed mkdirs is only logged; the FileOutputStream below then throws for the
                // missing directory and the catch block handles it.
                if (!dirExports.exists()) {
                    Log.e("Exception", "Directory does not exist");

                    boolean result = dirExports.mkdirs();

                    if (!result)
                        Log.e("Exception", "Directory couldnt be created");

                }

                // creating and saving into file "mypad_exports.txt".
                File file = new File(dirExports, "mypad_exports.txt");
                // FileOutputStream truncates an existing file, so each export replaces the
                // previous one rather than appending to it.
                FileOutputStream outputStream = new FileOutputStream(file);

                // String.getBytes() uses the platform default charset, so the file encoding
                // follows the device setting.
                outputStream.write(exportedData.getBytes());
                outputStream.close();
                exported = true;

                Log.e("Exception", "export completed> " + dirExports.toString());

            }

        }
        catch (Exception exc)
        {
            Log.e("Exception", "File write failed: " + exc.toString());
        }
        finally {

            // The finally block runs on success and on failure alike, so the message never stays
            // at the in-progress text.
            exportMessage.setText(exported ? "Exporting Completed" : "Exporting Failed");

            // Posting to the view runs the hide on the UI thread after the result text has been
            // visible for 2000 milliseconds.
            exportMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exportMessage.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        }
    }

    // importing data after related checks.
    public void importData()
    {
        final TextView importMessage = getView().findViewById(R.id.id_import_complete);
        boolean imported = false;

        try
        {
            importMessage.setText("Importing Data..");
            importMessage.setVisibility(View.VISIBLE);

            // Uses the same directory and file name as exportData, so renaming either side stops
            // import from finding the exported file.
            File dirImports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "mypad_exports");

            // reading data.
            File file = new File(dirImports, "mypad_exports.txt");
            // For a missing file length() is 0 and the FileInputStream constructor then throws,
            // leaving imported false.
            int size = (int) file.length();
            byte[] bytes = new byte[size];

            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(bytes);
            inputStream.close();
            // Reached only when opening, reading and closing the file all complete without
            // throwing.
            imported = true;

            // only the size is logged, the content holds passwords.
            Log.e("Exception", "File read completed: " + bytes.length + " bytes");

        }
        catch (Exception exc)
        {
            Log.e("Exception", "File read failed: " + exc.toString());
        }
        finally {

            importMessage.setText(imported ? "Importing Completed" : "Importing Failed");

            importMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    importMessage.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        }
    }


    /**
     * Notes and expense rows start with a one-letter type and keep the title up to the first
     * newline, so the title is taken from index 1; password rows have no type letter, so their
     * text before the newline starts at index 0.
     */
    public String getStringDataFromPref()
    {
        String dataExports = "";
        ArrayList<String> prefDataSet;

        // ---------------------------------------------------------------------------------------------------------------------------------------
        // for notes data
        dataExports = dataExports.concat("#Notes:\n");
        SharedPreferences notesSharedPreferences = getContext().getApplicationContext().getSharedPreferences("com.example.mypad.notes", Context.MODE_PRIVATE);

        prefDataSet = new ArrayList<String>(notesSharedPreferences.getStringSet("notesDataSet", new HashSet<String>()));
        Collections.sort(prefDataSet);

        // Because the type letter leads each string, sorting groups notes by importance; for
        // example "AShopping\nmilk" sorts before any 'B' row and exports as "Shopping (Critical) :
        // milk".
        for(String currNote : prefDataSet)
        {
            final String title = currNote.substring(1, currNote.indexOf("\n"));
            final String description = currNote.substring(currNote.indexOf("\n") + 1);
            String importance = "";

            // A letter other than A, B or C leaves importance empty, giving a line like "title ()
            // : description".
            switch (currNote.charAt(0))
            {
                case 'A': importance = "Critical"; break;

                case 'B': importance = "Important"; break;

                case 'C': importance = "Normal"; break;

            }

            dataExports = dataExports.concat(title + " (" + importance + ")" + " : " + description + "\n");
        }

        // ---------------------------------------------------------------------------------------------------------------------------------------
        // for passwords
        dataExports = dataExports.concat("\n#Passwords:\n");

        SharedPreferences passwordsSharedPreferences = getContext().getApplicationContext().getSharedPreferences("com.example.mypad.password", Context.MODE_PRIVATE);

        prefDataSet = new ArrayList<String>(passwordsSharedPreferences.getStringSet("passwordDataSet", new HashSet<String>()));
        Collections.sort(prefDataSet);

        for(String currPass : prefDataSet)
        {
            // A row "site\nvalue" exports as "site : value".
            dataExports = dataExports.concat(currPass.substring(0, currPass.indexOf("\n")) + " : " + currPass.substring(currPass.indexOf("\n") + 1) + "\n");
        }


        // ---------------------------------------------------------------------------------------------------------------------------------------
        // for expense
        dataExports = dataExports.concat("\n#Expense:\n");

        SharedPreferences expenseSharedPreferences = getContext().getApplicationContext().getSharedPreferences("com.example.mypad.expense", Context.MODE_PRIVATE);

        prefDataSet = new ArrayList<String>(expenseSharedPreferences.getStringSet("expenseDataSet", new HashSet<String>()));
        Collections.sort(prefDataSet);

        for(String currExpense : prefDataSet)
        {
            final String title = currExpense.substring(1, currExpense.indexOf("\n"));
            // For expenses the text after the newline is the amount that BalanceFragment parses
            // with BigDecimal; for example "BSalary\n2500" exports as "Salary (Credit) : 2500".
            final String description = currExpense.substring(currExpense.indexOf("\n") + 1);
            String entry = "";

            switch (currExpense.charAt(0))
            {
                case 'A': entry = "Debit"; break;

                case 'B': entry = "Credit"; break;
            }

            dataExports = dataExports.concat(title + " (" + entry + ")" + " : " + description + "\n");
        }

        // Each section starts with a "#Name:" header, later sections are preceded by a blank line
        // and every entry ends with a newline, so an empty store yields only its header.
        return dataExports;
    }

}
