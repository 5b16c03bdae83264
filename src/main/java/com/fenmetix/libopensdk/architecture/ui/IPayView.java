package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.Payment;

/** The caller's side of a payment: how it ended. */
public interface IPayView {
    void onPaySuccess(Payment.PaymentInfo info);

    void onPayFail(ApiError error);

    void onPayCancel();
}
