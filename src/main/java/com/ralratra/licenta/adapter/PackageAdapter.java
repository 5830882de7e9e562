/*
 * Supplies AppDatailes rows to a list, each drawn from the package_model layout as an icon and a
 * name. setItems swaps the whole contents and tells the list to redraw. getView inflates a row
 * only when the list offers no view to reuse. Otherwise it takes the ViewHolder kept in the reused
 * view's tag, so the two findViewById lookups run once per row view rather than on every bind.
 */
package com.ralratra.licenta.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.licenta.R;
import com.ralratra.licenta.model.AppDatailes;

import java.util.List;

/**
 * Adapter for the list of installed apps that can be added
 */
public class PackageAdapter extends ArrayAdapter<AppDatailes> {

    public PackageAdapter(@NonNull Context context) {
        super(context, R.layout.package_model);
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setItems(List<AppDatailes> items){
        clear();
        if(items != null)
            addAll(items);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @Nullable ViewGroup parent){
        final ViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.package_model, parent, false);
            holder = new ViewHolder();
            holder.appIcon = view.findViewById(R.id.appIcon);
            holder.appName = view.findViewById(R.id.appName);
            // The tag is what the reuse branch reads back, so every view this adapter hands out
            // carries its holder.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AppDatailes appDatailes = getItem(position);
        if(appDatailes != null){
            holder.appName.setText(appDatailes.getAppName());
            holder.appIcon.setImageDrawable(appDatailes.getAppIcon());
        }
        return view;
    }

    private class ViewHolder {
        private ImageView appIcon;
        private TextView appName;
    }
}
