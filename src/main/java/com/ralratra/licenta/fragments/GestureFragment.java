/*
 * Shows a drawing surface for one gesture and checks each finished stroke from PaintView, which
 * calls onDrawFinished through the listener registered in onCreateView. With no reference bitmap,
 * it rejects narrow, tall strokes and passes an accepted drawing to the listener alone. With a
 * reference bitmap, both the reference (in onCreateView) and each new drawing are scaled to width
 * 200, cropped, rescaled to Core.resolution and Core.microResolution, and turned into points. The
 * drawing is then compared with the reference histogram and reported with all four bitmaps when
 * the cost is below 2000. The surface bitmap is sized once, after the first layout pass.
 */
package com.ralratra.licenta.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratra.licenta.R;
import com.ralratra.licenta.Utils;
import com.ralratra.licenta.control.Core;
import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.model.AppDatailes;

public class GestureFragment extends Fragment implements PaintView.IPaintView {
    private static String TAG = "GestureFragment";
    /**
     * Micro-resolution point bitmap of the latest drawing, passed to the listener as the fourth
     * bitmap.
     */
    private Bitmap microSecondBitmap;

    public interface IGestureFragmentListener {
        void onOkButtonPressed(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4);
    }

    private IGestureFragmentListener listener;
    private String text;
    /**
     * Histogram of the full-resolution reference points, built once in onCreateView and compared
     * with each drawing through Utils.cost.
     */
    private int[][][] histogram;
    private TextView gestureTextView;
    private PaintView paintView;
    private int activityHeight;
    private int activityWidth;
    private int layoutHeight;
    private int layoutWidth;
    private int iconHeight;
    private AppDatailes appDatailes;
    private boolean iconVisibility;
    /**
     * Reference gesture; when it is non-null, drawings are judged against it instead of being
     * accepted as a new gesture.
     */
    private Bitmap bitmapReceived;
    private Bitmap microBitmapReceived;
    private int gestureLayoutWidth;
    private int gestureLayoutHeight;
    private Bitmap secondBitmapReceived;
    private boolean sameGesture = false;

    public GestureFragment() {
    }

    /**
     * secondBitmap is used only in a null check in onDrawFinished: when it is set and no reference
     * is given, a drawing is neither checked nor reported.
     */
    public static GestureFragment newInstance(AppDatailes appDatailes, String text, int activityHeight, int activityWidth, boolean iconVisibility, Bitmap bitmapReceived, Bitmap secondBitmap, IGestureFragmentListener listener) {
        GestureFragment gestureFragment = new GestureFragment();
        gestureFragment.appDatailes = appDatailes;
        gestureFragment.activityHeight = activityHeight;
        gestureFragment.activityWidth = activityWidth;
        gestureFragment.text = text;
        gestureFragment.secondBitmapReceived = secondBitmap;
        gestureFragment.listener = listener;
        if (bitmapReceived != null) {
            gestureFragment.bitmapReceived = Bitmap.createBitmap(bitmapReceived);
        } else gestureFragment.bitmapReceived = bitmapReceived;
        gestureFragment.iconVisibility = iconVisibility;
        return gestureFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gesture_fragment, container, false);
        final LinearLayout gestureView = view.findViewById(R.id.gestureView);
        final RelativeLayout iconLayout = view.findViewById(R.id.iconView);
        paintView = view.findViewById(R.id.paintView);
        paintView.addPaintViewListener(this);
        gestureTextView = view.findViewById(R.id.gestureTextView);
        gestureTextView.setText(text);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ImageView appImage = view.findViewById(R.id.appImage);
        ImageView appBackground = view.findViewById(R.id.appBackground);

