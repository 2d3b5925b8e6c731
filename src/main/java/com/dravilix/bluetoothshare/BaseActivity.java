/*
 * Base screen for the sharing activities. onCreate sets a shared layout holding a row of
 * share-type tab buttons, a send button and a view container, and initBase then caches those views
 * and the screen size. Subclasses fill the container, mark a tab, and show or hide the send button
 * or the tabs. Each tab's click handler opens the picker screen for one share type. Subclasses
 * must call super.onCreate before touching the protected buttons, because the buttons are only
 * assigned in initBase.
 */
package com.dravilix.bluetoothshare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravilix.bluetoothshare.utils.TransferUtils;

public abstract class BaseActivity extends ActionBarActivity {

    protected Button mBtnApps;
    protected Button mBtnFiles;
    protected Button mBtnImages;
    protected Button mBtnContacts;
    protected Button mBtnSend;
    protected ProgressDialog progressDialog;

    protected double lastPct;

    private LinearLayout mViewContainer;
    private LinearLayout mTabContainer;

    private LayoutInflater mLayoutInflater;

    private DisplayMetrics mScreenMetrics;
    private int mScreenHeight;
    private int mScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initBase, because the findViewById calls there return
        // null until this layout is set.
        setContentView(R.layout.activity_base);

        initBase();
    }

    public abstract void drawChildLayout();

    // share types: 111 files, 112 images, 113 apps, 114 contacts
    public void setTabSelected(int shareType) {
        // Only sets the chosen tab's selected background; the other tabs are not reset, and a
        // value outside 111 to 114 changes nothing.
        switch (shareType) {
            case 111:
                mBtnFiles.setBackgroundResource(R.drawable.nav_files_selected);
                break;

            case 112:
                mBtnImages.setBackgroundResource(R.drawable.nav_photos_selected);
                break;

            case 113:
                mBtnApps.setBackgroundResource(R.drawable.nav_app_selected);
                break;

            case 114:
                mBtnContacts.setBackgroundResource(R.drawable.nav_contacts_selected);
                break;
        }
    }

    private void initBase() {
        // Sizes are raw pixels, read once at creation.
        mScreenMetrics = getResources().getDisplayMetrics();
        mScreenWidth = mScreenMetrics.widthPixels;
        mScreenHeight = mScreenMetrics.heightPixels;

        mLayoutInflater = LayoutInflater.from(this);

        mViewContainer = (LinearLayout) findViewById(R.id.view_container);
        mTabContainer = (LinearLayout) findViewById(R.id.tab_layout);

        mBtnApps = (Button) findViewById(R.id.button_apps);
        mBtnImages = (Button) findViewById(R.id.button_images);
        mBtnFiles = (Button) findViewById(R.id.button_files);
        mBtnContacts = (Button) findViewById(R.id.button_contacts);
        mBtnSend = (Button) findViewById(R.id.button_share);
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public ViewGroup getViewContainer() {
        return mViewContainer;
    }


    public void onSelectImage(View v) {
        // Starts whichever activity handles this custom action string, rather than a named class.
        startActivity(new Intent("dexati.ACTION_MULTIPLE_PICK"));
    }

    public void onSelectFile(View v) {
        startActivity(new Intent(BaseActivity.this, FilePickerActivity.class));
    }

    public void onSelectApk(View v) {
        startActivity(new Intent(BaseActivity.this, InstalledAppsScreen.class));
    }

    public void onSelectContact(View v) {
        startActivity(new Intent(BaseActivity.this, ContactListScreen.class));
    }

    public void setSend(boolean enable) {
        if (enable)
            this.mBtnSend.setVisibility(View.VISIBLE);
        else
            this.mBtnSend.setVisibility(View.GONE);
    }

    public void hideTabs() {
        mTabContainer.setVisibility(View.GONE);
    }

    public void onSendPressed(View v) {
        // This base version only resets the shared MainApplication.sendIndex counter to zero.
        MainApplication.sendIndex = 0;
    }

    @Override
    public void setTitle(int titleResId) {
        String title = getString(titleResId);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    protected View inflateChildLayout(int xmlLayoutId) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        // A null parent returns the root view unattached, so the caller must add it to a
        // container, and the root's XML layout params are not applied.
        return mLayoutInflater.inflate(xmlLayoutId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the transfer handlers to the screen in front, so that its dialogs show here;
        // onDestroy of a screen above this one cleared them.
        TransferUtils.initTransferVars(this);
    }

    @Override
    protected void onDestroy() {
        // Shared transfer state is cleared whenever any subclass screen is destroyed.
        TransferUtils.cleanup();
        super.onDestroy();
    }
}
