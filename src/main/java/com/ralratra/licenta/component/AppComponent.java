package com.ralratra.licenta.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralratra.licenta.R;

/**
 * Inflates app_component into itself and shows the given drawable as the background of
 * appIconComponent.
 */
public class AppComponent extends RelativeLayout {

    public AppComponent(Context context, Drawable icon) {
        super(context);
        initControl(context,icon);
    }

    private void initControl(Context context,Drawable icon) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_component, this);
        View rl = findViewById(R.id.appIconComponent);
        rl.setBackground(icon);

    }

    /**
     * Does nothing when the view has no layout params yet or its params carry no margins. Values
     * are raw pixels.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

}
