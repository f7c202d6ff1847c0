/*
 * Shows the device's current Wi-Fi connection details as text. ACCESS_WIFI_STATE is requested when
 * it is missing, but the details are read right away in the same onCreate call, not in a
 * permission callback.
 */
package com.example.patrice.rerservation01;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class wifi extends AppCompatActivity {

    WifiManager wifimanager;
    TextView textWifiInfo;

    private static final int REQUEST_PERMISSION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_layout);

        textWifiInfo = findViewById(R.id.wifiinfo);

        String strWifiInfo = "";

        //--------- droit au niveau du Manifest.xml ---------------------------
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_WIFI_STATE},REQUEST_PERMISSION);

        WifiManager wifiMgr = (WifiManager)this.getBaseContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The switch has only a default case, so every Wi-Fi state takes the same path.
        switch (wifiMgr.getWifiState())
        {
            default:
                WifiInfo connectionInfo = wifiMgr.getConnectionInfo();
                int ipToInt = connectionInfo.getIpAddress();
                String ipAddress = String.format(
                        "%d.%d.%d.%d",
                        (ipToInt & 0xff),
                        (ipToInt >> 8 & 0xff),
                        (ipToInt >> 16 & 0xff),
                        (ipToInt >> 24 & 0xff));

                strWifiInfo += "SSID: " + connectionInfo.getSSID() + "\n";
                strWifiInfo += "BSSID: " + connectionInfo.getBSSID() + "\n";
                strWifiInfo += "IP Address: " + ipAddress + "\n";
                strWifiInfo += "MAC Address: " + connectionInfo.getMacAddress() + "\n";
                strWifiInfo += "Frequency: " + connectionInfo.getFrequency()
                        + "MHz" + "\n";
                strWifiInfo += "LinkSpeed: " + connectionInfo.getLinkSpeed()
                        + "Mbps" + "\n";
                strWifiInfo += "Rssi: " + connectionInfo.getRssi() + "dBm" + "\n";
                // calculateSignalLevel maps the RSSI to a level from 0 to 4 for 5 levels, so the
                // text reads "Rssi Level: 3 of 5" rather than a value out of 5 inclusive.
                strWifiInfo += "Rssi Level: "
                        + WifiManager.calculateSignalLevel(
                        connectionInfo.getRssi(), 5) + " of " + 5;
                break;

        }
        textWifiInfo.setText(strWifiInfo);
    }
}
