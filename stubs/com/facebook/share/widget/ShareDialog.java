// Stand-in for the Facebook Android SDK: only the members this project calls.
// show() opens the share screen for a result (SHARE_ACTION); its answer comes back through the host's
// onActivityResult into the CallbackManager: RESULT_OK is a share (EXTRA_POST_ID), RESULT_CANCELED a cancel,
// anything else an error (EXTRA_ERROR).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String SHARE_ACTION = "com.facebook.stub.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // RESULT_OK always counts as a share here; the SDK can still report a
                        // cancel when the returned data says the user cancelled.
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra(EXTRA_POST_ID) : null));
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else {
                            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                            callback.onError(new FacebookException(error != null ? error : "Share failed"));
                        }
                        return true;
                    }
                });
    }

    /**
     * Always opens the one share screen; the SDK picks a native, web or feed mode and reports an
     * error when none can show the content.
     */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(SHARE_ACTION);
        intent.putExtra(EXTRA_LINK, content.getContentUrl() != null ? content.getContentUrl().toString() : null);
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
