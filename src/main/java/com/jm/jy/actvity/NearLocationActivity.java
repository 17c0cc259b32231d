/*
 * Lets the user name a place and returns that name as the activity result, together with the
 * device's last known coordinates. The coordinates are read once at creation from the enabled
 * location providers. No fresh fix is requested.
 */
package com.jm.jy.actvity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

/**
 * 插入位置：用户输入地点名称，坐标取设备最近一次的定位；名称留空则不显示位置
 */
public class NearLocationActivity extends NtsBaseActivity {

    private EditText edit_poi_name;
    /**
     * Latitude and longitude as strings. They stay empty when no provider holds a cached fix.
     */
    private String poi_x = "";
    private String poi_y = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_location);
        Back_Finsh();
        SetMidTitle("所在位置");
        SetRightTitle("确定");
        edit_poi_name = findViewById(R.id.near_location_name);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each enabled provider is checked in turn, and each non-null fix overwrites the previous
        // one. The last provider in the list that has a fix wins, whether or not its fix is the
        // newest or most accurate.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                poi_x = String.valueOf(location.getLatitude());
                poi_y = String.valueOf(location.getLongitude());
            }
        }
        View base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        base_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The trimmed name may be empty, and the coordinates are returned either way.
                intent.putExtra("poi_name", edit_poi_name.getText().toString().trim());
                intent.putExtra("poi_x", poi_x);
                intent.putExtra("poi_y", poi_y);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
