/*
 * Shows a near-full-screen dialog window that walks the user through a chain of fragments, chosen
 * by the "package" string extra of the starting intent. With "addApp" it starts from an app list;
 * with any other non-null value it builds an AppDatailes for that package; with none it finishes
 * at once. Each stage's OK callback calls addFragment for the next stage: draw a gesture, confirm
 * it, then a pattern stage whose OK ends the activity. addFragment, clearFragmentsOfTag and
 * getCurrentFragment share the support back stack, using each fragment's simple class name as both
 * its tag and its entry name.
 */
package com.ralratra.licenta.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralratra.licenta.R;
import com.ralratra.licenta.fragments.GestureFragment;
import com.ralratra.licenta.fragments.ListViewFragment;
import com.ralratra.licenta.fragments.PatternFragment;
import com.ralratra.licenta.model.AppDatailes;

import java.util.Objects;

/**
 * A dialog window which let the user to authenticate
 */
public class AlertDialogActivity extends AppCompatActivity {
    /**
     * Log tag for every message this activity writes.
     */
    private static String TAG = "AlertDialogActivity";


    /**
     * Root view of the layout; fragments are added into a container with this same id, and the
     * immersive flags are set on it.
     */
    private FrameLayout mainLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.alert_dialog_activity);
        // Touches outside the window do not close it, so leaving takes one of the finish() calls
        // below or the back key.
        setFinishOnTouchOutside(false);
        // This is the main layout
        mainLayout = findViewById(R.id.alert_dialog_activity);
        // hiding navigation and status bar
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // When the window manager is unavailable the metrics are never filled and stay at their
        // defaults, and the sizes below are computed from them.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if(windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        final int screenWidth = displayMetrics.widthPixels;

        Log.d(TAG, "screenWidth " + screenWidth);

        final int screenHeight = displayMetrics.heightPixels;


        // The window is centred at full screen width and 90 percent of screen height; multiplying
        // before dividing keeps integer precision, e.g. 1920 * 90 / 100 = 1728 pixels.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = screenWidth;
        params.height = screenHeight * 90/100;
        params.y = 0;
        params.x = 0;
        //noinspection ConstantConditions
        getWindow().setAttributes(params);
        Log.d(TAG, "width " + getWindow().getDecorView().getHeight());
        Log.d(TAG, "height " + getWindow().getDecorView().getHeight());
        Log.d(TAG, "screenWidth " + screenWidth);
        Log.d(TAG, "screenHeight " + screenHeight);
        Log.d(TAG, "x " + getWindow().getDecorView().getX());
        Log.d(TAG, "y " + params.y);



        /*
        * Getting the data passed through the activity
        * Data passed is the name of the necessary package
        * To identify from witch application the call came
        */
        Intent intent = getIntent();
        // Stays null when the intent has no extras or no "package" entry, which selects the finish
        // branch below.
        String packageName = null;
        Bundle extras = intent.getExtras();
        if(extras != null) {
            packageName = extras.getString("package");
        }

        // If there is flag the add application add the fragment which
        // handles the application adding
        if(Objects.equals(packageName, "addApp")){
            // The selected list item becomes the AppDatailes used by every later stage; each stage
            // is added only from the previous stage's OK callback, so the stages run strictly in
            // order.
            addFragment(ListViewFragment.newInstance(new ListViewFragment.IListViewFragment() {
                @Override
                public void onItemSelected(final AppDatailes appDatailes) {
                    // Fragments receive the screen height plus getStatusBarHeight(), which adds 0
                    // when that platform dimension is not found.
                    addFragment(GestureFragment.newInstance(appDatailes, "Draw a gesture", screenHeight + getStatusBarHeight(), screenWidth, true, null, null, new GestureFragment.IGestureFragmentListener() {
                        @Override
                        public void onOkButtonPressed(final Bitmap rotateBitmap, final Bitmap fastBitmap, final  Bitmap lowBitmap, final Bitmap points) {
                            // Adding this second GestureFragment pops the first one's entry: from
                            // [ListViewFragment, GestureFragment] the stack goes back to
                            // [ListViewFragment], which is then hidden again, and ends as
                            // [ListViewFragment, GestureFragment] holding the confirm stage. Only
                            // the first drawing's rotate bitmap is handed on.
                            addFragment(GestureFragment.newInstance(appDatailes, "Confirm gesture", screenHeight + getStatusBarHeight(), screenWidth, true, rotateBitmap, null, new GestureFragment.IGestureFragmentListener() {
                                @Override
                                public void onOkButtonPressed(Bitmap rotateBitmap1, Bitmap fastBitmap1, Bitmap lowBitmap1, Bitmap points1) {
                                    // The pattern stage gets the four bitmaps from the confirm
                                    // stage; its OK callback ignores both of its arguments and
                                    // closes the activity.
                                    addFragment(PatternFragment.newInstance(appDatailes, true, rotateBitmap1, fastBitmap1, lowBitmap1, points1, new PatternFragment.IPatternFragment() {
                                        @Override
                                        public void onOkButtonPressed(boolean logged, String patternOrPassword) {
                                            finish();
                                        }
                                    }));
                                }
                            }));
                        }
                    }));
                }
            }));
        }
        // Started without a package, there is nothing to set up.
        else if(packageName == null) {
            finish();
        }
        // if not get other data through the intent extension
        else {
            // the launcher has a fixed logo
            Drawable icon = null;
            // The literal "launcher" is never looked up in the package manager; it uses the
            // bundled ic_locked drawable.
            if(packageName.equals("launcher")){
                icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_locked);
            } else {
                // If the package is not installed the exception is only printed and icon stays
                // null, so AppDatailes is built with a null icon.
                try {
                    icon = getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The package name fills both the first and the third constructor argument.
            final AppDatailes appDatailes = new AppDatailes(packageName, icon, packageName);

            // after getting the extra data start the gesture fragment
            addFragment(GestureFragment.newInstance(appDatailes,"Draw a gesture", screenHeight + getStatusBarHeight(), screenWidth, true, null, null, new GestureFragment.IGestureFragmentListener() {
                @Override
                public void onOkButtonPressed(final Bitmap rotateBitmap, final Bitmap fastBitmap, final Bitmap lowBitmap, final Bitmap pointsTobitmap) {
                    // Trace: the stack is [GestureFragment]; adding the confirm GestureFragment
                    // pops that entry inclusively, finds no current fragment to hide, and leaves
                    // [GestureFragment] holding the confirm stage.
                    addFragment(GestureFragment.newInstance(appDatailes,"Confirm gesture", screenHeight + getStatusBarHeight(), screenWidth, true, rotateBitmap, null, new GestureFragment.IGestureFragmentListener() {
                        @Override
                        public void onOkButtonPressed(final Bitmap rotateBitmap1, final Bitmap fastBitmap1, final Bitmap lowBitmap1, final Bitmap points) {
                            // PatternFragment matches no entry, so the confirm stage is hidden and
                            // paused and the stack becomes [GestureFragment, PatternFragment].
                            addFragment(PatternFragment.newInstance(appDatailes, true, rotateBitmap1, fastBitmap1, lowBitmap1, points, new PatternFragment.IPatternFragment() {
                                @Override
                                public void onOkButtonPressed(boolean logged, String patternOrPassword) {
                                    finish();
                                }
                            }));
                        }
                    }));
                }
            }));
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart ");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStart ");
        super.onStop();
    }

    /****************************************************************************
     * FRAgMENT HANDLING
     * All the fragment operations are here
     ***************************************************************************/
    @Override
    public void onBackPressed() {
        // Back closes the whole dialog rather than returning to an earlier stage; finish() is
        // requested before the default handling runs.
        finish();
        super.onBackPressed();
    }

    /**
     * Add a fragment to activity
     * @param fragment the {@link Fragment} to be added
     */
    public void addFragment(Fragment fragment){
        // Removes any earlier stage of the same class, and everything above it, before adding, so
        // at most one entry per class name is on the stack.
        clearFragmentsOfTag(fragment.getClass().getSimpleName());
        // Hide the old visible fragment if is necessary
        Fragment oldFragment = getCurrentFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The simple class name serves as the fragment tag here and as the back stack entry name
        // below; getCurrentFragment finds the top fragment only because the two strings are equal.
        ft.add(R.id.alert_dialog_activity, fragment, fragment.getClass().getSimpleName());

        // The old fragment is hidden, not removed, so popping this transaction shows it again; its
        // onPause is called directly here.
        if(oldFragment != null){
            ft.hide(oldFragment);
            oldFragment.onPause();
        }
        ft.addToBackStack(fragment.getClass().getSimpleName());
        // commit() is asynchronous, so the new entry may not appear in the back stack count until
        // the manager runs its pending transactions.
        ft.commit();
    }

    /**
     * Pop every back stack entry whose name starts with the given tag,
     * together with all the entries above it
     * @param tag the name of the fragment
     */
    private void clearFragmentsOfTag(String tag){
        // Pops at most once: popping entry i inclusively leaves i entries, which ends the loop,
        // and any later match sat above i and was popped with it.
        for(int i = 0;i< getSupportFragmentManager().getBackStackEntryCount();i++){ // iterate all the back stack entries
            final String name = getSupportFragmentManager().getBackStackEntryAt(i).getName(); // get its name
            if(name.startsWith(tag)){ // check to contain the "descendant" name
                getSupportFragmentManager().popBackStackImmediate(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Returns the fragment of the topmost back stack entry, found by using the entry name as a
     * tag, or null when the stack is empty or no fragment has that tag.
     */
    public Fragment getCurrentFragment(){
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            final String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if(fragment != null)
                return fragment;
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Pops entries one at a time until no more than forObservedCount remain; 0 empties the stack,
     * and a count at or above the current size does nothing.
     */
    private void clearBackStack(int forObservedCount){
        while(getSupportFragmentManager().getBackStackEntryCount() > forObservedCount)
            getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Reads the platform dimension "status_bar_height" in pixels; getIdentifier returns 0 when it
     * does not exist, and the result then stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
