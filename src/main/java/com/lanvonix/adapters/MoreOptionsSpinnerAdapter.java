/*
 * Serves a spinner whose options come from a SparseArray keyed by option id. Positions index the
 * array's keys in ascending key order, so getItem, getItemKey and getItemId turn a position into
 * the label or key at that slot. The closed spinner shows a view with no bound text, from a
 * caller-given layout or a default one, while the dropdown rows show the labels. Because
 * SpinnerAdapter is implemented directly, observer registration and change notification are
 * handled here through a DataSetObservable.
 */
package com.lanvonix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;

import androidx.annotation.LayoutRes;

import com.lanvonix.R;

import timber.log.Timber;

public class MoreOptionsSpinnerAdapter implements SpinnerAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the registered observers; notifyDataSetChanged calls each one.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private SparseArray<String> options;
    private Context context;
    /**
     * Optional layout for the closed spinner; null selects no_text_spinner_item.
     */
    @LayoutRes
    private Integer spinnerItemLayoutResId;

    public MoreOptionsSpinnerAdapter(Context context, SparseArray<String> options) {
        super();

        this.context = context;
        this.options = options;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MoreOptionsSpinnerAdapter(Context context, SparseArray<String> options, @LayoutRes Integer spinnerItemLayoutResId) {
        super();

        this.context = context;
        this.options = options;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.spinnerItemLayoutResId = spinnerItemLayoutResId;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        DropdownViewHolder vh;
        // There are three cases: with no recycled view a new row is inflated, a tagged view reuses
        // its holder, and an untagged one gets a fresh holder attached.
        if (vi == null) {
            vi = inflater.inflate(R.layout.default_spinner_dropdown_item, null);
            vh = DropdownViewHolder.getNewOne(vi);
            vi.setTag(vh);
        } else if (vi.getTag() != null)
            vh = (DropdownViewHolder) vi.getTag();
        else {
            vh = DropdownViewHolder.getNewOne(vi);
            vi.setTag(vh);
        }

        try {
            String optionText = (String) getItem(position);
            // Null or empty labels clear the text.
            if (!TextUtils.isEmpty(optionText))
                vh.tvOption.setText(optionText);
            else
                vh.tvOption.setText("");
        } catch (Exception ignored) {
            Timber.e(ignored, null);
        }

        return vi;
    }

    @Override
    public int getCount() {
        try {
            return options.size();
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            // keyAt turns the position into the option key, then get looks up its label; e.g.
            // options {5: "Share", 2: "Delete"} give position 0 = "Delete" and position 1 =
            // "Share". Failures are logged and yield null.
            return options.get(options.keyAt(position));
        } catch (Exception ignored) {
            Timber.e(ignored, null);
            return null;
        }
    }

    public int getItemKey(int position) {
        try {
            // Returns -1 when the lookup throws, such as when options is null.
            return options.keyAt(position);
        } catch (Exception ignored) {
            Timber.e(ignored, null);
            return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        // The option key doubles as the item id, while hasStableIds reports false.
        return getItemKey(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        DefaultViewHolder vh;
        if (vi == null) {
            // No text is bound here; the closed spinner shows only the inflated layout.
            vi = inflater.inflate(spinnerItemLayoutResId != null ? spinnerItemLayoutResId : R.layout.no_text_spinner_item, null);
            vh = DefaultViewHolder.getNewOne(vi);
            vi.setTag(vh);
        } else if (vi.getTag() != null)
            vh = (DefaultViewHolder) vi.getTag();
        else {
            vh = DefaultViewHolder.getNewOne(vi);
            vi.setTag(vh);
        }

        return vi;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return options.size() <= 0;
    }

    @SuppressWarnings("unused")
    public void notifyDataSetChanged() {
        // Call this after clear or any direct change to options, since neither notifies observers
        // itself.
        mDataSetObservable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Empties the caller's SparseArray in place, since the adapter holds it by reference.
     */
    public void clear() {
        try {
            options.clear();
        } catch (Exception ignored) {
            Timber.e(ignored, null);
        }
    }

    public static final class DropdownViewHolder {

        public CheckedTextView tvOption;

        public static DropdownViewHolder getNewOne(View vi) {
            DropdownViewHolder vh = new DropdownViewHolder();
            vh.tvOption = (CheckedTextView) vi.findViewById(R.id.tvOption);
            return vh;
        }
    }

    public static final class DefaultViewHolder {

        /**
         * Ignores the view and returns an empty holder, whose only role is to mark the view as
         * already set up.
         */
        public static DefaultViewHolder getNewOne(View vi) {
            return new DefaultViewHolder();
        }
    }
}
