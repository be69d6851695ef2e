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
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class BalanceFragment extends Fragment
{
    // views for debit and credit to hold total amounts for both.
    TextView totalDebit, totalCredit;

    // shared preferences to perform crud operations.
    SharedPreferences expenseSharedPreferences;
    SharedPreferences.Editor editor;

    // used to load all data from shared preference and also to update it on major changes.
    ArrayList<String> prefDataSet = new ArrayList<String>();

    // recycler view variables
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    // used to update and reset total debit and credit.
    double totCredit = 0;
    double totDebit = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        expenseSharedPreferences = getContext().getApplicationContext().getSharedPreferences("com.example.mypad.expense", Context.MODE_PRIVATE);
        editor = expenseSharedPreferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // at the time of swiping, fragment gets created. so setting ArrayList in onCreateView
        prefDataSet.clear();
        prefDataSet.addAll(expenseSharedPreferences.getStringSet("expenseDataSet", new HashSet<String>()));
        Collections.sort(prefDataSet);
        return inflater.inflate(R.layout.fragment_balance, container, false);
    }

    // onStart operations - for use of all views.
    @Override
    public void onStart()
    {
        super.onStart();

        totalCredit = getView().findViewById(R.id.id_total_credit);
        totalDebit = getView().findViewById(R.id.id_total_debit);

        // recycler view adapter related code.
        mRecyclerView = getView().findViewById(R.id.id_recycler_expense);
        mRecyclerView.setHasFixedSize(true);

        // using LinearlayoutManager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // creating adapter using BalanceAdapter class.
        mAdapter = new BalanceAdapter(prefDataSet, this);
        mRecyclerView.setAdapter(mAdapter);

        // totals of all saved entries.
        resetTotalAmount();
    }

    // when fragment leaves screen and goes to background.
    @Override
    public void onPause()
    {
        super.onPause();

        // totals are added up again from the saved entries.
        resetTotalAmount();
    }

    // when an entry is added, entries saved in this list are sorted again for saving.
    public void updateExpenseDataSet(String row)
    {
        prefDataSet.add(row);

        if(editor.putStringSet("expenseDataSet", new HashSet<String>(prefDataSet)).commit())
        {
            // clear arraylist and again add from saved shared prefs.
            prefDataSet.clear();

            // copy the saved set into the list.
            prefDataSet.addAll(expenseSharedPreferences.getStringSet("expenseDataSet", new HashSet<String>()));

            // sorting prefDataSet.
            Collections.sort(prefDataSet);

            // resets debit and credit.
            resetTotalAmount();

            // used to set data again to the recycler view, since new item added.
            mAdapter.notifyDataSetChanged();
        }
    }

    // once data deleted from dataset, item is removed and saved again.
    public void deleteData(int position)
    {
        // removing.
        prefDataSet.remove(position);

        if(editor.putStringSet("expenseDataSet", new HashSet<String>(prefDataSet)).commit())
        {
            // clear arraylist and again add from saved shared prefs.
            prefDataSet.clear();

            // copy the saved set into the list.
            prefDataSet.addAll(expenseSharedPreferences.getStringSet("expenseDataSet", new HashSet<String>()));

            // sorting prefDataSet.
            Collections.sort(prefDataSet);

            // resets debit and credit.
            resetTotalAmount();

            // used to set data again to the recycler view, since item removed.
            mAdapter.notifyDataSetChanged();
        }
    }

    // resets total debit and credit to zero, then adds up every saved entry.
    public void resetTotalAmount()
    {
        totCredit = 0;
        totDebit = 0;
        totalCredit.setText(String.format("%.3f", totCredit));
        totalDebit.setText(String.format("%.3f", totDebit));

        for(String row : prefDataSet)
            updateTotalAmount(row.charAt(0), new BigDecimal(row.substring(row.indexOf("\n") + 1)).doubleValue());
    }

    // used to update the credit and debit views with one entry.
    public void  updateTotalAmount(char type, double amount)
    {
        switch (type)
        {
            case 'A':
                totDebit += amount;
                break;

            case 'B':
                totCredit += amount;
                break;
        }

        totalDebit.setText(String.format("%.3f", totDebit));
        totalCredit.setText(String.format("%.3f", totCredit));
    }

    // called back by BalanceAdapter for showlist item options.
    public void itemSelected(int position, String rowText)
    {
        // passes all info to Main Activity for further processing.
        try{
            ((MainActivity)getActivity()).showItemOptions(position, "expense" + '#' + rowText);
        }
        catch (Exception e) { Log.d("errMainFromFrag", "couldnt invoke main activity from note fragment");}
    }
}
