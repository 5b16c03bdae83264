package com.fenmetix.libopensdk.event;

import android.content.Context;
import android.content.Intent;

/** A result that reached the login activity, with that activity as context. */
public class LoginActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent intent;
    private Context context;

    public LoginActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
