package com.fenmetix.libopensdk.event;

import android.content.Context;

/** Posted by the game activity in onResume, with the activity as context. */
public class ResumeEvent {
    private final Context context;

    public ResumeEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
