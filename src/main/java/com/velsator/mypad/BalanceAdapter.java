package com.velsator.mypad;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder>
{
    // BalanceFragment used for callbacks.
    BalanceFragment balanceFragment;

    // used to add all related rows.
    private ArrayList<String> dataSet;

    // class that contains view for a single row.
    public static class BalanceViewHolder extends RecyclerView.ViewHolder
    {
        // textviews to hold title, desc and debit/credit.
        TextView title, description, type;

        // layout to hold the row.
        LinearLayout currRow;

        public BalanceViewHolder(View itemView)
        {
            super(itemView);

            title = itemView.findViewById(R.id.id_row_title);
            description = itemView.findViewById(R.id.id_row_desc);
            type = itemView.findViewById(R.id.id_row_type);
            currRow = itemView.findViewById(R.id.id_row_adapter);
        }



    }

    // set BalanceFragment for callbacks
    public BalanceAdapter(ArrayList<String> dataSet, BalanceFragment balanceFragment) {
        this.balanceFragment = balanceFragment;
        this.dataSet = dataSet;
    }

    // refer xml for layout.
    @NonNull
    @Override
    public BalanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_expense, parent, false);
        return new BalanceViewHolder(view);
    }

    // when items are changed on recycler view layout.
    @Override
    public void onBindViewHolder(@NonNull BalanceViewHolder holder, int position)
    {
        // rowText contains the entry.
        final String rowText = dataSet.get(position);
        final String title = rowText.substring(1, rowText.indexOf("\n"));
        final String description = rowText.substring(rowText.indexOf("\n") + 1);

        // setting title and description text.
        holder.title.setText(title);
        holder.description.setText(description);

        // char in the beginning of each row indicates type of entry.
        switch (rowText.charAt(0)) {

            // debit
            case 'A':
                holder.type.setText("Debit");
                holder.type.setTextColor(Color.parseColor("#ba000d"));
                break;

            // credit
            case 'B':
                holder.type.setText("Credit");
                holder.type.setTextColor(Color.parseColor("#8bc34a"));
                break;
        }


        // onclick listener to callback item selected for modification on onclick.
        holder.currRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                balanceFragment.itemSelected(position, rowText);
            }
        });
    }

    // for adapter to know total items count.
    @Override
    public int getItemCount()
    {
        return dataSet.size();
    }
}
