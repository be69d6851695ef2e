/*
 * Binds password entries to rows showing a title and description. A row tap calls
 * PasswordFragment.itemSelected with the row's position and the full entry text. The adapter reads
 * the fragment's own list, so it renders whatever that list holds when the fragment calls
 * notifyDataSetChanged. Each entry is a title, a newline, and then the description.
 */
package com.velsator.mypad;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PasswordsAdapter extends RecyclerView.Adapter<PasswordsAdapter.PasswordViewHolder> {
    // variables
    private ArrayList<String> dataSet;
    PasswordFragment passwordFragment;

    // constructors
    public PasswordsAdapter(ArrayList<String> dataSet, PasswordFragment passwordFragment) {
        this.passwordFragment = passwordFragment;
        this.dataSet = dataSet;
    }

    // classes
    public static class PasswordViewHolder extends RecyclerView.ViewHolder {
        // variables
        TextView title;
        TextView description;
        LinearLayout currRow;

        // constructors
        public PasswordViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.id_row_title);
            description = itemView.findViewById(R.id.id_row_desc);
            currRow = itemView.findViewById(R.id.id_row_adapter);
        }
    }

    // overridden methods
    @NonNull
    @Override
    public PasswordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_passwords, parent, false);
        return new PasswordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PasswordViewHolder holder, final int currPos) {
        final String currStr = dataSet.get(currPos);
        // There is no leading code, so the title starts at index 0. "Bank\nuser\npin" gives the
        // title "Bank" and the description "user\npin". An entry without a newline makes substring
        // throw.
        String title = currStr.substring(0, currStr.indexOf("\n"));
        String desc = currStr.substring(currStr.indexOf("\n") + 1);

        // setting the value - title and desc
        holder.title.setText(title);
        holder.description.setText(desc);

        // setting the click listener
        holder.currRow.setOnClickListener(new View.OnClickListener() {
            // The position and entry are fixed at bind time and travel with the tap to the
            // fragment.
            @Override
            public void onClick(View view) {
                // send the string
                // depending on the string invoke the selected handler
                passwordFragment.itemSelected(currPos, currStr);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

}
