package com.fenmetix.libopensdk.service.login.ui;

import androidx.fragment.app.FragmentManager;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;

/** The login screen as its presenter and its pages see it. */
public interface MainView {
    FragmentManager getFM();

    void onLoginSuccess(UserResponse userResponse);

    void onLoginFail(ApiError error);

    void onLoginCancel();

    /** A login has started: the page hides behind a waiting dialog. */
    void onLoginWaiting(String msg);

    void showMsg(ApiError msg);

    void showProgress();

    void hideProgress();
}
