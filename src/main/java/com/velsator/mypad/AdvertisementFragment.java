package com.velsator.mypad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

// advertisement fragment enables user to switch on or off other app and preferred advertisements.
public class AdvertisementFragment extends Fragment
{
    // shared prefs used to save on or off status.
    SharedPreferences.Editor editor;
    SharedPreferences adSharedPreferences;

    String adEnabled;

    // image views to hold flipkart and amazon.
    ImageView flipkartImage, azImage;

    // switch used to turn on or off advertisements.
    Switch slideSwitch;

    // textview used to display message regarding network required.
    TextView networkRequired;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adSharedPreferences = getContext().getApplicationContext().getSharedPreferences("com.example.mypad.advertisement", Context.MODE_PRIVATE);
        editor = adSharedPreferences.edit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_advertisement, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // on start- init on/off value, views and initialize listeners.
        adEnabled = adSharedPreferences.getString("advertisementEnabled", "on");
        flipkartImage = getView().findViewById(R.id.id_fk_ad);
        azImage = getView().findViewById(R.id.id_az_ad);
        slideSwitch = getView().findViewById(R.id.id_advertisement_switch);
        networkRequired = getView().findViewById(R.id.id_advertisement_warning_message);

        try{
            // only display warning message if not connected.
            if(!NetworkConnection.isConnected(getContext()))
                networkRequired.setVisibility(View.VISIBLE);

        }catch (Exception e){}


        // flipkart ad onclick redirecting to related flipkart page.
        flipkartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLink(getString(R.string.flip_kart_products));
            }
        });

        // amazon ad onclick redirecting to related amazon page.
        azImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLink(getString(R.string.amazon_products));
            }
        });

        // check state change listener used for switch to turn on/off all the advertisements.
        slideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
            {
                // checking on or off.
                if(checked)
                    editor.putString("advertisementEnabled", "on").apply();
                else
                    editor.putString("advertisementEnabled", "off").apply();

                // updating ad visibility.
                try{
                    ((SettingsActivity)getActivity()).updateAdVisibility();
                }catch(NullPointerException e)
                { Log.d("errCatch", "Activity settings updatin faied");}
            }
        });

        // initially setting on or off saved.
        if(adEnabled.equals("on"))
            slideSwitch.setChecked(true);
        else
            slideSwitch.setChecked(false);
    }

    // leads to the link given by param url.
    public void goToLink(String url)
    {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
