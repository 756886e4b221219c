/*
 * Subclass of MainActivity that fills its fields, wires the view setup, and routes menu clicks and
 * activity results. onCreate first makes this activity's own notifier the current one and runs
 * init_, which creates prefs, the SD-card helper and the consent helper and registers this
 * activity as a view listener. It then calls super.onCreate, restores the previous notifier, and
 * sets the main layout. setContentView reports the new views to the notifier, which calls
 * onViewChanged and so initViews, so views are set up only after the layout exists.
 */
package com.zenvevia.tst.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zenvevia.tst.apps.util.ConsentManagerImpl;

import app.elrerex.com.libsaf.SdcardPermissionBean;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so the swap has to come
        // before init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after super.onCreate, so initViews already has the fields that init_ set.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        this.prefs = new AppRepository(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mLibSAF = SdcardPermissionBean.create(this);
        this.consentUtil = ConsentManagerImpl.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the item first. Only items it leaves unhandled reach this chain, and
        // an unknown id returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menu_actionEdit) {
            onEditClicked();
        } else if (itemId_ == R.id.menu_sort) {
            showSortDialog();
        } else if (itemId_ == R.id.action_test) {
            showTestMenu();
        } else if (itemId_ == R.id.menu_help) {
            showHelp();
        } else if (itemId_ == R.id.action_settings) {
            openSettings();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 32011 goes to handleSdcardResult.
        if (requestCode == 32011) {
            handleSdcardResult(resultCode, data);
        }
    }
}
