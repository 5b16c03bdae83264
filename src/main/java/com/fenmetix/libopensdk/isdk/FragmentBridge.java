package com.fenmetix.libopensdk.isdk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** What a login page asks of the activity that holds it. */
public interface FragmentBridge {
    /** The page now shown; the one hidden while a login waits and shown again when it fails. */
    void setCurrentFragment(Fragment currentFragment);

    FragmentManager getFM();

    /** Leaves the login with LOGIN_CANCEL. */
    void onClose();

    void onBack();

    boolean onBackImmediate();
}
