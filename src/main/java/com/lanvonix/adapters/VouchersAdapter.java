/*
 * Feeds a RecyclerView with vouchers laid out as an optional count header followed by one row per
 * voucher, or a single empty-state row when the list is empty. getItemCount and getItemViewType
 * agree on that layout, onCreateViewHolder inflates a layout per view type, and onBindViewHolder
 * fills it. While the header is shown, binding maps adapter positions back to list indexes by
 * subtracting one. The adapter keeps its own copy of the vouchers; setDataList and addItems
 * replace that copy and refresh the count shown in the header.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.db.models.VoucherModel;
import com.lanvonix.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class VouchersAdapter
        extends RecyclerView.Adapter<VouchersAdapter.ViewHolder> {

    /**
     * Compile-time switch for the empty-state row; while true, an empty list still yields one row
     * of type EMPTY_VIEW.
     */
    public static final boolean USE_EMPTY_VIEW = true;

    private Context context;
    private ArrayList<VoucherModel> dataList;
    /**
     * When false, position 0 is the header and every voucher moves down by one position.
     */
    private boolean headerIgnored;
    /**
     * Optional drawable resource for the empty-state container; null falls back to a plain white
     * background.
     */
    @DrawableRes
    private Integer emptyViewBackground;
    private boolean emptyIconUsed;
    /**
     * Number of vouchers shown in the header, taken from the list size each time setDataList runs.
     */
    private int vouchersCount;

    /**
     * Constructor
     *
     * @param context  Context
     * @param dataList Model (data container)
     */
    public VouchersAdapter(Context context, ArrayList<VoucherModel> dataList) {
        setContext(context);
        setDataList(dataList);
        setHeaderIgnored(false);
        setEmptyIconUsed(false);
    }

    /**
     * Ids returned by getItemViewType and matched in onCreateViewHolder; EMPTY_VIEW uses -1 so it
     * does not clash with the two row types.
     */
    private enum ViewType {
        EMPTY_VIEW(-1), ITEM_VIEW(0), HEADER_VIEW(1);

        private int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class EmptyViewHolder extends ViewHolder {

        @Bind(R.id.tvDescription)
        TextView tvDescription;
        @Bind(R.id.llContainer)
        LinearLayout llContainer;

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {

        @Bind(R.id.tvVouchersCount)
        TextView tvVouchersCount;

        public HeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.tvVoucherCode)
        TextView tvVoucherCode;
        @Bind(R.id.tvExpireDate)
        TextView tvExpireDate;
        @Bind(R.id.llMainContainer)
        LinearLayout llMainContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Butter Knife Constructor
         *
         * @param itemView View
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Binding here fills every subclass's @Bind fields as soon as the holder is
            // constructed, before onBindViewHolder uses them.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list turns every position into the empty view, matching the single row
        // getItemCount reports.
        if (getDataList().size() == 0 && USE_EMPTY_VIEW) {
            return ViewType.EMPTY_VIEW.getId();
        }

        return (!isHeaderIgnored() && position == 0 ?
                ViewType.HEADER_VIEW :
                ViewType.ITEM_VIEW).getId();
    }

    @Override
    public int getItemCount() {
        try {
            // Example: 3 vouchers with the header shown give 4 rows, with the header ignored 3
            // rows, and no vouchers give 1 empty row.
            return getDataList().size() > 0 ?
                    (getDataList().size() + (isHeaderIgnored() ? 0 : 1)) :
                    (USE_EMPTY_VIEW ? 1 : 0);
        } catch (Exception e) {
            // If reading the list throws, the adapter still reports the empty-row count.
            return USE_EMPTY_VIEW ? 1 : 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.EMPTY_VIEW.getId() && USE_EMPTY_VIEW) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_data_available, parent, false));
        } else if (viewType == ViewType.HEADER_VIEW.getId()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vouchers_header_view, parent, false));
        } else if (viewType == ViewType.ITEM_VIEW.getId()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.voucher_item_view, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof EmptyViewHolder && USE_EMPTY_VIEW) {
            final EmptyViewHolder emptyViewHolder = ((EmptyViewHolder) holder);
            emptyViewHolder.tvDescription.setText(context.getString(R.string.no_active_vouchers));

            if (isEmptyIconUsed()) {
                // getCompoundDrawables returns left, top, right, bottom; only the left slot is
                // replaced, so any top, right and bottom drawables stay in place.
                Drawable[] drawables = emptyViewHolder.tvDescription.getCompoundDrawables();
                Drawable emptyViewImage = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);

                emptyViewHolder.tvDescription.setCompoundDrawablesWithIntrinsicBounds(
                        emptyViewImage, drawables[1], drawables[2], drawables[3]);

                // 10dp converted to pixels for the current density and used as the gap between the
                // icon and the text.
                int padding = CommonUtils.dpToPx(context, 10f);
                emptyViewHolder.tvDescription.setCompoundDrawablePadding(padding);
            }

            if (getEmptyViewBackground() != null) {
                emptyViewHolder.llContainer.setBackground(ContextCompat.getDrawable(getContext(), getEmptyViewBackground()));

            } else {
                emptyViewHolder.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }

        } else {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Locale.US keeps the number in ASCII digits. The plural resource picks its
                // wording from the same count, so 1 and 5 can get different forms.
                String title = String.format(Locale.US, "%d %s", getVouchersCount(), getContext().getResources()
                        .getQuantityString(R.plurals.active_vouchers, getVouchersCount()));
                headerViewHolder.tvVouchersCount.setText(title);

            } else {
                // With the header shown, position 2 maps to list index 1; with the header ignored,
                // position 2 is index 2.
                final VoucherModel voucher = getDataList().get(position - (isHeaderIgnored() ? 0 : 1));

                if (holder instanceof ItemViewHolder) {
                    final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.tvVoucherCode.setText(voucher.getCode());

                    String formattedExpireDate = voucher.getFormattedExpireDate("dd.MM.yyyy");
                    itemViewHolder.tvExpireDate.setText(
                            getContext().getString(R.string.voucher_expire_date, CommonUtils.checkString(formattedExpireDate, "-")));
                    // A null or empty formatted date hides the expiry view, and checkString is
                    // given "-" as the fallback text.
                    itemViewHolder.tvExpireDate.setVisibility(TextUtils.isEmpty(formattedExpireDate) ? View.GONE : View.VISIBLE);

                    // Only the final row gets the rounded-bottom background; with a header and 3
                    // vouchers that is position 3. Every other row is reset to white, so a
                    // recycled holder that was once last does not keep the rounded corners.
                    if (position == getItemCount() - 1) {
                        itemViewHolder.llMainContainer.setBackground(
                                ContextCompat.getDrawable(getContext(), R.drawable.bg_white_bottom_rounded_corners));

                    } else {
                        itemViewHolder.llMainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    }
                }
            }
        }
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<VoucherModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<VoucherModel> dataList) {
        // Copies the input so later changes to the caller's list do not reach the adapter; a null
        // argument throws here.
        this.dataList = new ArrayList<>(dataList);
        setVouchersCount(this.dataList.size());
    }

    public void addItems(List<VoucherModel> list) {
        if (list == null) {
            return;
        }

        // LinkedHashSet keeps existing vouchers first and appends new ones in order. It drops any
        // voucher equal to one already present under VoucherModel's equals and hashCode.
        // setDataList then recomputes the count.
        LinkedHashSet<VoucherModel> hashSet = new LinkedHashSet<>(getDataList());
        hashSet.addAll(list);
        setDataList(new ArrayList<>(hashSet));
    }

    public void clearDataList() {
        // Empties the adapter's own copy in place, so getItemCount falls back to the single empty
        // row.
        getDataList().clear();
    }

    private boolean isHeaderIgnored() {
        return headerIgnored;
    }

    public void setHeaderIgnored(boolean headerIgnored) {
        this.headerIgnored = headerIgnored;
    }

    private Integer getEmptyViewBackground() {
        return emptyViewBackground;
    }

    public void setEmptyViewBackground(Integer emptyViewBackground) {
        this.emptyViewBackground = emptyViewBackground;
    }

    public boolean isEmptyIconUsed() {
        return emptyIconUsed;
    }

    public void setEmptyIconUsed(boolean emptyIconUsed) {
        this.emptyIconUsed = emptyIconUsed;
    }

    private int getVouchersCount() {
        return vouchersCount;
    }

    private void setVouchersCount(int vouchersCount) {
        this.vouchersCount = vouchersCount;
    }
}