        // With the icon shown, the prompt text is hidden; iconVisibility false leaves the layout's
        // default visibility.
        if (iconVisibility) {
            appImage.setImageDrawable(appDatailes.getAppIcon());
            appImage.setVisibility(View.VISIBLE);
            appBackground.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_view));
            appBackground.setVisibility(View.VISIBLE);
            gestureTextView.setVisibility(View.GONE);
        }

        // An exact, case-sensitive match on the prompt text switches to the confirmation
        // background; a missing drawable is only logged.
        if (text.equals("Confirm gesture")) {

            try {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gesture2));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // Runs after layout, so measured sizes are known. It removes itself after the first pass,
        // so a later layout pass does not reset the drawing surface.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gestureLayoutWidth = gestureView.getMeasuredWidth();
                gestureLayoutHeight = gestureView.getMeasuredHeight();
                layoutHeight = view.getHeight();
                layoutWidth = view.getWidth();
                Bitmap bitmap;
                try {
                    // createBitmap throws IllegalArgumentException for a zero width or height, so
                    // a fixed 3000 by 5000 surface is used instead.
                    bitmap = Bitmap.createBitmap(gestureLayoutWidth, gestureLayoutHeight, Bitmap.Config.ARGB_8888);
                } catch (IllegalArgumentException exc) {
                    bitmap = Bitmap.createBitmap(3000, 5000, Bitmap.Config.ARGB_8888);

                }

                // PaintView copies this bitmap and derives its stroke width from the whole view's
                // size, not from the gesture area.
                paintView.init(bitmap, layoutHeight, layoutWidth);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        if (bitmapReceived != null) {
            // Integer division: width 1000 gives 20, so a bitmap 1500 high becomes 1500*20/100 =
            // 300, which is 200 by 300 with the aspect kept; when 20000 is not a multiple of the
            // width the factor is truncated, so 1080 gives 18.
            double resizeHeight = 20000 / bitmapReceived.getWidth();
            double percentVal = (bitmapReceived.getHeight() * resizeHeight) / 100;
            bitmapReceived = Utils.getResizedBitmap(bitmapReceived, 200, (int) percentVal, true);

            // If cropping throws IllegalArgumentException, the scaled but uncropped bitmap is
            // kept.
            try {
                bitmapReceived = DBProvider.cropBitmap(bitmapReceived);
            } catch (IllegalArgumentException exc) {
            }
            int bmpHeight = bitmapReceived.getHeight();
            int bmpWidth = bitmapReceived.getWidth();

            // Same proportional scaling as above, now to Core.resolution and Core.microResolution
            // wide: target height = height * target width / width.
            double resPercent = (Core.resolution * 100) / bmpWidth;
            double microResPercent = (Core.microResolution * 100) / bmpWidth;
            double percentValueRes = (bmpHeight * resPercent) / 100;
            double percentValueMicroRes = (bmpHeight * microResPercent) / 100;
            int percentRes = (int) percentValueRes;
            int percentMicroRes = (int) percentValueMicroRes;
            bitmapReceived = Utils.getResizedBitmap(bitmapReceived, Core.resolution, percentRes, true);
            // The micro copy is made from the already resized bitmap, before either one is turned
            // into points.
            microBitmapReceived = Utils.getResizedBitmap(bitmapReceived, Core.microResolution, percentMicroRes, true);
            microBitmapReceived = Utils.bitmapToPoints(microBitmapReceived);
            bitmapReceived = Utils.bitmapToPoints(bitmapReceived);

            // Only the full-resolution reference feeds the histogram; the micro bitmap is just
            // forwarded to the listener.
            histogram = Utils.histogram(bitmapReceived);
        }
        return view;
    }

    @Override
    public void onDrawFinished(Bitmap bitmap) {
        // Runs the drawing through the same scale, crop, rescale and point steps used for the
        // reference, so the cost compares like with like. Unlike in onCreateView, a crop failure
        // here is not caught.
        if (bitmapReceived != null && !sameGesture) {
            double resizeHeight = 20000 / bitmap.getWidth();
            double percentVal = (bitmap.getHeight() * resizeHeight) / 100;
            bitmap = Utils.getResizedBitmap(bitmap, 200, (int) percentVal, true);
            bitmap = DBProvider.cropBitmap(bitmap);
            int bmpHeight = bitmap.getHeight();
            int bmpWidth = bitmap.getWidth();

            double resPercent = (Core.resolution * 100) / bmpWidth;
            double microResPercent = (Core.microResolution * 100) / bmpWidth;
            double percentValueRes = (bmpHeight * resPercent) / 100;
            double percentValueMicroRes = (bmpHeight * microResPercent) / 100;
            int percentRes = (int) percentValueRes;
            int percentMicroRes = (int) percentValueMicroRes;
            bitmap = Utils.getResizedBitmap(bitmap, Core.resolution, percentRes, true);
            microSecondBitmap = Utils.getResizedBitmap(bitmap, Core.microResolution, percentMicroRes, true);
            microSecondBitmap = Utils.bitmapToPoints(microSecondBitmap);
            bitmap = Utils.bitmapToPoints(bitmap);
            // A cost under 2000 counts as a match and hands over the reference and the drawing at
            // both resolutions; otherwise only a toast is shown and nothing is reported.
            double costPercent = Utils.cost(histogram, bitmap);
            if (costPercent < 2000) {
                listener.onOkButtonPressed(bitmapReceived, microBitmapReceived, bitmap, microSecondBitmap);

            } else {
                Toast.makeText(getContext(), "Gesture is not the same", Toast.LENGTH_LONG).show();

            }
        }
        // A new gesture with no reference is accepted unless it looks like a vertical line, and is
        // reported alone.
        if (bitmapReceived == null && !sameGesture) {
            if (secondBitmapReceived == null) {
                // Works on a copy forced to 200 by 200, so the bitmap handed to the listener stays
                // unscaled and uncropped.
                Bitmap croppedBitmap = Utils.getResizedBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true), 200, 200, true);
                croppedBitmap = DBProvider.cropBitmap(croppedBitmap);
                int bitmapWidth = croppedBitmap.getWidth();
                // Integer division: a crop 40 wide and 180 high gives 4, and with a width under 60
                // it is rejected; 40 by 100 gives 2 and passes, as do wide, flat strokes.
                double verifyHeightWidth = croppedBitmap.getHeight() / bitmapWidth;
                if (bitmapWidth < 60 && verifyHeightWidth > 2) {
                    Toast.makeText(getContext(), "Gesture can not be a straight line", Toast.LENGTH_SHORT).show();
                } else listener.onOkButtonPressed(bitmap, null, null, null);

            }


        }

    }


    /**
     * Touch callbacks required by IPaintView; this fragment reacts only to finished drawings.
     */
    @Override
    public void onMove(float x, float y) {

    }

    @Override
    public void onUp(float x, float y) {

    }

    @Override
    public void onDown(float x, float y) {

    }

    @Override
    public void onDestroy() {
        // Unregisters from the PaintView so that later strokes are no longer delivered to this
        // destroyed fragment.
        paintView.removePaintViewListener(this);
        super.onDestroy();

    }
}
