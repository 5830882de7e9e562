/*
 * Binds AppsModel items to rows of the main list, reusing each inflated row through a ViewHolder
 * stored as the row's tag. For each row it shows name and icon, runs a once-per-second countdown
 * to the item's time, colours the background by position, and lets the arrow icons open and close
 * a button panel. Rows named "New App" and "Launcher" get no countdown and altered controls.
 * Delete, modify and advertise presses are reported by list position through the Callback given to
 * setCallback.
 */
package com.ralratra.licenta.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.licenta.R;
import com.ralratra.licenta.model.AppsModel;

import java.util.List;

/**
 * Adapter for populating the items from the main list view
 */
public class AppsAdapter extends ArrayAdapter<AppsModel> {

    /**
     * Used in the click listeners without a null check, so setCallback must run before any delete,
     * modify or advertise press.
     */
    private Callback callback;
    public AppsAdapter(@NonNull Context context) {
        super(context, R.layout.apps_model);
    }

    /**
     * Replaces the whole list; a null list leaves the adapter empty instead of throwing.
     */
    public void setItems(List<AppsModel> items){
        clear();
        if(items != null)
            addAll(items);
        notifyDataSetChanged();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @Nullable ViewGroup parent){
        final ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // from its tag, which still carries its timer, tick count and bound model.
        if(view == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.apps_model, parent, false);
            holder = new ViewHolder();
            holder.appIcon = view.findViewById(R.id.appIcon);
            holder.appName = view.findViewById(R.id.appName);
            holder.timeTextView = view.findViewById(R.id.timeTextView);
            holder.advertiseLayout = view.findViewById(R.id.advertiseLayout);
            holder.buttonLayout = view.findViewById(R.id.buttonLayout);
            holder.arrowDown = view.findViewById(R.id.arrowDown);
            holder.advertise = view.findViewById(R.id.advertise);
            holder.arrowUp = view.findViewById(R.id.arrowUp);
            holder.itemLayout = view.findViewById(R.id.itemLayout);
            holder.deleteButton = view.findViewById(R.id.deleteButton);
            holder.modifyButton = view.findViewById(R.id.modifyButton);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // When getItem returns null the recycled view is returned unchanged, with its old content.
        final AppsModel appsModel = getItem(position);
        if(appsModel != null){
            holder.appName.setText(appsModel.getAppName());
            holder.appIcon.setImageDrawable(appsModel.getAppIcon());
            Log.d("AppsAdapter", appsModel.getAppName() + " " + appsModel.getTime());

            // a recycled row must not keep the timer of its previous item
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                holder.countDownTimer = null;
            }

            // A row that now shows another entry starts closed.
            if (holder.appsModel != appsModel)
                holder.buttonLayout.setVisibility(View.GONE);
            // Compared by identity, not equals, on the next bind of this row.
            holder.appsModel = appsModel;

            // Rows with any other name get a countdown; these two names get empty time text
            // instead.
            if(!appsModel.getAppName().equals("New App") && !appsModel.getAppName().equals("Launcher")) {
                // Each run lasts 1,000,000 ms, about 16.7 minutes, with one tick per second;
                // onFinish starts another while the row is attached to a window.
                holder.countDownTimer = new CountDownTimer(1000000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // A row no longer on screen stops its timer.
                        if (!holder.timeTextView.isAttachedToWindow())
                            cancel();
                        // cancel() does not end this call, so the tick that finds the row detached
                        // still counts and updates the text.
                        holder.tick++;
                        Log.d("AppsAdapter", "Tick " + holder.tick + " position " + position);
                        Log.d("AppsAdapter", "");

                        // getTime() is parsed as a decimal count of epoch seconds, and a
                        // non-numeric value makes parseLong throw; the remaining seconds are
                        // recomputed from the clock on every tick rather than counted down.
                        holder.time = Long.parseLong(appsModel.getTime()) - System.currentTimeMillis() / 1000;

                        // Example: 3725 seconds left gives hours 1, minutes 125 / 60 = 2 padded to
                        // 02, seconds 125 % 60 = 5 padded to 05, shown as 1:02:05. Hours are not
                        // capped, so 90000 seconds shows 25:00:00.
                        String hours = (holder.time / 3600) + "";
                        String minutes = (holder.time % 3600 / 60) + "";
                        if (Integer.parseInt(minutes) < 10)
                            minutes = "0" + minutes;
                        String seconds = (holder.time % 3600) % 60 + "";
                        if (Integer.parseInt(seconds) < 10)
                            seconds = "0" + seconds;

                        // Zero or negative time shows 0:00:00; for negative values the pieces
                        // carry minus signs, e.g. -5 seconds would give the seconds part "0-5".
                        if (holder.time > 0) {
                            holder.timeTextView.setText(hours + ":" + minutes + ":" + seconds);
                        } else {
                            holder.timeTextView.setText("0:00:00");
                        }

                    }

                    // start() restarts this same timer object, so holder.countDownTimer still
                    // refers to it and a later bind can cancel it.
                    public void onFinish() {
                        if (holder.timeTextView.isAttachedToWindow())
                            start();
                    }
                }.start();
            } else {
                holder.timeTextView.setText("");
            }
                // The background cycles every four positions.
                if (position % 4 == 0)
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient3));
                // Position 5 gives 5 % 4 == 1 and so gradient1; positions 0, 4 and 8 use
                // gradient3.
                if (position % 4 == 1)
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient1));
                if (position % 4 == 2)
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient2));
                if (position % 4 == 3)
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.item_model));

            // Decided from the text just set from appName; "New App" rows show the advertise image
            // and neither arrow.
            if(holder.appName.getText().equals("New App")){
                holder.arrowUp.setVisibility(View.GONE);
                holder.arrowDown.setVisibility(View.GONE);
                holder.advertise.setVisibility(View.VISIBLE);
            } else {
                holder.arrowDown.setVisibility(View.VISIBLE);
                holder.advertise.setVisibility(View.GONE);
            }
            if(holder.appName.getText().equals("Launcher")){
                // INVISIBLE, unlike GONE, keeps the space of the delete button and advertise area
                // in the layout.
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.advertiseLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.advertiseLayout.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind, so on a recycled row they capture this bind's
            // position; opening the panel swaps the down arrow for the up arrow.
            holder.arrowDown.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    if(holder.buttonLayout.getVisibility() == View.GONE){
                        holder.buttonLayout.setVisibility(View.VISIBLE);
                        holder.arrowDown.setVisibility(View.GONE);
                        holder.arrowUp.setVisibility(View.VISIBLE);
                    }
                }
            });

            holder.arrowUp.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if (holder.buttonLayout.getVisibility() == View.VISIBLE) {
                        holder.buttonLayout.setVisibility(View.GONE);
                        holder.arrowUp.setVisibility(View.GONE);
                        holder.arrowDown.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Reports the row's position, not the item itself.
            holder.advertiseLayout.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    callback.onAdvertiseButtonPressed(position);
                }
            });

            // Brings the arrows in line with the panel state kept from an earlier bind; "New App"
            // rows are skipped so their arrows stay hidden.
            if(holder.buttonLayout.getVisibility() == View.GONE && !holder.appName.getText().equals("New App")) {
                holder.arrowUp.setVisibility(View.GONE);
                holder.arrowDown.setVisibility(View.VISIBLE);
            } else if(holder.buttonLayout.getVisibility() == View.VISIBLE && !holder.appName.getText().equals("New App")){
                holder.arrowUp.setVisibility(View.VISIBLE);
                holder.arrowDown.setVisibility(View.GONE);
            }

            // The panel closes after the callback returns, back to the down-arrow state.
            holder.deleteButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    callback.onDeleteButtonPressed(position);
                    holder.buttonLayout.setVisibility(View.GONE);
                    holder.arrowUp.setVisibility(View.GONE);
                    holder.arrowDown.setVisibility(View.VISIBLE);
                }
            });

            holder.modifyButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    callback.onModifyButtonPressed(position);
                    holder.buttonLayout.setVisibility(View.GONE);
                    holder.arrowUp.setVisibility(View.GONE);
                    holder.arrowDown.setVisibility(View.VISIBLE);
                }
            });

        }
        return view;
    }


    /**
     * Per-row state kept in the row's tag, so it survives recycling of the row view.
     */
    private class ViewHolder {

        /**
         * Counts ticks for logging only; it is never reset, so it keeps growing across rebinds and
         * timer restarts of the same row.
         */
        private int tick = 0;
        /**
         * Remaining seconds computed on the latest tick.
         */
        private long time = 0;

        /**
         * Kept so the next bind of this row can cancel it before starting another.
         */
        private CountDownTimer countDownTimer;
        private AppsModel appsModel;
        private ImageView appIcon;
        private TextView appName;
        private TextView timeTextView;
        private ImageView advertise;
        private ImageView arrowDown;
        private ImageView arrowUp;
        private View buttonLayout;
        private View itemLayout;
        private LinearLayout advertiseLayout;
        private Button deleteButton;
        private Button modifyButton;


    }

    /**
     * Implemented by the adapter's owner; each method receives the adapter position of the row
     * whose control was pressed.
     */
    public interface Callback{
        public void onDeleteButtonPressed(int position);
        public void onModifyButtonPressed(int position);
        public void onAdvertiseButtonPressed(int position);

    }
}
