package com.ralratra.licenta.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ServiceReceiver extends BroadcastReceiver {
    MyPhoneStateListener phoneListener;
    TelephonyManager telephony;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DEBUG", "onReceive" );
        // Every broadcast registers the same singleton, so all receivers share one set of
        // listeners and one phoneRinging flag.
        phoneListener= MyPhoneStateListener.getInstance();
        telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        //register PhoneStateListener
        telephony.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void onDestroy() {
        // unregister the phone listener
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
}
