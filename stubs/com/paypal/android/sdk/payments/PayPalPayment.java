/*
 * Holds only amount, currency, description and intent; the SDK's class can also carry items,
 * payment details, an invoice number and custom data, which this stub lacks.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Stand-in for the PayPal SDK (not to be had here; a billing service): one payment to be asked
 * for through PaymentActivity.
 */
public final class PayPalPayment implements Parcelable {
	private final BigDecimal mAmount;
	private final String mCurrencyCode;
	private final String mShortDescription;
	private final String mPaymentIntent;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		mAmount = amount;
		mCurrencyCode = currencyCode;
		mShortDescription = shortDescription;
		mPaymentIntent = paymentIntent;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public String getShortDescription() {
		return mShortDescription;
	}

	public String getPaymentIntent() {
		return mPaymentIntent;
	}

	/** A positive amount in a three-letter currency with a description. */
	public boolean isProcessable() {
		return mAmount != null && mAmount.signum() > 0 && mCurrencyCode != null
				&& mCurrencyCode.matches("[A-Z]{3}") && mShortDescription != null && mShortDescription.length() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAmount == null ? null : mAmount.toString());
		dest.writeString(mCurrencyCode);
		dest.writeString(mShortDescription);
		dest.writeString(mPaymentIntent);
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel in) {
			String amount = in.readString();
			return new PayPalPayment(amount == null ? null : new BigDecimal(amount), in.readString(), in.readString(), in.readString());
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
