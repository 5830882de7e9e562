/*
 * Shows a ten-button digit pad and four indicator dots for entering a four-digit code for one app,
 * whose icon can be shown or hidden. Each tap appends the position of the tapped button to pattern
 * and fills the next dot through incrementDotsVerifier. clearOne and clearAll undo one digit or
 * all of them, keeping pattern, digitCount and the dots in step. When the fourth digit lands, a
 * task posted to the handler 50 ms later stores the four bitmaps and the code through DBProvider,
 * then reports to the IPatternFragment listener. Instances must come from newInstance, because
 * onCreateView reads the fields it sets.
 */
package com.ralratra.licenta.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.licenta.R;
import com.ralratra.licenta.control.Core;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.model.AppDatailes;

import java.util.ArrayList;
import java.util.Objects;

public class PatternFragment extends Fragment{
    private AppDatailes appDatailes;
    private TextView password;
    private boolean iconVisibility;
    private View space;
    private IPatternFragment listener;
    /**
     * The four bitmaps hold the results of Bitmap.createBitmap on the caller's images; nothing
     * here changes them, and all four are stored as gestures after the fourth digit.
     */
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Bitmap firstMicroBitmap;
    private Bitmap secondMicroBitmap;
    private GradientDrawable gradientDrawable;

    /**
     * Indicator dots in left-to-right order; index k is filled when the (k+1)th digit is entered.
     */
    private ArrayList<View> dotsVerifier = new ArrayList<>();
    private int digitCount=0;  // numarul de elemente din pattern

    private View clearAll,clearOne;
    /**
     * One character per tap, the digit being the button's list position, so tapping buttons 3, 0,
     * 7, 7 builds "3077".
     */
    private String pattern ="";

    private static String TAG ="PatternFragment";

    private Handler handler;


    /**
     * Fields are assigned directly on the new instance. onCreateView dereferences appDatailes and
     * the save task uses listener and the bitmaps, so a fragment created any other way would fail
     * there.
     */
    public static PatternFragment newInstance(AppDatailes appDatailes,boolean iconVisibility, Bitmap firstBitmap, Bitmap firstMicroBitmap,
                                              Bitmap secondBitmap, Bitmap secondMicroBitmap, PatternFragment.IPatternFragment listener){
        PatternFragment fragment = new PatternFragment();
        fragment.appDatailes =appDatailes;
        fragment.listener =listener;
        fragment.firstBitmap = Bitmap.createBitmap(firstBitmap);
        fragment.firstMicroBitmap = Bitmap.createBitmap(firstMicroBitmap);
        fragment.secondMicroBitmap = Bitmap.createBitmap(secondMicroBitmap);
        fragment.secondBitmap = Bitmap.createBitmap(secondBitmap);
        fragment.iconVisibility = iconVisibility;
        return fragment;
    }


    /**
     * Gets true and the app name when an entry for the app already existed, otherwise false and
     * null.
     */
    public interface IPatternFragment {
        public void onOkButtonPressed(boolean valid, String packageName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pattern_fragment, container, false);
        Log.d(TAG,"onCreateView ");


        // A Handler built with no arguments is tied to the calling thread's Looper, so the delayed
        // save below runs on the same thread as onCreateView and the click listeners.
        handler =new Handler();

        ImageView appBack = view.findViewById(R.id.appBackground);
        ImageView appIcon = view.findViewById(R.id.appImage);
        password= view.findViewById(R.id.password);

