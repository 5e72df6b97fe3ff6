/*
 * Wraps the IabHelper billing flow for a single upgrade product behind one shared instance, and
 * reports outcomes to whichever IPurchaseableActivity last bound it. A caller gets the instance
 * with its activity and calls initializeFirstTime or initialize to start asynchronous setup. It
 * later calls invokePurchaseOption or displayPurchaseOption to launch the purchase, forwards its
 * results to onActivityResult, and calls destroy when done. Progress is kept in the global
 * Constants.GOOGLE_IAP_STATUS: 2 after a successful setup, 3 after any failure, and 1 once a
 * purchase is recorded, which makes the entry points stop early. An owned or newly bought upgrade
 * must pass a payload check before it is stored through DBHelper and the activity callbacks fire.
 */
package com.solsavio.hurricaneplannerfrgoog.iap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.solsavio.hurricaneplannerfrgoog.R;
import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.db.DBHelper;
import com.solsavio.hurricaneplannerfrgoog.googleiap.IabHelper;
import com.solsavio.hurricaneplannerfrgoog.googleiap.IabResult;
import com.solsavio.hurricaneplannerfrgoog.googleiap.Inventory;
import com.solsavio.hurricaneplannerfrgoog.googleiap.Purchase;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;

public class SolsavioPurchasingHelper {
	
	/**
	 * Shared across activities: only the first factory call creates it, so mHelper and its billing
	 * connection outlive any single activity.
	 */
	private static SolsavioPurchasingHelper solsavioPurchasingHelper=null;
	
	/**
	 * Receives every callback and supplies the Context for dialogs, the helper and the database;
	 * it is replaced on each one-argument factory call, so results reach the most recently bound
	 * activity.
	 */
	private IPurchaseableActivity purchaseableActivity=null;

    // The helper object
    private IabHelper mHelper=null;
    
    
    
    private SolsavioPurchasingHelper(IPurchaseableActivity purchaseableActivity)
    {
    	this.purchaseableActivity=purchaseableActivity;
    }
    
    public static SolsavioPurchasingHelper getSolsavioPurchasingHelper(IPurchaseableActivity purchaseableActivity)
    {
    	if(solsavioPurchasingHelper==null)
    	{
    		// The key check below runs only on first creation: if Constants.DOODLY_APP fails
    		// GeneralUtility.isValid, it is overwritten with a fixed string before any IabHelper
    		// is built from it.
    		solsavioPurchasingHelper=new SolsavioPurchasingHelper(purchaseableActivity);
    		
    		// Base64-encoded Google Play license public key.
    		if(!GeneralUtility.isValid(Constants.DOODLY_APP))
    		Constants.DOODLY_APP="YOUR_BASE64_ENCODED_PUBLIC_KEY";
    	}
    	else
    	{
    		// Later calls keep the existing helper and status and only rebind the activity.
    		solsavioPurchasingHelper.purchaseableActivity=purchaseableActivity;
    	}
    	
    	return solsavioPurchasingHelper;
    }
    
    public static SolsavioPurchasingHelper getSolsavioPurchasingHelper()
    {
    	// Returns null until the one-argument factory has run once.
    	return solsavioPurchasingHelper;
    }
    
