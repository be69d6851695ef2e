/*
 * Shows each stored note string as a row with a priority label, title and description, and reports
 * row taps back to the owning NotesFragment. The adapter holds the fragment's own list rather than
 * a copy. The fragment edits that list and then calls notifyDataSetChanged, and that is what
 * refreshes the rows. Each entry is one priority character, then the title, a newline, and the
 * description.
 */
package com.velsator.mypad;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesViewHolder> {
    // variables
    private ArrayList<String> dataSet;
    /**
     * Receives the itemSelected calls made by the row click listeners.
     */
    NotesFragment notesFragment;

    // constructors

    public NotesAdapter(ArrayList<String> dataSet, NotesFragment notesFragment) {
        this.notesFragment = notesFragment;
        this.dataSet = dataSet;
    }

    // classes
    public static class NotesViewHolder extends RecyclerView.ViewHolder {
        // variables
        TextView title;
        TextView description;
        TextView priority;
        LinearLayout currRow;

        // constructors
        public NotesViewHolder(View itemView) {
            super(itemView);
            Log.d("errPrefNote", "in notesviewholder > ");
            title = itemView.findViewById(R.id.id_row_title);
            description = itemView.findViewById(R.id.id_row_desc);
            priority = itemView.findViewById(R.id.id_row_priority);
            currRow = itemView.findViewById(R.id.id_row_adapter);
        }
    }

    // overriding super classes
    @NonNull
    @Override
    public NotesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        Log.d("errPrefNote", "in oncreateviewholder > ");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_notes, parent, false);
        return new NotesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotesViewHolder holder, final int currPos) {
        Log.d("errPrefNote", "in onbindviewholder > ");
        final String currStr = dataSet.get(currPos);
        // Skips index 0, the priority code, and cuts the title at the first newline. For
        // "BShopping\nmilk\neggs" the title is "Shopping". An entry with no newline makes indexOf
        // return -1, and substring then throws.
        String title = currStr.substring(1, currStr.indexOf("\n"));
        // Takes everything after the first newline, so any later newlines stay in the description:
        // "milk\neggs" in the same example.
        String desc = currStr.substring(currStr.indexOf("\n") + 1);

        // setting the value - title and desc
        holder.title.setText(title);
        holder.description.setText(desc);

        // setting the priority
        switch (currStr.charAt(0)) {
            // 'A' maps to Critical, 'B' to Important and 'C' to Normal. Any other leading
            // character leaves the priority view with the text and color it already had.
            case 'A':
                holder.priority.setText("Critical");
                holder.priority.setTextColor(Color.parseColor("#ba000d"));
                break;
            case 'B':
                holder.priority.setText("Important");
                holder.priority.setTextColor(Color.parseColor("#f57c00"));
                break;
            case 'C':
                holder.priority.setText("Normal");
                holder.priority.setTextColor(Color.parseColor("#ffc107"));
                break;
        }

        // setting the click listener
        holder.currRow.setOnClickListener(new View.OnClickListener() {
            // currPos and currStr are captured when the row is bound, so a tap reports the
            // position and text from that bind.
            @Override
            public void onClick(View view) {
                // send the string
                // depending on the string invoke the selected handler
                notesFragment.itemSelected(currPos, currStr);
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("errPrefNote", "in getitemcount > ");
        // Counts the shared list directly, so size changes only show up after the fragment
        // notifies the adapter.
        return dataSet.size();
    }


}
