package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager, which hands activity results of the Facebook
 * login screen to the registered callbacks. The stand-in login shows no screen and answers its
 * callback itself (see LoginManager), so no activity result is ever for it.
 */
public interface CallbackManager {

    /**
     * @return whether the result was for the SDK; always false here
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
