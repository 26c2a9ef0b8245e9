/*
 * A first-entry screen that handles two actions in one click listener. The back row and the system
 * back key both open MerchantMainActivity and close this screen. The jihuo button records a flag
 * in CacheStore and closes without opening anything. onCreate binds both views and registers the
 * listener, which has to happen before any click can reach onClick.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.R;

public class ScanfirstinActivity extends Activity implements View.OnClickListener {
    private LinearLayout scanBackView;
    private Button jihuoButton;

    @Override
    public void onBackPressed() {
        // The main screen is started after the default back handling, so the user lands on it
        // rather than only leaving this screen.
        super.onBackPressed();
        Intent intent = new Intent(ScanfirstinActivity.this, MerchantMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_back) {
            Intent intent = new Intent(ScanfirstinActivity.this, MerchantMainActivity.class);
            startActivity(intent);
            finish();
        }
        if (id == R.id.jihuo) {
            CacheStore.getInstance().putString("", "1");//存下标识
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanfirstin);
        scanBackView = (LinearLayout) findViewById(R.id.scan_back);
        jihuoButton = (Button) findViewById(R.id.jihuo);
        scanBackView.setOnClickListener(this);
        jihuoButton.setOnClickListener(this);
    }

}
