package com.velsator.mypad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

// about fragment used to display information about the application.
public class AboutFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    // to enable any effects to call views. i.e to avoid null pointer exception.
    @Override
    public void onStart()
    {
        super.onStart();

        // image from developer enabled to link to developers website on tap.
        LinearLayout goToSSWebsite = getView().findViewById(R.id.image_logo_link);
        goToSSWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                goToLink("http://developer-site.example/");
            }
        });

        // rate application enabled to redirect to google play store.
        Button rateApp = getView().findViewById(R.id.id_rate_app);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                goToLink("market://details?id=com.example.mypad");
            }
        });
    }

    // leads to the link given by param url.
    public void goToLink(String url)
    {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
