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
import android.widget.TextView;

import com.lanvonix.R;

import timber.log.Timber;

/**
 * The {@code SortFilterSpinnerAdapter} class is a custom SpinnerAdapter that manages a collection of {@code Filter} objects.
 * It supports both regular and dropdown views for displaying the filter options.
 * This adapter relies on a {@code SparseArray<Filter>} to store the filter options and provides functionality
 * to bind data to views and notify data changes.
 */
public class SortFilterSpinnerAdapter implements SpinnerAdapter {

    // Inflater to inflate views
    private LayoutInflater inflater;
    // Collection of filter options stored in a SparseArray
    private SparseArray<Filter> options;
    // Observable for data changes
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    // Layout resource ID for each item view
    private int resLayoutId;
    // Context for inflating views and accessing resources
    private Context context;

    /**
     * Constructor for {@code SortFilterSpinnerAdapter}.
     *
     * @param context the context for inflating views and accessing resources.
     * @param options the collection of filter options.
     * @param resLayoutId the layout resource ID for each item view.
     */
    public SortFilterSpinnerAdapter(Context context, SparseArray<Filter> options, int resLayoutId) {
        // options is the caller's SparseArray itself, not a copy. Changes on either side,
        // including clear(), are shared.
        this.context = context;
        this.options = options;
        this.resLayoutId = resLayoutId; // Set the layout resource ID
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Returns the number of items in the adapter
    public int getCount() {
        try {
            // A null options array counts as zero items.
            return options.size();
        } catch (Exception e) {
            return 0;
        }
    }

    // Returns the item at the specified position
    public Object getItem(int position) {
        try {
            // Positions follow the SparseArray's key order, not insertion order. Any failure is
            // logged and gives null.
            return options.get(options.keyAt(position));
        } catch (Exception e) {
            Timber.e(e, null);
            return null;
        }
    }

    // Returns the key of the item at the specified position
    public int getItemKey(int position) {
        try {
            // -1 stands for "no key" when the lookup fails, so it should not be used as a real
            // option key.
            return options.keyAt(position);
        } catch (Exception e) {
            Timber.e(e, null);
            return -1;
        }
    }

    // Returns the item ID (uses the item key as ID)
    public long getItemId(int position) {
        // The option's key doubles as the item id. With hasStableIds false, the spinner does not
        // rely on it across data changes.
        return getItemKey(position);
    }

    // Returns the view type for the item (always returns 0 in this adapter)
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // Returns the view for the item at the specified position for the spinner.
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        DefaultViewHolder vh;

        if (vi == null) {
            // Inflating with a null parent means the root's layout_* attributes from the layout
            // file are not applied.
            vi = inflater.inflate(resLayoutId, null);
            vh = DefaultViewHolder.getNewOne(vi);
            vi.setTag(vh);
        } else {
            // A reused view without a holder tag, for example one from another adapter, gets a new
            // holder.
            if (vi.getTag() != null) {
                vh = (DefaultViewHolder) vi.getTag();
            } else {
                vh = DefaultViewHolder.getNewOne(vi);
                vi.setTag(vh);
            }
        }

        try {
            // The layout given as resLayoutId must contain a TextView with id tvTitle. A missing
            // view or a null item is only logged, and the row keeps its previous text.
            vh.tvTitle.setText(String.format("%s", ((Filter) getItem(position)).getName()));
        } catch (Exception e) {
            Timber.e(e, null);
        }

        return vi;
    }

    // Returns the number of different view types (always returns 1 in this adapter)
    public int getViewTypeCount() {
        return 1;
    }

    // Indicates whether the adapter has stable IDs (always returns false in this adapter)
    public boolean hasStableIds() {
        return false;
    }

    // Indicates whether the adapter is empty
    public boolean isEmpty() {
        // Unlike getCount, this does not guard against a null options array.
        return (options.size() <= 0);
    }

    // Notifies all registered observers that the data has changed
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    // Registers an observer to be notified of data changes
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    // Unregisters an observer from receiving notifications of data changes
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    // Returns the view for the dropdown item at the specified position
    @SuppressLint("InflateParams")
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        DropdownViewHolder vh;
        if (vi == null) {
            // The dropdown always uses its own fixed layout, whatever resLayoutId was given.
            vi = inflater.inflate(
                    R.layout.sort_filter_spinner_dropdown_item,
                    null);
            vh = DropdownViewHolder.getNewOne(vi);
            vi.setTag(vh);
        } else {
            if (vi.getTag() != null) {
                vh = (DropdownViewHolder) vi.getTag();
            } else {
                vh = DropdownViewHolder.getNewOne(vi);
                vi.setTag(vh);
            }
        }
        try {
            String optionText = ((Filter) getItem(position)).getName();
            // An empty or null name leaves the option's text as it was.
            if (!TextUtils.isEmpty(optionText)) {
                vh.tvOption.setText(optionText);
            }
        } catch (Exception e) {
            Timber.e(e, null);
        }
        return vi;
    }

    // Static inner class for holding dropdown views to optimize performance
    public static final class DropdownViewHolder {

        public CheckedTextView tvOption;

        public static DropdownViewHolder getNewOne(View vi) {
            DropdownViewHolder vh = new DropdownViewHolder();
            // The dropdown layout must hold tvOption as a CheckedTextView, or this cast fails.
            vh.tvOption = (CheckedTextView) vi.
                    findViewById(R.id.tvOption);
            return vh;
        }

    }

    // Static inner class for holding default views to optimize performance
    public static final class DefaultViewHolder {

        public TextView tvTitle;

        public static DefaultViewHolder getNewOne(View vi) {
            DefaultViewHolder vh = new DefaultViewHolder();
            // This is null when the layout has no tvTitle. The failure then shows up later, in
            // getView's logged catch.
            vh.tvTitle = (TextView) vi.
                    findViewById(R.id.tvTitle);
            return vh;
        }

    }

    /**
     * Inner class {@code Filter} represents a filter option with a name, sort type, and order type.
     */
    public static class Filter {

        /**
         * The fields are set only by the constructor and have no setters.
         */
        private String name;
        private String sortType;
        private String orderType;

        /**
         * Constructor for {@code Filter}.
         *
         * @param sortType the sort type of the filter.
         * @param orderType the order type of the filter.
         * @param name the display name of the filter option.
         */
        public Filter(String sortType, String orderType, String name) {
            this.sortType = sortType;
            this.orderType = orderType;
            this.name = name;
        }

        // Getters for the filter properties
        public String getSortType() {
            return sortType;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getName() {
            return name;
        }

    }

    // Clears all filter options
    public void clear() {
        try {
            // Observers are not notified here. Failures, such as a null options array, are only
            // logged.
            options.clear();
        } catch (Exception e) {
            Timber.e(e, null);
        }
    }
}
