/*
 * Sets up the start screen: six buttons share this activity as their click listener. Four of them
 * swap the page shown in fl_container, and two start other screens. The page on a fresh start is
 * FragmentFactory.create(0), which is also what the science button shows.
 */
package com.cyrenix.mitest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyrenix.mitest.fragment.FragmentFactory;
import com.cyrenix.mitest.fragment.NewCalculateFragment;

/**
 * 启动页：下方一排按钮切换各计算页，或打开缩放演示和设置
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] buttons = {R.id.btn_science, R.id.btn_conversion, R.id.btn_tax_loan,
                R.id.btn_calculate, R.id.btn_zoom, R.id.btn_setting};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Only on a fresh start; after a recreation the fragment manager restores the page that
        // was shown, and adding one here would reset it to page 0.
        if (savedInstanceState == null) {
            showFragment(FragmentFactory.create(0));
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever page the container held, and commit runs later on the main
        // thread, which is why the tests call executePendingTransactions before reading the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_science:
                showFragment(FragmentFactory.create(0));
                break;
            case R.id.btn_conversion:
                showFragment(FragmentFactory.create(1));
                break;
            case R.id.btn_tax_loan:
                showFragment(FragmentFactory.create(2));
                break;
            case R.id.btn_calculate:
                // This page is built directly instead of through FragmentFactory.
                showFragment(new NewCalculateFragment());
                break;
            case R.id.btn_zoom:
                XiaomiActivity.startSelf(this);
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }
}
