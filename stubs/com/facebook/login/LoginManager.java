// Stand-in for the Facebook Android SDK: only the members this project calls.
// Login opens the login screen for a result (LOGIN_ACTION); its answer comes back through the host's
// onActivityResult into the CallbackManager: RESULT_CANCELED is a cancel, RESULT_OK with EXTRA_ACCESS_TOKEN
// (and EXTRA_USER_ID) a login, anything else an error (EXTRA_ERROR).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.stub.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    private final ArrayList<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions.clear();
        if (permissions != null) {
            requestedPermissions.addAll(permissions);
        }
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(requestedPermissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                            return true;
                        }
                        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                        if (resultCode == Activity.RESULT_OK && token != null) {
                            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
                            AccessToken.setCurrentAccessToken(accessToken);
                            // Every requested permission is reported as newly granted; the SDK
                            // reports only those the returned token actually gained.
                            callback.onSuccess(new LoginResult(accessToken, new HashSet<>(requestedPermissions)));
                            return true;
                        }
                        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                        callback.onError(new FacebookException(error != null ? error : "Login failed"));
                        return true;
                    }
                });
    }
}