        appBack.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.rounded_view));
        appIcon.setImageDrawable(appDatailes.getAppIcon());

        space = view.findViewById(R.id.space);

        // With the icon hidden, the password label and the spacer are made visible; otherwise
        // their layout visibility is kept.
        if(!iconVisibility){
            appBack.setVisibility(View.INVISIBLE);
            appIcon.setVisibility(View.INVISIBLE);
            password.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        }
        // A missing drawable resource is only printed, and the view keeps its layout background.
        try{
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pattern));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        clearAll = view.findViewById(R.id.clearAll);
        clearOne = view.findViewById(R.id.clearOne);

        //to hide the defaults buttons
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        GridLayout dots = view.findViewById(R.id.dots);

        // The list position of each button is the digit it adds, so views.get(i) appends i.
        ArrayList<View> views = new ArrayList<>();
        views.add( view.findViewById(R.id.dots0));
        views.add( view.findViewById(R.id.dots1));
        views.add( view.findViewById(R.id.dots2));
        views.add( view.findViewById(R.id.dots3));
        views.add( view.findViewById(R.id.dots4));
        views.add(view.findViewById(R.id.dots5));
        views.add(view.findViewById(R.id.dots6));
        views.add(view.findViewById(R.id.dots7));
        views.add( view.findViewById(R.id.dots8));
        views.add( view.findViewById(R.id.dots9));

        // One indicator per digit. The list must hold exactly four, matching the limit in
        // incrementDotsVerifier and the digitCount==4 check.
        dotsVerifier.add(view.findViewById(R.id.dotVerifier1));
        dotsVerifier.add(view.findViewById(R.id.dotVerifier2));
        dotsVerifier.add(view.findViewById(R.id.dotVerifier3));
        dotsVerifier.add(view.findViewById(R.id.dotVerifier4));

        for (int i=0; i<views.size(); i++)
            views.get(i).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_buttons));

        clearAll.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_buttons));
        clearOne.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_buttons));

        clearOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards decrementDotsVerifier, which would throw on an empty pattern or an index
                // of -1.
                if(digitCount>0)
                    decrementDotsVerifier();
            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pattern, every dot and digitCount are reset together so they stay in step.
                pattern = "";

                for(int i=0;i<dotsVerifier.size();i++){
                    dotsVerifier.get(i).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_white));
                }
                digitCount=0;
            }
        });

        // Fetched once and captured by every digit listener's save task.
        DBProvider dbProvider = DBProvider.getInstance(getContext());

        for (int i=0; i<views.size(); i++){
            // The anonymous listener can only capture an effectively final local, so the loop
            // counter is copied for each button.
            int index = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "setOnClickListener " + index + " " + digitCount);
                    // A tap after the fourth digit is ignored, since that digit's save is already on
                    // its way.
                    if(digitCount==4)
                        return;
                    pattern += index;
                    incrementDotsVerifier();
                    // Only reached when a tap fills the fourth dot. incrementDotsVerifier never
                    // lets digitCount go past 4.
                    if(digitCount==4){
                        // The save is posted rather than run inline, so it happens 50 ms after
                        // this click handler returns.
                        handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Inset " + pattern + " " + digitCount);

                            // Current epoch seconds plus Core.appTime; for example 1,000,000,500
                            // ms gives 1,000,000 before the addition. It is used only as the key
                            // for a new entry.
                            long time = System.currentTimeMillis() / 1000L+Core.appTime;

                            // A non-null result means an entry already exists for this app name
                            // and chooses the replace path.
                            String packageName= dbProvider.checkIfExist(appDatailes.getAppName());
                            if(packageName != null){
                                // Replace path: deleteTitle is called with the app name first,
                                // then the four gestures and the code are inserted again, the code
                                // under the package name that checkIfExist returned.
                                dbProvider.deleteTitle(appDatailes.getAppName());
                                Log.d(TAG, "checkIfExist ");
                                dbProvider.insertGesture(firstBitmap,appDatailes.getAppName(),false);
                                dbProvider.insertGesture(firstMicroBitmap, appDatailes.getAppName(),false);
                                dbProvider.insertGesture(secondBitmap,appDatailes.getAppName(),false);
                                dbProvider.insertGesture(secondMicroBitmap, appDatailes.getAppName(),false);

                                dbProvider.insertPattern(packageName, pattern, appDatailes.getAppName());
                                listener.onOkButtonPressed(true,appDatailes.getAppName());

                            }else{
                                // New-entry path: the same four gesture inserts, in the same
                                // order, as the replace path.
                                dbProvider.insertGesture(firstBitmap,appDatailes.getAppName(),false);
                                dbProvider.insertGesture(firstMicroBitmap, appDatailes.getAppName(),false);
                                dbProvider.insertGesture(secondBitmap,appDatailes.getAppName(),false);
                                dbProvider.insertGesture(secondMicroBitmap, appDatailes.getAppName(),false);

                                // Concatenating with an empty string turns the long into its
                                // decimal text, so the code is stored under the time-based key.
                                dbProvider.insertPattern(time+"", pattern, appDatailes.getAppName());

                                listener.onOkButtonPressed(false,null);
                            }



                        }
                    },50);
                    }
                }

            });

        }




        return view;
    }



    /**
     * Fills dot digitCount and advances digitCount. Once four dots are filled, further calls change
     * nothing.
     */
    public void incrementDotsVerifier(){
        if(digitCount<4){
            // Fills the dot at the current count before incrementing, so the first digit fills
            // index 0 and the fourth fills index 3.
            dotsVerifier.get(digitCount).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.round_black));
            digitCount++;
        }

    }

    /**
     * Caller must ensure digitCount>0. Removes the last digit and blanks the dot that was filled
     * last.
     */
    public void decrementDotsVerifier(){
        // Drops only the last digit, for example "307" becomes "30".
        pattern=pattern.substring(0, pattern.length() -1);
        Log.d(TAG,pattern);
        digitCount--;
        // After the decrement, digitCount indexes the dot that was just cleared.
        dotsVerifier.get(digitCount).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.round_white));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
