package com.fenmetix.libopensdk.event;

import android.content.Intent;

/** A result that reached the login activity, with that activity as context. */
public class LoginActivityResultEvent extends ResultEvent {
    public LoginActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        super(requestCode, resultCode, intent);
    }
}