    public void initializeFirstTime()
    {  		
		// Status 1 means a purchase is already recorded, so no billing connection is opened.
		if(Constants.GOOGLE_IAP_STATUS==1)
		{
			return;
		}
		
		// A non-null helper means setup was already started, so repeat calls do nothing; a setup
		// that reported failure still leaves mHelper set, so another call does not retry until
		// destroy clears it.
		if(mHelper==null)
		{
			try{
			mHelper = new IabHelper(purchaseableActivity.getActivity(), Constants.DOODLY_APP);
			            
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d("uc_google_iap", "Setup finished.");
	 
	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                	Constants.GOOGLE_IAP_STATUS=3;
	                    return;
	                }
	                
	                //IABUtil is in success state.
	                Constants.GOOGLE_IAP_STATUS=2;
	                
	                // Have we been disposed of in the meantime? If so, quit.
	                if(mHelper!=null)
	                {
		                // IAB is fully set up. Now, let's get an inventory of stuff we own.
		                Log.d("uc_google_iap", "Setup successful. Querying inventory.");
		                // Unlike initialize, this also queries owned purchases (false skips SKU
		                // detail lookup), so a previously bought upgrade is restored through
		                // mGotInventoryListener.
		                mHelper.queryInventoryAsync(false,mGotInventoryListener);
	                }
	            }
	        });
			}
			catch(Throwable t){Constants.GOOGLE_IAP_STATUS=3;}
		}
    }
    
    /**
     * Same setup as initializeFirstTime but with no inventory query, so a previous purchase is not
     * detected here.
     */
    public void initialize()
    {
		if(Constants.GOOGLE_IAP_STATUS==1)
		{
			return;
		}
		
		if(mHelper==null)
		{
			try{
			mHelper = new IabHelper(purchaseableActivity.getActivity(), Constants.DOODLY_APP);
			            
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d("uc_google_iap", "Setup finished.");
	 
	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                	Constants.GOOGLE_IAP_STATUS=3;
	                    return;
	                }
	                
	                //IABUtil is in success state.
	                Constants.GOOGLE_IAP_STATUS=2;
	            }
	        });
			}
			catch(Throwable t){Constants.GOOGLE_IAP_STATUS=3;}
		}
    }
    
    public void displayPurchaseOption()
    {
    	// Only status 2 launches the flow; status 1, status 3 or a setup still in progress all
    	// lead to the unavailable dialog instead.
    	if(Constants.GOOGLE_IAP_STATUS == 2)
		{
			try{
            Log.d("uc_google_iap", "Launching purchase flow for upgrade.");
        	
        	// Fixed payload, checked again in verifyDeveloperPayload().
        	String payload = "com.solsavio.hurricaneplannerfrgoog.goog";
        	            
            // The host activity must pass its result to onActivityResult so mHelper can match this
            // request code, finish the flow and call mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(purchaseableActivity.getActivity(), "com.solsavio.hurricaneplannerfrgoog.google.unlt", 146, 
                    mPurchaseFinishedListener, payload);
			}
			catch(Throwable t){
				// Errors while launching are reported as a failed purchase.
				if(purchaseableActivity!=null)
	        	  {
	        		  purchaseableActivity.onPurchaseFail();
	        	  }}
		}
		else
		{
	    	//Display an error to user that the IAP could not be
	    	//initialized. 
			new AlertDialog.Builder(purchaseableActivity.getActivity())
	        .setTitle(R.string.unlockmoretemplatesunavailabletitle)
	        .setMessage(purchaseableActivity.getActivity().getResources().getText(R.string.unlockmoretemplatesunavailabletext))
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setPositiveButton(android.R.string.ok,null)
	        .show();
		}
    }
    
    public void invokeOnPurchaseSuccess()
    {
    }
    
    /**
     * Only shows the failure dialog; it does not call onPurchaseFail.
     */
    public void invokeOnPurchaseFailed()
    {
    	//Inform user that the purchase failed.
    	new AlertDialog.Builder(purchaseableActivity.getActivity())
        .setTitle(R.string.unlockmoretemplatesfailedpurchasetitle)
        .setMessage(purchaseableActivity.getActivity().getResources().getText(R.string.unlockmoretemplatesfailedpurchasetext))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok,null)
        .show();
    	
    }
    
    public void invokePurchaseOption()
    {
    	// Nothing is shown once the upgrade is recorded (status 1).
    	if(Constants.GOOGLE_IAP_STATUS!=1)
		{
			// Setup is asynchronous, so if the user taps yes before it finishes,
			// displayPurchaseOption sees a status other than 2 and shows the unavailable dialog.
			initialize(); //For the first time.
			//Inform user of possibility of upgrade.
			new AlertDialog.Builder(purchaseableActivity.getActivity())
	        .setTitle(R.string.upgradeoptiontitle)
	        .setMessage(purchaseableActivity.getActivity().getResources().getText(R.string.generalupgradeoptiontext))
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	//upgrade.
	            	displayPurchaseOption();
	            }
	        })
	        .setNegativeButton(android.R.string.no, null).show();
		}
    }
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // A null purchase gives an empty payload, which cannot equal the fixed payload, so an
        // unowned upgrade returns false.
        String payload = p != null ? p.getDeveloperPayload() : "";
        // The payload must match exactly the string sent in displayPurchaseOption; any other
        // payload rejects the purchase.
        if(GeneralUtility.isValid(payload) && "com.solsavio.hurricaneplannerfrgoog.goog".equals(payload))
        {
        	return true;
        }
        return false;
    }
    
 // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	try{
            Log.d("uc_google_iap", "Query inventory finished.");
            
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
 
            // Is it a failure?
            if (result.isFailure()) {
                Log.e("uc_google_iap", "**** Failed to query inventory : " + result);
            	// An inventory failure marks billing unavailable even though setup had succeeded.
            	Constants.GOOGLE_IAP_STATUS=3;
                return;
            }
 
            Log.d("uc_google_iap", "Query inventory was successful.");
            
            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("com.solsavio.hurricaneplannerfrgoog.google.unlt");
            // An owned, verified upgrade is stored and sets status 1; an unowned or unverified one
            // leaves status at 2 and triggers no callback.
            if (verifyDeveloperPayload(premiumPurchase)) {
                Log.d("uc_google_iap", "User has purchased upgrade.");
            	recordPurchase(premiumPurchase);
            	//no need to display success dialog for this. Go on.
            	if(purchaseableActivity!=null)
	      		  {
	      			  purchaseableActivity.onUserPreviouslyBoughtUpgrade();
	      		  }
            }
        	}catch(Throwable t){
        		// An exception here marks billing unavailable but notifies no activity.
        		Constants.GOOGLE_IAP_STATUS=3;
        	}
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	try{
            Log.d("uc_google_iap", "Purchase finished: " + result + ", purchase: " + purchase);
 
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            // A billing failure and a payload mismatch both end in onPurchaseFail without
            // recording anything.
            if (result.isFailure()) {
                Log.d("uc_google_iap", "Error purchasing: " + result);
                if(purchaseableActivity!=null)
	        	  {
	        		  purchaseableActivity.onPurchaseFail();
	        	  }
                return;
            } 
            else if (!verifyDeveloperPayload(purchase)) {
                Log.d("uc_google_iap", "Error purchasing. Authenticity verification failed.");
            	if(purchaseableActivity!=null)
          	  {
          		  purchaseableActivity.onPurchaseFail();
          	  }
            	return;
            }
 
            Log.d("uc_google_iap", "Purchase successful.");
 
            // A verified purchase of any other SKU is logged as successful but is neither recorded
            // nor reported.
            if (purchase.getSku().equals("com.solsavio.hurricaneplannerfrgoog.google.unlt")) {
                // bought the premium upgrade!
            	recordPurchase(purchase);
                Log.d("uc_google_iap", "Purchase is premium upgrade. Congratulating user.");
                if(purchaseableActivity!=null)
        	  {
        		  purchaseableActivity.onPurchaseSuccess();
        	  }
            }
        }catch(Throwable t){
        	// Any exception, including one raised while recording the purchase, is reported as a
        	// failed purchase.
        	if(purchaseableActivity!=null)
      	  {
      		  purchaseableActivity.onPurchaseFail();
      	  }
        }
        }
    };
    
    private void recordPurchase(Purchase purchase)
    {
     	// Stores "orderId,purchaseTime" (purchase time in milliseconds since the epoch).
     	long timestamp = purchase.getPurchaseTime();
     	String order_id = purchase.getOrderId();
     	// Example: order id 42 bought at 1500 ms gives the record "42,1500".
     	String final_string=order_id+","+timestamp;
     	
     	// Status 1 makes later initialize, initializeFirstTime and invokePurchaseOption calls
     	// return without doing anything while this value holds.
     	Constants.GOOGLE_IAP_STATUS=1;
     	DBHelper.getDBHelper(purchaseableActivity.getActivity()).insertGoogleIAPPurchaseRecord(final_string);
     	
     }
    
    /**
     * Returns true only when mHelper exists and consumed the result; otherwise, or if an exception
     * is thrown, it returns false and the caller should handle the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	try{
	        Log.d("uc_google_iap", "onActivityResult("+requestCode+","+resultCode+","+data);
	    	
	        if(mHelper!=null)
	        {
		        if (mHelper.handleActivityResult(requestCode, resultCode, data)) { 
		            Log.d("uc_google_iap", "onActivityResult handled by IABUtil.");
		             return true;
		        }
	        }
    	}
        catch(Throwable t1)
        {
        	
        }
    	
    	return false;
    }
    
    /**
     * Releases the billing connection and nulls mHelper, so pending listeners return early and a
     * later initialize builds a new helper; the shared instance and status are kept.
     */
    public void destroy()
    {
    	try{
	        Log.d("uc_google_iap", "Destroying helper.");
	    	if (mHelper != null) { mHelper.dispose(); mHelper = null; }
    	}catch(Throwable t){}
    }

}
