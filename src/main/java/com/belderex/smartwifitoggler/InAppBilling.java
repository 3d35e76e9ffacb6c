/*
 * Sets up in-app billing for this screen. A static initializer turns the hex constant into text
 * once per class load. onCreate then passes that text to a new IabHelper, creates a
 * PurchaseFinishedListener and starts setup with a BillingSetupListener. Activity results reach
 * the helper before the default handling, and onDestroy disposes of the helper. clearLicense
 * resets the stored license flag that ConnectionManager.refreshAd reads.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belderex.smartwifitoggler.billing.IabHelper;
import com.belderex.smartwifitoggler.billing.OnPurchaseFinishedListener;

public class InAppBilling extends Activity {
    /**
     * Static, so every instance shares one helper; onDestroy disposes of it and sets it to null.
     */
    static IabHelper mLicenseChecker;
    static String checkerInput = "4d494942496a414e42676b71686b6947397730424151454641414f43415138414d49494243674b4341514541772f7254664a496b50382b354c6f4c564d4c576a347055596d564e6d5475786477354963706259684b316e646767797131315230644364656163517672364b4539786a4735322f6d2f626f53667130322b36547053332b5743583951336667523673535a32376a524262413671593867306347326452697270664f6d48657076316665433762375963494c41586a795142682b512f767950754a4b4978374a6d627a362f65433979756f4744446e672f4b7553374a39775749714f4779542f3834503874422b304e79483636304336665577654d3452423661774b6e4461434a756c396e56747845777444506f4446446432687356446478564b617048774f7849626e58766934454d2f56636f6256426f52484653714c7543792b50305767707a446c5654792b695475307a6d787036786a337935664d574450676673494a423564742f4671386851325033497930716c3356393377494441514142";
    OnPurchaseFinishedListener mBillingService;

    static {
        // Replaces the hex form in place before any instance exists, so onCreate sees the
        // converted text.
        checkerInput = hexToText();
    }
    
    // Turns each pair of hex digits into one character.
    private static String hexToText() {
    	String text = "";
    	for(int i=0; i<checkerInput.length(); i=i+2) {
            int byteValue = Integer.parseInt(checkerInput.substring(i,i+2),16);
            text += (char)byteValue;
    	}
    	return text;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLicenseChecker = new IabHelper(this, checkerInput);
        mBillingService = new PurchaseFinishedListener(this);
        mLicenseChecker.startSetup(new BillingSetupListener(this));
    }
    
    /**
     * Sets license to 0; with true it also stores an empty license_check_day.
     */
    public void clearLicense(boolean clearCheckDay) {
    	PreferenceHelper.putIntPref(this, "license", 0);
        if (clearCheckDay) {
        	PreferenceHelper.putStringPref(this, "license_check_day", "");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results that the helper reports as not handled reach super.
        if (mLicenseChecker != null && !mLicenseChecker.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } 
        
    }
    
    @Override
      public void onDestroy() {
        super.onDestroy();
        if (mLicenseChecker != null) mLicenseChecker.dispose();
        mLicenseChecker = null;
      }

}
