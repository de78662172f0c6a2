package com.melrevik.dailymenu.base;

import android.support.v7.app.AppCompatActivity;

import com.melrevik.dailymenu.R;

/**
 * Common base of the app's screens. It does not register on EventBus; subclasses that subscribe do
 * that themselves.
 */
public class BaseActivity extends AppCompatActivity {

    private NetLoadDialog mDialog;

    public void showProgress() {
        if (mDialog == null) {
            mDialog = new NetLoadDialog(this, R.style.MyDialogStyle);
        }
        mDialog.showDialog();
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismissDialog();
        }
    }
}
