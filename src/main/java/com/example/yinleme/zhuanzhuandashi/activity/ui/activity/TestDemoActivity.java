package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.example.yinleme.zhuanzhuandashi.activity.present.MainPresent;
import com.example.yinleme.zhuanzhuandashi.activity.view.MainView;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;

/**
 * This is a placeholder screen; every callback is a stub.
 */
public class TestDemoActivity extends BaseActivity<MainPresent> implements BottomNavigationView.OnNavigationItemSelectedListener, MainView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MainPresent createPresenter() {
        // This returns null, so BaseActivity holds no presenter for this screen.
        return null;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Returning false means a tapped navigation item is not shown as selected.
        return false;
    }



    @Override
    public void checkIsVerify(BaseSocketBean baseSocketBean) {

    }

    @Override
    public void bindDevice(BaseSocketBean baseSocketBean) {

    }
}
