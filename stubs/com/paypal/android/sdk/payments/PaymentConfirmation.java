/*
 * Unlike the SDK, whose confirmation JSON nests the payment id and state under "response" beside
 * "client" and "response_type", this stub puts every field flat at the top level.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the PayPal SDK (not to be had here; a billing service): the proof of a paid
 * payment that PaymentActivity returns under EXTRA_RESULT_CONFIRMATION.
 */
public final class PaymentConfirmation implements Parcelable {
	private final String mEnvironment;
	private final String mPaymentId;
	private final PayPalPayment mPayment;

	PaymentConfirmation(String environment, String paymentId, PayPalPayment payment) {
		mEnvironment = environment;
		mPaymentId = paymentId;
		mPayment = payment;
	}

	public String getEnvironment() {
		return mEnvironment;
	}

	public PayPalPayment getPayment() {
		return mPayment;
	}

	/** {"environment":..., "id": payment id, "state":"approved", "amount", "currency_code", "short_description", "intent"} */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("environment", mEnvironment);
			json.put("id", mPaymentId);
			json.put("state", "approved");
			json.put("amount", mPayment.getAmount().toPlainString());
			json.put("currency_code", mPayment.getCurrencyCode());
			json.put("short_description", mPayment.getShortDescription());
			json.put("intent", mPayment.getPaymentIntent());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEnvironment);
		dest.writeString(mPaymentId);
		dest.writeParcelable(mPayment, flags);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			String environment = in.readString();
			String paymentId = in.readString();
			PayPalPayment payment = in.readParcelable(PayPalPayment.class.getClassLoader());
			return new PaymentConfirmation(environment, paymentId, payment);
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
