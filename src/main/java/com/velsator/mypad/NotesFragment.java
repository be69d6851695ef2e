/*
 * Keeps the notes in a private SharedPreferences string set, mirrors them in a sorted ArrayList
 * shown through NotesAdapter, and forwards row taps to MainActivity. onCreate opens the
 * preferences and editor, onCreateView loads and sorts the list, and onStart attaches the adapter.
 * The update and delete methods notify mAdapter, so they need onStart to have run first. Every
 * change writes the whole list back as a set and then rebuilds the list from the stored set, so
 * duplicate notes collapse into one entry.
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

public class NotesFragment extends Fragment {
    // variables
    SharedPreferences notesSharedPreferences;
    SharedPreferences.Editor editor;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with the adapter by reference. It is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing it.
     */
    ArrayList<String> prefDataSet = new ArrayList<>();

    // overriding super class
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notesSharedPreferences = getContext().getApplicationContext()
                .getSharedPreferences("com.example.mypad.notes", Context.MODE_PRIVATE);
        editor = notesSharedPreferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // map the preferences data to the prefdataset
        prefDataSet.clear();
        prefDataSet.addAll(notesSharedPreferences.getStringSet("notesDataSet", new HashSet<String>()));
        // Sorting whole strings puts the priority code first in the order. Critical "A..." notes
        // come before "B..." and "C..." ones, and notes with the same priority are ordered by
        // title.
        Collections.sort(prefDataSet);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notes, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecyclerView = getView().findViewById(R.id.id_recycler_notes);
        mRecyclerView.setHasFixedSize(true);

        // using a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new NotesAdapter(prefDataSet, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    // methods
    public void updateNotesDataSet(String currNote) {


        prefDataSet.add(currNote);
        Log.d("errPrefNote", "in updateNotes.add > " + prefDataSet.toString());
        // commit writes synchronously and returns whether it succeeded. On failure the new note
        // stays in the list, but the adapter is not notified.
        if (editor.putStringSet("notesDataSet", new HashSet(prefDataSet)).commit()) {
            Log.d("errPrefNote", "in updateNotes.putStringSet before > " + prefDataSet.toString());

            prefDataSet.clear();
            Log.d("errPrefNote", "in updateNotes.clear > " + prefDataSet.toString());

            // Reloading from the stored set rather than keeping the local list drops duplicates;
            // adding "CTodo\nx" twice leaves one entry.
            prefDataSet.addAll(notesSharedPreferences.getStringSet("notesDataSet", new HashSet<String>()));
            Collections.sort(prefDataSet);
            Log.d("errPrefNote", "in updateNotes.addall > " + prefDataSet.toString());

            mAdapter.notifyDataSetChanged();
            Log.d("errPrefNote", "notifyDataset called > " + prefDataSet.toString());
        }
    }

    public void deleteData(int position) {
        // position indexes the sorted list, which is the same order the adapter rows use because
        // both share the list.
        prefDataSet.remove(position);
        if (editor.putStringSet("notesDataSet", new HashSet(prefDataSet)).commit()) {
            prefDataSet.clear();
            prefDataSet.addAll(notesSharedPreferences.getStringSet("notesDataSet", new HashSet<String>()));
            Collections.sort(prefDataSet);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the item with a "notes#" prefix, unlike the "password#" prefix PasswordFragment sends
     * to the same method. If the host is not MainActivity, or the fragment is detached, the catch
     * only logs.
     */
    public void itemSelected(int position, String item) {
        // depending on the string invoke the selected handler
        try {
            ((MainActivity) getActivity()).showItemOptions(position, "notes#" + item);
        } catch (Exception e) {
            Log.d("errMainFromFrag", "couldnt invoke main activity from note fragment");
        }

    }

}
