/*
 * Shows a delivery address for confirmation and then returns to the main screen. The address
 * arrives as JSON in the "addressjson" intent extra and is parsed with Gson into AddAddress, whose
 * five values fill four text views. Back closes only this screen. Confirm starts MainActivity and
 * then asks AppManager to finish its activities.
 */
package setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import invoice.AddAddress;

import utils.AppManager;
import utils.BaseAPPActivity;

public class ComfirmActivity extends BaseAPPActivity implements View.OnClickListener {
    private String receiver;
    private String mobile;
    private String address;
    private String area;
    private String postcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        // The screen is built entirely from this extra, so the caller must put AddAddress JSON
        // under exactly this key.
        String addressjson = getIntent().getStringExtra("addressjson");
        Gson gson = new Gson();
        AddAddress addAddress = gson.fromJson(addressjson, AddAddress.class);
         receiver = addAddress.getReceiver();
         mobile = addAddress.getMobile();
         address = addAddress.getAddress();
         area = addAddress.getArea();
         postcode = addAddress.getPostcode();
        TextView comreceiver = findViewById(R.id.com_receiver);
        TextView commobile = findViewById(R.id.com_mobile);
        TextView comaddress = findViewById(R.id.com_address);
        TextView compostcode = findViewById(R.id.com_postcode);
        comreceiver.setText(receiver);
        commobile.setText(mobile);
        // Area and address are joined with no separator, e.g. area "East District" and address "12
        // River Road" show as "East District12 River Road".
        comaddress.setText(area+address);
        compostcode.setText(postcode);
        ImageView back = findViewById(R.id.com_back);
        back.setOnClickListener(this);
        ImageView com_add = findViewById(R.id.com_add);
        com_add.setOnClickListener(this);
        Button com_confirm = findViewById(R.id.com_confirm);
        com_confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_back:
                finish();
                break;
            // This button has a listener but no action.
            case R.id.com_add:
                break;
            case R.id.com_confirm:
                // MainActivity is started first, then AppManager's finishAllActivity is called to
                // close the activities it tracks.
                startActivity(new Intent(this,MainActivity.class));
               AppManager.getInstance().finishAllActivity();
                break;

        }

    }
}
