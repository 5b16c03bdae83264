package com.fenmetix.libopensdk.event;

import android.content.Intent;

/** A result that reached the game activity, with that activity as context. */
public class ActivityResultEvent extends ResultEvent {
    public ActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        super(requestCode, resultCode, intent);
    }
}
