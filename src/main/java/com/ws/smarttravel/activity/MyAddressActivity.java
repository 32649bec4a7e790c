/*
 * Only inflates activity_my_address. All other behaviour comes from AppActivity.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;

import com.wiseljz.xiangqu.activity.AppActivity;

public class MyAddressActivity extends AppActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
    }

}
