package com.lansanix.hqpayrn.person.ui.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansanix.hqpayrn.person.R;

public class BiankotlinActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biankotlin);

    }
}
