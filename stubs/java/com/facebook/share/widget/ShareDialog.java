// Stand-in for the Facebook SDK (see com.facebook.StandInAccount): a share is posted at once and
// reported as done, or as the cancel or error a caller chose.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {

    private static ShareLinkContent lastShared;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
    }

    public static void show(Fragment fragment, ShareLinkContent content) {
        new ShareDialog(fragment).show(content);
    }

    /** What the last share posted. */
    public static ShareLinkContent getLastShared() {
        return lastShared;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        lastShared = content;
        Log.i("ShareDialog", "sharing " + content.getContentUrl());
        StandInAccount.answer(callback, new Sharer.Result(UUID.randomUUID().toString()));
    }
}
