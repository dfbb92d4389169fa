package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.content.Intent;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

public class PaymentUtility {
	/**
	 * onPaymentInit always configures the SDK with this environment.
	 */
	private static final String CONFIG_ENVIRONMENT = "live";
	
	private JaltatraActivity mActivity;
	
	public PaymentUtility(Context context){
		// The context must be an JaltatraActivity, or the cast throws. The constructor also marks
		// the activity as running a PayPal flow.
		mActivity = (JaltatraActivity)context;
		mActivity.setIsPaypalActivity(true);
	}

	/**
	 * These setters only forward to the activity, which holds the payment state.
	 */
	public void setThreadID(long nID) {
		mActivity.setPaypalThreadID(nID);
	}
	
	public void setRootView(int nView) {
		mActivity.setPaypalRootView(nView);
	}
	
	public void setHandle(int nHandle) {
		mActivity.setPaymentHandle(nHandle);
	}

	/**
	 * PayPal payment service start method
     * @param strClientID Client ID
     * @param strName Merchant Name
     * @param strPolicyUri Policy Url
     * @param strAgreementUri Agreement Url
	 */
	public void onPaymentInit(String strClientID, String strName, String strPolicyUri, String strAgreementUri){
		PayPalConfiguration config = new PayPalConfiguration()
        .environment(CONFIG_ENVIRONMENT)
        .clientId(strClientID);

    	Intent intent = new Intent(mActivity, PayPalService.class);

    	intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

    	// onPaymentSubmit sends no configuration of its own, so the client ID reaches the SDK only
    	// through this service intent.
    	mActivity.startService(intent);
	}
	
	/**
	 * PayPal payment call method
     * @param nCount payment total
     * @param strCurrency  typically USD or EUR
     * @param strProductName Sale descriptor
	 */
    public void onPaymentSubmit(double nCount, String strCurrency, String strProductName){
        PayPalPayment thingsToBuy = new PayPalPayment(new BigDecimal(nCount), strCurrency, strProductName, "sale");
        Intent intent = new Intent(mActivity, PaymentActivity.class);

        intent.putExtra("com.paypal.android.sdk.payment", thingsToBuy);

        // Request code 5 identifies this result when the activity receives it.
        mActivity.startActivityForResult(intent, 5);
    }
    
    /**
     * Returns whatever the activity currently holds.
     */
    public String getPaymentInfo(){
    	return mActivity.getPaymentInfo();
    }
    
    public String getPaymentErrorInfo(){
    	return mActivity.getPaymentErrorInfo();
    }
}
