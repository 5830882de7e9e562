/*
 * Runs as a service that lays a full-screen lock overlay over other apps through the
 * WindowManager, shows the wallpaper and a clock, and unlocks by a drawn gesture or a four-digit
 * code. Typed codes and drawings are compared with entries loaded from DBProvider. A match for
 * "launcher" only hides the overlay; a match for another package opens that app if its stored
 * expiry time has not passed. DBProvider callbacks keep the in-memory pattern and histogram lists
 * in step with the database, and PaintView callbacks drive both the drawing match and a vertical
 * drag that swaps the clock for the keypad. Screen-off broadcasts and call-state callbacks show or
 * hide the overlay, using positions measured in the first layout pass.
 */
package com.ralratra.licenta.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratra.licenta.R;
import com.ralratra.licenta.Utils;
import com.ralratra.licenta.fragments.PaintView;
import com.ralratra.licenta.model.AppDatailes;
import com.ralratra.licenta.model.CostModel;
import com.ralratra.licenta.model.HistogramModel;
import com.ralratra.licenta.model.Pattern;
import com.ralratra.licenta.model.PatternGesture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LockerService extends Service implements DBProvider.IDbProvider, MyPhoneStateListener.IMyPhoneStateListener, PaintView.IPaintView {
    private BroadcastReceiver mReceiver;
    private RelativeLayout lockRoot;

    private String TAG = LockerService.class.getSimpleName();
    private String APPS = "APPS";
    private String DOTS = "DOTS";
    private String TEST = "TEST";
    private DBProvider dbProvider;
    /**
     * One model per stored gesture, holding its histogram, package name and expiry time. It is
     * filled by getAllSavedPatternsGesture and kept current by the DBProvider listener callbacks;
     * the coarse match reads only the odd indices.
     */
    private ArrayList<HistogramModel> histogramModels;
    private boolean justOnce = true;
    /**
     * Digits typed so far on the keypad, one character per key. It is cleared after the fourth
     * digit, by the delete key and when the screen turns off.
     */
    private String pattern = "";
    private TextView hour;
    private TextView minute;
    private TextView dayAndDate;

    private Bitmap bitmapWallpaper;


    private View deleteDot;
    private ArrayList<PatternGesture> patternGestureArrayList;
    private ArrayList<Pattern> patternArrayList;

    private boolean isMoved = false;

    private ArrayList<AppDatailes> appDatailesList = new ArrayList<>();

    private boolean activityReady = false;
    private boolean dataReady = false;

    private ArrayList<View> dotsVerifier = new ArrayList<>();
    private int k = 0;
    /**
     * Set by every successful unlock and cleared on screen off; onCALL_STATE_IDLE brings the
     * overlay back only while it is false.
     */
    private boolean isUnlock = false;




    /**
     * Static, and set from the overlay's size in the first layout pass. Used as the one-screen
     * distance that moves the clock and keypad out of sight, and passed to PaintView.init.
     */
    public static int viewHeight;
    public static int viewWidth;
    private boolean isNumberVisible = false;
    private View lockLayout;
    private View dotsLayout;
    /**
     * Keypad y as first laid out, which is where it sits while shown. The hidden y below is this
     * value minus viewHeight.
     */
    private float dotsWhenIsVisibleY;
    private float dotsWhenIsNotVisibleY;
    private float dotsFirstInitialY;
    private View timeLayout;
    private PaintView paintView;
    /**
     * Clock y as first laid out; timeWhenIsNotVisible is the same value plus viewHeight, so the
     * hidden clock sits one screen lower.
     */
    private float timeWhenIsVisible;
    private LinearLayout iconLayout;
    private ImageView iconArrowDown;
    private float timeYAux;
    /**
     * Set when a press starts on the arrow icon while the clock shows. While it is set, onMove
     * drags both layouts and onUp settles them.
     */
    private boolean iHitTheIcon;
    /**
     * True while the clock is on screen and the keypad is hidden. After a drag it changes only
     * when the 700 ms settle animation in onUp ends, not at release.
     */
    private boolean timeVisible = true;
    /**
     * The y that iconLayout.getY reports; onDown adds it to the clock's resting y to place the
     * icon's hit box.
     */
    private float iconPositionY;
    private float iconWidth;
    private float iconHeight;
    private WindowManager.LayoutParams clockParams;
    private float timeWhenIsNotVisible;

    private float timeLayoutHeight;
    private float timeLayoutWidth;
    /**
     * Finger y at the start of a press while the keypad is shown; onMove moves both layouts by the
     * distance from it.
     */
    private float initialTouchWhenDotsIsVisible;
    private float initialTouchWhenDotsIsVisibleY;
    private ViewGroup.LayoutParams dotsParams;
    private boolean treeObserverJustOnce = true;
    private BroadcastReceiver broadcastReceiver;
    private Handler handler;
    private float iconPositionX;
    private GridLayout dots;
    /**
     * Mutable ARGB_8888 copy of the wallpaper, handed to PaintView.init after layout.
     */
    private Bitmap paintBitmap;
    /**
     * Candidate costs for one drawing, reused by each call of onDrawFinished and cleared at its
     * end.
     */
    private ArrayList<CostModel> costList = new ArrayList<>();


    private Thread t;
    private TelephonyManager telephony;
    private Timer timer;

    public LockerService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();

        // Registers this service for the insert, update and delete callbacks below; onDestroy
        // removes it again.
        dbProvider = DBProvider.getInstance(getApplicationContext());
        dbProvider.addDatabaseModifiedListener(this);
        histogramModels = new ArrayList<>();

        Log.d(TAG, "onCreate");
        // No parent is given because the view is added straight to the WindowManager further down.
        lockLayout = LayoutInflater.from(this).inflate(R.layout.lock_layout, null);

        lockRoot = lockLayout.findViewById(R.id.lock_root);
        dotsLayout = lockLayout.findViewById(R.id.dotsLayout);
        dotsParams = dotsLayout.getLayoutParams();
        View arrowLayout = lockLayout.findViewById(R.id.arrowLayout);
        View backDot = lockLayout.findViewById(R.id.backDot);
        timeLayout = lockLayout.findViewById(R.id.timeLayout);
        iconLayout = lockLayout.findViewById(R.id.iconLayout);
        iconArrowDown = lockLayout.findViewById(R.id.iconArrowDown);
        dots = lockLayout.findViewById(R.id.dots);


        lockLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            // Layout is ready here

            @Override
            public void onGlobalLayout() {
                // The listener runs after every layout pass. The flag makes the measuring run
                // once, so later passes don't overwrite the positions that the drag and relock
                // code depend on.
                if (treeObserverJustOnce) {

                    Log.d(TAG, iconLayout.getX() + " iconX");
                    Log.d(TAG, iconLayout.getY() + " iconY");
                    Log.d(TAG, iconLayout.getHeight() + " icon Height");
                    Log.d(TAG, iconLayout.getWidth() + " icon Width");

                    iconPositionX = iconLayout.getX();
                    iconPositionY = iconLayout.getY();
                    iconHeight = iconLayout.getHeight();
                    iconWidth = iconLayout.getWidth();


                    Log.d(TAG, timeLayout.getX() + " timeLayoutX");
                    Log.d(TAG, timeLayout.getY() + " timeWhenIsVisible");
                    Log.d(TAG, timeLayout.getHeight() + " timeLayout Height");
                    Log.d(TAG, timeLayout.getWidth() + " timeLayout Width");


                    Log.d(TAG, lockLayout.getX() + " lockLayoutX");
                    Log.d(TAG, lockLayout.getY() + " lockLayoutY");
                    Log.d(TAG, lockLayout.getHeight() + " lockLayout Height");
                    Log.d(TAG, lockLayout.getWidth() + " lockLayout Width");

                    viewHeight = lockLayout.getHeight();
                    viewWidth = lockLayout.getWidth();


                    // Moves the keypad up by one full view height, out of sight, and records both
                    // places. Example: keypad laid out at y 400 with a view height of 1920 gives a
                    // hidden y of -1520.
                    dotsWhenIsVisibleY = dotsLayout.getY();
                    dotsLayout.setY(dotsWhenIsVisibleY - viewHeight);
                    dotsWhenIsNotVisibleY = dotsLayout.getY();


                    timeWhenIsVisible = timeLayout.getY();
                    timeWhenIsNotVisible = timeLayout.getY() + viewHeight;


                    timeLayoutHeight = timeLayout.getHeight();
                    timeLayoutWidth = timeLayout.getWidth();

                    // paintBitmap is assigned later in onCreate. This relies on the first layout
                    // pass running after onCreate has set it.
                    paintView.init(paintBitmap, viewHeight, viewWidth);
                }

                treeObserverJustOnce = false;

            }
        });


        // Returning true marks every touch that reaches the root view as handled there.
        lockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        hour = lockLayout.findViewById(R.id.hourTextView);
        minute = lockLayout.findViewById(R.id.minuteTextView);
        dayAndDate = lockLayout.findViewById(R.id.dayAndDateTextView);


        SimpleDateFormat hourS = new SimpleDateFormat("HH");
        SimpleDateFormat minuteS = new SimpleDateFormat("mm");
        SimpleDateFormat secondsS = new SimpleDateFormat("ss");

        Date date = Calendar.getInstance().getTime();

        hour.setText(hourS.format(new Date()));
        minute.setText(minuteS.format(new Date()));
        // The first ten characters of Date.toString are the short weekday, month and day of month.
        dayAndDate.setText(date.toString().substring(0, 10));


        timer = new Timer();

        // Refresh the clock at the start of every minute
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it posts a message and mHandler
                // changes the clock views on the main thread.
                mHandler.obtainMessage(1).sendToTarget();

            }
        }, (60 - Integer.parseInt(secondsS.format(new Date()))) * 1000, 60000);


        final WindowManager.LayoutParams params;
        Log.d(TAG, "Set service type");

        // From Android O an overlay window must use TYPE_APPLICATION_OVERLAY, and the service is
        // kept in the foreground with an empty notification on a channel created here; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            NotificationChannel notificationChannel = new NotificationChannel("ID", "Ceva", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            startForeground(1, new Notification.Builder(this, "ID").setContentTitle("").setContentText("").build());


        } else {
            Log.d(TAG, "Build.VERSION.SDK_INT <= Build.VERSION_CODES.O");
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Only this service's overlay window is drawn in portrait.
        params.screenOrientation = Configuration.ORIENTATION_PORTRAIT;

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Shows the overlay; onDestroy removes it with removeView.
        wm.addView(lockLayout, params);

        Log.d(TAG, "Set backgound image");

        Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();

        lockLayout.setBackground(wallpaperDrawable);

        // The cast requires the wallpaper drawable to be a BitmapDrawable.
        bitmapWallpaper = ((BitmapDrawable) wallpaperDrawable).getBitmap();


        paintView = lockLayout.findViewById(R.id.paintView);
        // A mutable copy, so strokes drawn on it leave the wallpaper bitmap itself unchanged.
        paintBitmap = bitmapWallpaper.copy(Bitmap.Config.ARGB_8888, true);

        paintView.addPaintViewListener(this);


        backDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back to the gesture lock: the keypad goes to its hidden place, where the drag
                // and the PIN key can bring it in again, and the clock and drawing come back.
                dotsLayout.setY(dotsWhenIsNotVisibleY);
                timeLayout.setY(timeWhenIsVisible);
                timeVisible = true;
                isNumberVisible = false;
                paintView.setVisibility(View.VISIBLE);
                paintView.disableDrawing(false);
                arrowLayout.setVisibility(View.VISIBLE);
            }
        });

        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keypad and clock take the places that the drag leaves them in.
                dotsLayout.setY(dotsWhenIsVisibleY);
                timeLayout.setY(timeWhenIsNotVisible);
                dotsLayout.setVisibility(View.VISIBLE);
                isNumberVisible = true;
                paintView.setVisibility(View.GONE);
                arrowLayout.setVisibility(View.GONE);
            }
        });

        // Immersive sticky mode hides the status and navigation bars, and a swipe shows them only
        // for a moment.
        lockLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        // The order matters: getAllSavedPatternsGesture reads patternArrayList to copy expiry
        // times onto the histogram models.
        patternArrayList = getAllSavedPatterns();
        patternGestureArrayList = getAllSavedPatternsGesture();


        Log.d(TAG, "Inflate dots");
        // Key views in order 0 to 9; the list index of a key is the digit it appends.
        final ArrayList<TextView> listDots = new ArrayList<>();
        listDots.add(lockLayout.findViewById(R.id.dots0));
        listDots.add(lockLayout.findViewById(R.id.dots1));
        listDots.add(lockLayout.findViewById(R.id.dots2));
        listDots.add(lockLayout.findViewById(R.id.dots3));
        listDots.add(lockLayout.findViewById(R.id.dots4));
        listDots.add(lockLayout.findViewById(R.id.dots5));
        listDots.add(lockLayout.findViewById(R.id.dots6));
        listDots.add(lockLayout.findViewById(R.id.dots7));
        listDots.add(lockLayout.findViewById(R.id.dots8));
        listDots.add(lockLayout.findViewById(R.id.dots9));
        deleteDot = lockLayout.findViewById(R.id.dotsBack);

        // Four indicator views, one for each digit typed.
        dotsVerifier.add(lockLayout.findViewById(R.id.dotVerifier1));
        dotsVerifier.add(lockLayout.findViewById(R.id.dotVerifier2));
        dotsVerifier.add(lockLayout.findViewById(R.id.dotVerifier3));
        dotsVerifier.add(lockLayout.findViewById(R.id.dotVerifier4));


        for (int i = 0; i < listDots.size(); i++) {
            final int finalI = i;
            listDots.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: keys 4, 0, 2, 7 build "4027". At four digits it is compared with
                    // the text of each saved code.
                    pattern += finalI;
                    setVisibleDotsVerifier(pattern.length());
                    Log.d(TAG, "Pattern length " + pattern.length());

                    if (pattern.length() == 4) {
                        for (int i = 0; i < patternArrayList.size(); i++) {
                            // For an app code, getTime is read as seconds since the epoch and
                            // compared with now in seconds. A past time only shows the toast;
                            // otherwise the overlay fades and the app opens. Clearing pattern
                            // inside the loop stops later entries from matching the same digits.
                            if (pattern.equals("" + patternArrayList.get(i).getPatternInt()) && !patternArrayList.get(i).getPackageName().equals("launcher")) {

                                if (Long.parseLong(patternArrayList.get(i).getTime()) - System.currentTimeMillis() / 1000 < 0) {
                                    Toast.makeText(getApplicationContext(), "Your validity has expired", Toast.LENGTH_SHORT).show();
                                } else {
                                    setLayoutFadeOut();
                                    startAplication(patternArrayList.get(i).getPackageName());
                                    isUnlock = true;
                                }
                                pattern = "";
                                setVisibleDotsVerifier(0);
                            }

                            // A "launcher" code unlocks without opening any app.
                            if (patternArrayList.get(i).getPackageName().equals("launcher") && pattern.equals("" + patternArrayList.get(i).getPatternInt())) {
                                pattern = "";
                                setVisibleDotsVerifier(0);
                                setLayoutFadeOut();
                                isUnlock = true;
                            }
                        }
                    }

                    // After four digits the input always starts over. A match has already cleared
                    // it, so this only resets a wrong code.
                    if (pattern.length() > 3) {
                        pattern = "";
                        setVisibleDotsVerifier(0);
                    }
                }
            });
        }


        deleteDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibleDotsVerifier(0);
                pattern = "";
            }
        });

        // Screen on and off broadcasts reach only receivers registered at run time, so this one is
        // registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Turning the screen off relocks the device: the overlay is shown again, both
                // layouts go back to their first positions, drawing is re-enabled, the gesture
                // view and PIN key are shown again and typed digits are cleared.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TAG, "android.intent.action.SCREEN_OFF");
                    lockLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    lockLayout.setVisibility(View.VISIBLE);
                    isUnlock = false;
                    timeLayout.setY(timeWhenIsVisible);
                    dotsLayout.setY(dotsWhenIsNotVisibleY);
                    iHitTheIcon = false;
                    timeVisible = true;
                    paintView.disableDrawing(false);
                    paintView.setVisibility(View.VISIBLE);
                    arrowLayout.setVisibility(View.VISIBLE);
                    pattern = "";
                    setVisibleDotsVerifier(0);
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Refreshes the clock at once instead of waiting for the next minute tick.
                    setCurentTime();
                    Log.d(TAG, "android.intent.action.SCREEN_ON");
                }
            }
        };

        registerReceiver(broadcastReceiver, filter);

        // Disable the system keyguard
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Turns the system keyguard off, so this overlay is the only lock shown.
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
        keyguardLock.disableKeyguard();

        // Hides and shows the overlay by call state through the onCALL_STATE callbacks below.
        MyPhoneStateListener myPhoneStateListener = MyPhoneStateListener.getInstance();
        myPhoneStateListener.addPhoneStateListener(this);
    }

    /**
     * A labelRes of 0 means the app has no label resource, so its plain label is used; otherwise
     * the resource is looked up through the base context.
     */
    public String getApplicationName(ApplicationInfo aInfo) {
        int stringId = aInfo.labelRes;
        return stringId == 0 ? aInfo.nonLocalizedLabel.toString() : this.getBaseContext().getString(stringId);
    }


    private boolean isSystemPackage(ApplicationInfo pkgInfo) {
        return (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * START_STICKY asks the system to create the service again if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }


    /**
     * Shows the first k indicators. For 0 and 4 all are hidden first, so 0 leaves none and 4 ends
     * with all four shown. Values from 1 to 3 only add to what is shown. A k above the number of
     * indicator views, four, throws IndexOutOfBoundsException.
     */
    public void setVisibleDotsVerifier(int k) {
        if (k == 0) {
            for (int i = 0; i < dotsVerifier.size(); i++) {
                dotsVerifier.get(i).setVisibility(View.GONE);
            }
        }
        if (k == 4) {
            for (int i = 0; i < dotsVerifier.size(); i++) {
                dotsVerifier.get(i).setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < k; i++) {
            dotsVerifier.get(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service stopped");

        if (telephony != null) {
            telephony.listen(null, 0);
        }

        // Sends a broadcast with the action "RestartService" and then releases what onCreate set
        // up: the receiver, the timer, the overlay window and the listeners.
        sendBroadcast(new Intent("RestartService"));
        unregisterReceiver(broadcastReceiver);
        timer.cancel();
        ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(lockLayout);
        MyPhoneStateListener.getInstance().removePhoneStateListener(this);


        dbProvider.removeDatabaseModifiedListener(this);
        paintView.removePaintViewListener(this);
    }

    /**
     * Reads every saved code from the database; the loop only logs indices.
     */
    public ArrayList<Pattern> getAllSavedPatterns() {
        Log.d(TAG, "Get all saved patterns");
        ArrayList<Pattern> savedPatternArrayList = dbProvider.getAllPattern();
        for (int i = 0; i < savedPatternArrayList.size(); i++) {
            Log.d(TAG, "Saved pattern " + i);
        }
        return savedPatternArrayList;
    }

    /**
     * Builds one histogram model per saved gesture, in database order, and then gives each model
     * the expiry time of the code saved under the same package. The second loop indexes
     * histogramModels by the gesture index, so it counts on the list holding only these models. It
     * runs once, from onCreate.
     */
    public ArrayList<PatternGesture> getAllSavedPatternsGesture() {
        Log.d(TAG, "Get all saved gesture patterns");
        ArrayList<PatternGesture> savedPatternGestureArrayList = dbProvider.getAllPatternGesture();
        for (int i = 0; i < savedPatternGestureArrayList.size(); i++) {
            Log.d(TAG, "Get all saved gesture patterns " + i);

            Bitmap bitmapReadyForMatching = savedPatternGestureArrayList.get(i).getPatternGesture();

            long time = System.currentTimeMillis();
            int[][][] histogramArray = Utils.histogram(bitmapReadyForMatching);
            long cleanPointsTime = System.currentTimeMillis() - time;
            Log.d("TIMECOST", "Histogram Time " + cleanPointsTime);

            histogramModels.add(new HistogramModel(histogramArray, savedPatternGestureArrayList.get(i).getPackageName()));
        }

        for (int i = 0; i < savedPatternGestureArrayList.size(); i++) {
            for (int j = 0; j < patternArrayList.size(); j++) {
                if (histogramModels.get(i).getPackageName().equals(patternArrayList.get(j).getPackageName())) {
                    histogramModels.get(i).setTime(Long.parseLong(patternArrayList.get(j).getTime()));
                }
            }

        }

        return savedPatternGestureArrayList;
    }


    /**
     * Created while the service is constructed, on the main thread, so the timer's messages update
     * the clock views on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SimpleDateFormat hourS = new SimpleDateFormat("HH");
            SimpleDateFormat minuteS = new SimpleDateFormat("mm");
            SimpleDateFormat secondsS = new SimpleDateFormat("ss");


            Date date = Calendar.getInstance().getTime();

            Log.d(TAG, "hourS " + hourS);
            Log.d(TAG, "minuteS " + minuteS);
            Log.d(TAG, "secondsS " + secondsS);

            hour.setText(hourS.format(new Date()));
            minute.setText(minuteS.format(new Date()));
            dayAndDate.setText(date.toString().substring(0, 10));

        }
    };

    @Override
    public void onPatternInserted(Pattern pattern) {
        //update the arraylist after a insert on DB
        patternArrayList.add(pattern);
        histogramModels.get(histogramModels.size() - 1).setTime(Long.parseLong(pattern.getTime()));
        histogramModels.get(histogramModels.size() - 2).setTime(Long.parseLong(pattern.getTime()));
    }

    @Override
    public void onGestureInserted(Bitmap bitmap, String packageName) {

        Bitmap bitmapReadyForMatching = Utils.bitmapToPoints(bitmap);
        int[][][] histogramArray = Utils.histogram(bitmapReadyForMatching);


        histogramModels.add(new HistogramModel(histogramArray, packageName));

        int k = 0;
        long timeAux = 0;
        for (int i = 0; i < histogramModels.size(); i++) {
            if (packageName.equals(histogramModels.get(i).getPackageName())) {
                k++;
                timeAux = histogramModels.get(i).getTime();
            }
            if (k == 2) {
                histogramModels.get(histogramModels.size() - 1).setTime(timeAux);
            }
        }
    }

    @Override
    public void onPatternUpdated(long time, String packageName) {


        for (int i = 0; i < histogramModels.size(); i++) {
            if (histogramModels.get(i).getPackageName().equals(packageName)) {
                histogramModels.get(i).setTime(time);
            }
        }

        for (int i = 0; i < patternArrayList.size(); i++) {
            if (patternArrayList.get(i).getPackageName().equals(packageName)) {
                patternArrayList.get(i).setTime(time + "");
            }
        }
    }

    @Override
    public void onDeletePressed(String packageName) {
        for (int i = 0; i < histogramModels.size(); i++) {
            if (histogramModels.get(i).getPackageName().equals(packageName)) {
                // Stepping i back keeps the loop on the element that moved into the removed slot,
                // so two models in a row for the package are both removed.
                histogramModels.remove(i);
                i--;
            }
        }

        for (int i = 0; i < patternArrayList.size(); i++) {
            if (patternArrayList.get(i).getPackageName().equals(packageName)) {
                patternArrayList.remove(i);
            }
        }
    }


    /**
     * Scales each side on its own, so the aspect ratio changes unless it matches the target.
     * Example: 1080 by 1920 to 200 by 200 uses factors of about 0.185 and 0.104. Filtering is off,
     * so pixels are sampled without smoothing.
     */
    public Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight, boolean isDrawing) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    public void startAplication(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        // An app that is no longer installed has no launch intent, and then nothing is started.
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Looks up the system dimension by name and returns 0 when the platform doesn't define it.
     */
    public int getNavigtionBarHeight() {
        Resources resources = getApplicationContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCALL_STATE_IDLE() {
        Log.d("onCALLSTATE", "onCALL_STATE_IDLE");
        if (!isUnlock) {
            lockLayout.setVisibility(View.VISIBLE);
            lockLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onCALL_STATE_OFFHOOK() {
        Log.d("onCALLSTATE", "onCALL_STATE_OFFHOOK");
    }

    @Override
    public void onCALL_STATE_RINGING() {
        Log.d("onCALLSTATE", "onCALL_STATE_RINGING");
        // Hides the overlay while a call rings, so the incoming-call screen can be used.
        lockLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDrawFinished(Bitmap bitmap) {
        Bitmap bitmapReadyForMatching;
        Bitmap bitmapResized;
        // Tall drawings keep a width of 200 and get a height scaled by ratio; the rest become 200
        // by 200.
        if (bitmap.getHeight() / bitmap.getWidth() > 1.9) {
            double ratio = 20000 / bitmap.getWidth();
            bitmapResized = getResizedBitmap(bitmap, 200, (int) (bitmap.getHeight() * ratio / 100), true);
        } else {
            bitmapResized = getResizedBitmap(bitmap, 200, 200, true);
        }

        Bitmap croppedBitmap = DBProvider.cropBitmap(bitmapResized);


        int height = croppedBitmap.getHeight();
        int width = croppedBitmap.getWidth();


        // Drawings whose cropped size is 60 pixels or less in either direction are ignored, with
        // no unlock and no message.
        if (height > 60 && width > 60) {
            double scaleW = Core.resolution * 100 / width;
            double scaleH = (double) height * (Core.microResolution * 100 / width);

            scaleH = scaleH / 100;

            // Height that keeps the aspect ratio when the width becomes Core.resolution, that is
            // height * Core.resolution / width. scaleH does the same for a width of
            // Core.microResolution.
            double NscaleH = height * scaleW / 100;
            Bitmap temp = getResizedBitmap(croppedBitmap, Core.resolution, (int) NscaleH, true);

            Bitmap microImage = getResizedBitmap(temp, Core.microResolution, (int) scaleH, true);
            bitmapReadyForMatching = Utils.bitmapToPoints(microImage);

            Bitmap histogramMatchingPattern = Utils.bitmapToPoints(temp);

            String packageNameR = "";
            // Starts at the largest float, so the first second-pass cost always replaces it;
            // packageNameR stays empty if nothing is compared.
            double supposedMin = Float.MAX_VALUE;


            // Coarse match on the small image for every second histogram model
            for (int i = 1; i < histogramModels.size(); i += 2) {
                // Each CostModel keeps the model's index, so the sort below doesn't lose which
                // model a cost belongs to.
                double sumT = Utils.cost(histogramModels.get(i).getPatternGesture(), bitmapReadyForMatching);
                costList.add(new CostModel(sumT, i));

            }


            // Sorts in ascending order, cheapest first.
            Collections.sort(costList, new Comparator<CostModel>() {
                @Override
                public int compare(CostModel o1, CostModel o2) {
                    return Double.compare(o1.getCost(), o2.getCost());
                }
            });


            // Fine match on the best candidates
            if (costList.size() > 2) {
                for (int i = 0; i < 4 && i < costList.size(); i++) {
                    double sumT = Utils.cost(histogramModels.get(costList.get(i).getIndex()).getPatternGesture(), histogramMatchingPattern);
                    Log.d("SUM", "Index " + costList.get(i).getIndex() + " Cost " + costList.get(i).getCost() + " " + sumT);

                    if (supposedMin > sumT) {
                        packageNameR = histogramModels.get(costList.get(i).getIndex()).getPackageName();
                        supposedMin = sumT;
                    }

                }
            } else {
                for (int i = 0; i < 2 && i < costList.size(); i++) {
                    double sumT = Utils.cost(histogramModels.get(costList.get(i).getIndex()).getPatternGesture(), histogramMatchingPattern);
                    Log.d("SUM", "Index " + costList.get(i).getIndex() + " Cost " + costList.get(i).getCost() + " " + sumT);

                    if (supposedMin > sumT) {
                        packageNameR = histogramModels.get(costList.get(i).getIndex()).getPackageName();
                        supposedMin = sumT;
                    }

                }
            }


            Log.d("SUM", "Min " + supposedMin);
            // A best cost of 1800 or more leaves the overlay locked and shows nothing.
            if (supposedMin < 1800) {

                if (packageNameR.equals("launcher")) {
                    Log.d("DEBUG", "Min " + supposedMin);

                    setLayoutFadeOut();
                    isUnlock = true;

                } else {

                    // The expiry comes from the database through checkIfExist and is read as
                    // seconds since the epoch, like the keypad check.
                    if (Long.parseLong(dbProvider.checkIfExist(packageNameR)) - System.currentTimeMillis() / 1000 < 0) {
                        Toast.makeText(getApplicationContext(), "Your validity has expired", Toast.LENGTH_SHORT).show();
                        Log.d("DEBUG", "Min " + supposedMin);
                    } else {
                        startAplication(packageNameR);
                        setLayoutFadeOut();
                        isUnlock = true;

                        Log.d("DEBUG", "Min " + supposedMin);
                    }
                }
            }

            // The next drawing must start with an empty candidate list, because the list is a
            // field.
            costList.clear();
        }

    }

    /**
     * Fades the overlay out over 300 ms and then removes it from view. Alpha is put back to 1, so
     * the overlay isn't transparent the next time it is shown.
     */
    public void setLayoutFadeOut() {
        lockLayout.animate()
                .alpha(0)
                .setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lockLayout.setVisibility(View.GONE);
                lockLayout.setAlpha(1);
            }
        });
    }

    /**
     * Does the same work as mHandler, for callers already on the main thread.
     */
    public void setCurentTime() {
        SimpleDateFormat hourS = new SimpleDateFormat("HH");
        SimpleDateFormat minuteS = new SimpleDateFormat("mm");
        SimpleDateFormat secondsS = new SimpleDateFormat("ss");


        Date date = Calendar.getInstance().getTime();

        hour.setText(hourS.format(new Date()));
        minute.setText(minuteS.format(new Date()));
        dayAndDate.setText(date.toString().substring(0, 10));
    }

    @Override
    public void onMove(float coordinateX, float coordinateY) {

        // While dragging from the icon, the clock follows the finger less the icon's y, and the
        // keypad stays one screen above the finger. Example: with a view height of 1920 and the
        // finger at 600, the keypad sits at -1320.
        if (iHitTheIcon && timeVisible) {
            float timeY = coordinateY - iconPositionY;
            timeLayout.setY(timeY);
            dotsLayout.setY(-viewHeight + coordinateY);
        }

        // While the keypad is shown, both layouts move by the finger's distance from where the
        // press began.
        if (!timeVisible) {
            float timeY = timeWhenIsNotVisible + (coordinateY - initialTouchWhenDotsIsVisible);
            timeLayout.setY(timeY);
            float y = dotsWhenIsVisibleY + (coordinateY - initialTouchWhenDotsIsVisible);
            dotsLayout.setY(y);
        }


    }



    @Override
    public void onDown(float coordinateX, float coordinateY) {
        Log.d(TEST, "onDown x > " + (viewWidth / 2 - iconWidth / 2 - 55));
        Log.d(TEST, "onDown x < " + (viewWidth / 2 + iconWidth / 2 + 55));
        Log.d(TEST, "onDown y > " + (timeWhenIsVisible + iconPositionY - 55));
        Log.d(TEST, "onDown y < " + (timeWhenIsVisible + iconPositionY + iconHeight + 55));

        // Hit box around the icon with a 55 pixel margin: centred across the view, and placed down
        // from the clock's resting y plus the icon's y. Example: a view width of 1080 and an icon
        // width of 100 give x between 435 and 645. Drawing is turned off, so the drag leaves no
        // stroke.
        if (coordinateX > (viewWidth / 2 -  (iconWidth / 2) - 55) && coordinateX < (viewWidth / 2 + (iconWidth / 2) + 55) && coordinateY > (timeWhenIsVisible + iconPositionY - 55) && coordinateY < (timeWhenIsVisible + iconPositionY + (iconHeight) + 55) && timeVisible) {
            Log.d(TAG, "You hit the icon");
            iHitTheIcon = true;
            paintView.disableDrawing(true);
        }

        // Saves the start point that onMove measures from while the keypad is shown.
        if (!timeVisible) {
            initialTouchWhenDotsIsVisible = coordinateY;
        }
    }

    @Override
    public void onUp(float coordinateX, float coordinateY) {

        // Released below the clock's resting place: the clock falls the rest of one screen.
        // Example: a view height of 1920, resting y 300, released at 800 gives an offset of 1420,
        // ending at 2220, the hidden y. TranslateAnimation only moves where the view is drawn, so
        // after 700 ms the real place is set and the animation cancelled. Drawing stays off while
        // the keypad shows.
        if ((timeLayout.getY() > timeWhenIsVisible) && iHitTheIcon && timeVisible) {
            float offset = viewHeight - (timeLayout.getY() - timeWhenIsVisible);
            Animation animationTimeDown = new TranslateAnimation(0, 0, 0, offset);
            animationTimeDown.setDuration(700);
            animationTimeDown.setFillAfter(true);
            timeLayout.startAnimation(animationTimeDown);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeVisible = false;
                    timeLayout.setY(timeWhenIsNotVisible);
                    animationTimeDown.cancel();
                }
            }, 700);

            // The keypad moves by the same rule. Example: hidden at -1520 and dragged 500 down to
            // -1020, it moves by 1420 and ends at its shown y of 400.
            float offsetD = (viewHeight - (dotsLayout.getY() - dotsWhenIsNotVisibleY));
            Animation animationDowndotsLayout = new TranslateAnimation(0, 0, 0, offsetD);
            animationDowndotsLayout.setDuration(700);
            animationDowndotsLayout.setFillAfter(true);
            dotsLayout.startAnimation(animationDowndotsLayout);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsLayout.setY(dotsWhenIsVisibleY);
                    animationDowndotsLayout.cancel();
                }
            }, 700);

            iHitTheIcon = false;
        }


        // Released above the clock's resting place: both layouts slide back to where they started
        // and drawing is turned on again.
        if ((timeLayout.getY() < timeWhenIsVisible) && iHitTheIcon && timeVisible) {
            float offset = timeWhenIsVisible - timeLayout.getY();
            Animation animationTimeDown = new TranslateAnimation(0, 0, 0, offset);
            animationTimeDown.setDuration(700);
            animationTimeDown.setFillAfter(true);
            timeLayout.startAnimation(animationTimeDown);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeLayout.setY(timeWhenIsVisible);
                    animationTimeDown.cancel();
                }
            }, 700);

            float offsetD = (dotsWhenIsNotVisibleY - dotsLayout.getY());
            Animation animationDowndotsLayout = new TranslateAnimation(0, 0, 0, offsetD);
            animationDowndotsLayout.setDuration(700);
            animationDowndotsLayout.setFillAfter(true);
            dotsLayout.startAnimation(animationDowndotsLayout);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsLayout.setY(dotsWhenIsNotVisibleY);
                    animationDowndotsLayout.cancel();
                }
            }, 700);

            iHitTheIcon = false;
            paintView.disableDrawing(false);
        }

        // With the keypad shown and dragged above its place, both layouts go up by one screen less
        // what the drag already moved. Example: shown at 400 and dragged to 300, the keypad moves
        // up by 1820 to -1520. timeVisible becomes true only after the 700 ms settle.
        if (!timeVisible && (dotsLayout.getY() < dotsWhenIsVisibleY)) { //se muta in sus

            float offset = viewHeight - (timeWhenIsNotVisible - timeLayout.getY());
            Animation animationTimeUp = new TranslateAnimation(0, 0, 0, -offset);
            animationTimeUp.setDuration(700);
            animationTimeUp.setFillAfter(true);
            timeLayout.startAnimation(animationTimeUp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeVisible = true;
                    timeLayout.setY(timeWhenIsVisible);
                    animationTimeUp.cancel();
                    iHitTheIcon = false;
                }
            }, 700);

            float offsetD = viewHeight - (dotsWhenIsVisibleY - dotsLayout.getY());
            Animation animationDotsUp = new TranslateAnimation(0, 0, 0, -offsetD);
            animationDotsUp.setDuration(700);
            animationDotsUp.setFillAfter(true);
            dotsLayout.startAnimation(animationDotsUp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsLayout.setY(dotsWhenIsNotVisibleY);
                    animationDotsUp.cancel();
                }
            }, 700);
            paintView.disableDrawing(false);
        }

        // Dragged below its place, the keypad snaps back to its shown y and the clock to one
        // screen below its resting y. A release exactly at either place starts no animation.
        if (!timeVisible && (dotsLayout.getY() > dotsWhenIsVisibleY)) { // se muta in jos
            float offsetD = dotsWhenIsVisibleY - dotsLayout.getY();
            Animation animationDotsUp = new TranslateAnimation(0, 0, 0, offsetD);
            animationDotsUp.setDuration(700);
            animationDotsUp.setFillAfter(true);
            dotsLayout.startAnimation(animationDotsUp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dotsLayout.setY(dotsWhenIsVisibleY);
                    animationDotsUp.cancel();
                }
            }, 700);

            float offset = (timeWhenIsVisible + viewHeight) - timeLayout.getY();
            Animation animationTimeUp = new TranslateAnimation(0, 0, 0, offset);
            animationTimeUp.setDuration(700);
            animationTimeUp.setFillAfter(true);
            timeLayout.startAnimation(animationTimeUp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeLayout.setY(timeWhenIsVisible + viewHeight);
                    animationTimeUp.cancel();
                    iHitTheIcon = false;
                    Log.d(TEST, " AnimationTimeUp");
                }
            }, 700);
        }


    }
}
