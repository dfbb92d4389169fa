/*
 * Keeps only environment and client id; the SDK's class also takes settings such as a merchant
 * name, absent here.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayPal SDK (not to be had here; a billing service): the merchant's settings
 * handed to PayPalService.
 */
public final class PayPalConfiguration implements Parcelable {
	private String mEnvironment;
	private String mClientId;

	public PayPalConfiguration() {
	}

	public PayPalConfiguration environment(String environment) {
		mEnvironment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		mClientId = clientId;
		return this;
	}

	public String getEnvironment() {
		return mEnvironment;
	}

	public String getClientId() {
		return mClientId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEnvironment);
		dest.writeString(mClientId);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration().environment(in.readString()).clientId(in.readString());
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
