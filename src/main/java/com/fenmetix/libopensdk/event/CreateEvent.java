package com.fenmetix.libopensdk.event;

import android.content.Context;

/** Posted by the game activity in onCreate, with the activity as context. */
public class CreateEvent {
    private final Context context;

    public CreateEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
