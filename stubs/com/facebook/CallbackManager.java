// Stand-in for the Facebook Android SDK: only the members this project calls.
// The result of a login or share screen comes back through the host activity's onActivityResult,
// which hands it here; the callback registered for that request code answers.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
