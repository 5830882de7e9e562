package com.ralratra.licenta.control;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Static and shared by every user of the singleton. Callers must treat it as a Boolean object.
     */
    public static Boolean phoneRinging = false;
    public IMyPhoneStateListener listener;
    private static MyPhoneStateListener instance;
    private Set<IMyPhoneStateListener> iMyPhoneStateListeners = new HashSet<>();


    public static MyPhoneStateListener getInstance(){
        if(instance == null){
            instance = new MyPhoneStateListener();
        }
        return instance;
    }

    /**
     * Listeners live in a HashSet: null is ignored and a repeated add keeps one entry.
     */
    public void addPhoneStateListener(IMyPhoneStateListener iMyPhoneStateListener){
        if(iMyPhoneStateListener!=null){
            iMyPhoneStateListeners.add(iMyPhoneStateListener);
        }
    }

    public void removePhoneStateListener(IMyPhoneStateListener iMyPhoneStateListener){
        if(iMyPhoneStateListener!=null){
            iMyPhoneStateListeners.remove(iMyPhoneStateListener);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("DEBUG", "IDLE");
                phoneRinging = false;
                onCALL_STATE_IDLE();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("DEBUG", "OFFHOOK");
                phoneRinging = false;
                onCALL_STATE_OFFHOOK();
                break;
            // RINGING listeners run before phoneRinging becomes true, so they still read the
            // previous state. IDLE and OFFHOOK listeners already read false.
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("DEBUG", "RINGING");
                onCALL_STATE_RINGING();
                phoneRinging = true;
                break;
        }
    }

    private void onCALL_STATE_IDLE(){
        for(IMyPhoneStateListener b : iMyPhoneStateListeners){
            b.onCALL_STATE_IDLE();
        }
    }

    private void onCALL_STATE_OFFHOOK(){
        for(IMyPhoneStateListener b : iMyPhoneStateListeners){
            b.onCALL_STATE_OFFHOOK();
        }
    }

    private void onCALL_STATE_RINGING(){
        for(IMyPhoneStateListener b : iMyPhoneStateListeners){
            b.onCALL_STATE_RINGING();
        }
    }

    public interface IMyPhoneStateListener{
        void onCALL_STATE_IDLE();
        void onCALL_STATE_OFFHOOK();
        void onCALL_STATE_RINGING();
    }
}
