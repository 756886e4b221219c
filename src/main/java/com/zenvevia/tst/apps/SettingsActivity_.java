/*
 * Subclass of SettingsActivity and its SettingsFragment that fills in their fields and routes
 * results. During onCreate the activity registers itself under its own notifier, then restores the
 * old one and sets the settings layout. setContentView then triggers onViewChanged, which finds
 * the toolbar before calling initViews. The fragment subclass creates its folder-select helper
 * before super.onCreate runs, and it passes results with request code 32012 to
 * handleActivityResult. FragmentBuilder_ always builds this subclass with the builder's arguments,
 * so fragments made through it get the helper and the result routing.
 */
package com.zenvevia.tst.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.elrerex.com.libsaf.FolderSelectBean;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The activity registers while its own notifier is current, so setContentView's
        // notification reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_settings);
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
        // The toolbar is assigned before initViews so that method can use it.
        this.v_toolbar = hasViews.internalFindViewById(R.id.v_toolbar);
        initViews();
    }

    public static final class SettingsFragment_ extends SettingsActivity.SettingsFragment {

        public static FragmentBuilder_ builder() {
            return new FragmentBuilder_();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The helper is built from the host activity before the superclass's onCreate runs, so
            // it already exists there.
            this.mLibSAFFolderSelect = FolderSelectBean.create(getActivity());
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 32012) {
                handleActivityResult(resultCode, data);
            }
        }

        public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingsActivity.SettingsFragment> {
            @Override
            public SettingsActivity.SettingsFragment build() {
                // The builder returns the subclass instead of the plain SettingsFragment, which is
                // what adds the helper and the 32012 routing.
                SettingsFragment_ fragment_ = new SettingsFragment_();
                fragment_.setArguments(args);
                return fragment_;
            }
        }
    }
}
