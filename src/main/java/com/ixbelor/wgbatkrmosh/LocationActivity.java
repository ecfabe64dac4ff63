package com.ixbelor.wgbatkrmosh;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the point saved in prefs lat, lng (frgreplay: the customer's location; frgmyacc: an
 * address's). No map library is served here: the coordinates are shown and a geo: link hands the
 * point to a maps app.
 */
public class LocationActivity extends AppCompatActivity {
    private String lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        setTitle("الموقع");
        // Unset prefs give empty strings, which are shown and put in the link as they are.
        SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        lat = sharedPreferences.getString("lat", "");
        lng = sharedPreferences.getString("lng", "");
        ((TextView) findViewById(R.id.loc_txt)).setText("خط العرض: " + lat + "\n" + "خط الطول: " + lng);
        findViewById(R.id.loc_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The q= part repeats the point so that a maps app marks it rather than only
                    // centring on it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(LocationActivity.this, "لا يوجد في جوالك تطبيق خرائط", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.loc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
