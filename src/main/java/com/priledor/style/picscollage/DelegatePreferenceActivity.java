/*
 * Makes a framework PreferenceActivity host AppCompat's support UI by routing content views, menu
 * inflation, menu invalidation, title changes and lifecycle callbacks through one lazily created
 * AppCompatDelegate. Each lifecycle hook lets the framework run first and then tells the delegate,
 * except onCreate, where the delegate goes first. Subclasses get this behaviour by extending the
 * class.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AppCompatDelegate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forwards content views, menu inflation, title and lifecycle callbacks to an AppCompatDelegate
 * instead of the framework activity.
 */
public abstract class DelegatePreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    public DelegatePreferenceActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate, so that views inflated during
        // creation already go through the delegate; the delegate's own onCreate also runs ahead of
        // the framework's.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResId) {
        this.getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Only the title reaches the delegate, so the support action bar shows it; the color
        // argument is not passed on.
        this.getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Handled by the delegate alone, not by the framework activity.
        this.getDelegate().invalidateOptionsMenu();
    }

    /**
     * Created on first use and reused afterwards, so every forwarding method talks to the same
     * instance; the null argument gives the delegate no AppCompatCallback.
     */
    final AppCompatDelegate getDelegate() {
        if(this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }
}
