/*
 * Follows the same flow as the notes list, but for password entries. A private SharedPreferences
 * string set under "passwordDataSet" is loaded into a sorted ArrayList in onCreateView, and
 * onStart shows it through PasswordsAdapter. Each add or delete rewrites the whole set and reloads
 * the list afterwards. Because the store is a set, adding an entry identical to an existing one
 * leaves a single copy. The update and delete methods notify mAdapter, so they rely on onStart
 * having run.
 */
package com.velsator.mypad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class PasswordFragment extends Fragment {
    // variables
    SharedPreferences passwordSharedPreferences;
    SharedPreferences.Editor editor;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Passed by reference to the adapter and only cleared and refilled, so the adapter always
     * reads this same list.
     */
    ArrayList<String> prefDataSet = new ArrayList<>();


    // overriding super classes
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordSharedPreferences = getContext().getApplicationContext()
                .getSharedPreferences("com.example.mypad.password", Context.MODE_PRIVATE);

        editor = passwordSharedPreferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // map the preferences data to the prefdataset
        prefDataSet.clear();
        prefDataSet.addAll(passwordSharedPreferences.getStringSet("passwordDataSet", new HashSet<String>()));
        // Entries carry no priority code, so sorting orders them by title first; for example,
        // "Bank\n..." comes before "Mail\n...".
        Collections.sort(prefDataSet);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecyclerView = getView().findViewById(R.id.id_recycler_passwords);
        mRecyclerView.setHasFixedSize(true);

        // using a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new PasswordsAdapter(prefDataSet, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    // methods
    public void updatePasswordDataSet(String currPassword) {
        prefDataSet.add(currPassword);

        // commit is synchronous and returns false on failure. In that case the added entry stays
        // in memory only and no redraw is requested.
        if (editor.putStringSet("passwordDataSet", new HashSet(prefDataSet)).commit()) {
            prefDataSet.clear();
            prefDataSet.addAll(passwordSharedPreferences.getStringSet("passwordDataSet", new HashSet<String>()));
            Collections.sort(prefDataSet);
            mAdapter.notifyDataSetChanged();

        }
    }

    public void deleteData(int position) {
        // position must be a row index of the sorted list the adapter shows; an out-of-range value
        // throws IndexOutOfBoundsException.
        prefDataSet.remove(position);
        if (editor.putStringSet("passwordDataSet", new HashSet(prefDataSet)).commit()) {
            prefDataSet.clear();
            prefDataSet.addAll(passwordSharedPreferences.getStringSet("passwordDataSet", new HashSet<String>()));
            Collections.sort(prefDataSet);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Sends the item with a "password#" prefix, unlike the "notes#" prefix NotesFragment uses. Any
     * exception, such as a host that is not MainActivity, is only logged.
     */
    public void itemSelected(int position, String item) {
        // depending on the string invoke the selected handler
        try {
            ((MainActivity) getActivity()).showItemOptions(position, "password#" + item);
        } catch (Exception e) {
            Log.d("errMainFromFrag", "couldnt invoke main activity from note fragment");
        }
    }

}
