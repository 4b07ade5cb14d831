/*
 * Feeds a RecyclerView with in-app product rows built from a list of SkuDetails, or with a single
 * placeholder row when that list is empty. getItemCount and getItemViewType agree on the empty
 * case: a count of 1 with every position typed EMPTY_VIEW, so onCreateViewHolder inflates the
 * no-data layout and onBindViewHolder fills it with a message, an optional left icon and a
 * background. Otherwise each position maps to one product, whose id picks an icon and whose title
 * and price fill the row; tapping the row passes that SkuDetails to the Callbacks, if set. Holder
 * fields are filled by ButterKnife in the shared ViewHolder constructor.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvonix.R;
import com.lanvonix.helpers.billing.SkuDetails;
import com.lanvonix.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductIdentifiersAdapter extends RecyclerView.Adapter<ProductIdentifiersAdapter.ViewHolder>
{
    public static final boolean USE_EMPTY_VIEW = true;

    /**
     * Maps each row kind to the int returned by getItemViewType and matched in onCreateViewHolder,
     * so the two ids must stay distinct.
     */
    private enum ViewType
    {
        EMPTY_VIEW(-1),
        ITEM_VIEW(0);

        private int id;

        private ViewType(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }

    private Context               context;
    private List<SkuDetails> dataList;
    private Callbacks             callbacks;
    private boolean               emptyIconUsed;

    /**
     * Drawable resource for the empty row's container; null means the container is painted plain
     * white instead.
     */
    @DrawableRes
    private Integer emptyViewBackground;

    /**
     * The list reference is stored as given, so later changes to it show once the rows are
     * rebound; the empty-row icon starts switched off.
     */
    public ProductIdentifiersAdapter(Context context, ArrayList<SkuDetails> dataList, Callbacks callbacks)
    {
        setContext(context);
        setDataList(dataList);
        setCallbacks(callbacks);
        setEmptyIconUsed(false);
    }

    /**
     * Decides from the whole list rather than the position, so an empty list types position 0, the
     * only row getItemCount reports, as EMPTY_VIEW.
     */
    @Override
    public int getItemViewType(int position)
    {
        // If we have no data to show put a message that says that in the list
        return getDataList().size() == 0 ? ViewType.EMPTY_VIEW.getId() : ViewType.ITEM_VIEW.getId();
    }

    @Override
    public ProductIdentifiersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == ViewType.EMPTY_VIEW.getId())
        {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_available, parent, false);
            return new EmptyViewHolder(emptyView);
        }
        else if (viewType == ViewType.ITEM_VIEW.getId())
        {
            View singleItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_item, parent, false);
            return new ItemViewHolder(singleItem);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ProductIdentifiersAdapter.ViewHolder holder, final int position)
    {
        // Nothing is bound when no holder was created for this row.
        if (holder == null)
        {
            return;
        }

        if (holder instanceof EmptyViewHolder)
        {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

            emptyViewHolder.tvDescription.setText(context.getString(R.string.no_inapp_products_available));

            if (isEmptyIconUsed())
            {
                // Index 0 is the left drawable; top, right and bottom are read back and passed
                // through so only the left one is replaced.
                Drawable[] drawables = emptyViewHolder.tvDescription.getCompoundDrawables();

                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_missing_data);
                emptyViewHolder.tvDescription.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
                // Puts a 10 dp gap between the icon and the text, converted to pixels for this
                // context.
                emptyViewHolder.tvDescription.setCompoundDrawablePadding(CommonUtils.dpToPx(context, 10));
            }

            if (getEmptyViewBackground() != null)
            {
                Drawable drawable = ContextCompat.getDrawable(getContext(), getEmptyViewBackground());
                emptyViewHolder.llContainer.setBackground(drawable);
            }
            else
            {
                emptyViewHolder.llContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        }
        else
        {
            // Only reached with a non-empty list, where getItemCount equals its size, so position
            // is a valid index.
            final SkuDetails item = getDataList().get(position);

            if (holder instanceof ItemViewHolder)
            {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                Drawable drawable;
                String productId = item.productId;

                // Order matters because matching is by substring: an id containing "abonament12"
                // also contains "abonament1", so checking the twelve- and six-month cases first
                // keeps it from getting the one-month icon; ids matching nothing get the song
                // placeholder.
                if (productId.contains("melodie"))
                {
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_product_song);
                }
                else if (productId.contains("album"))
                {
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_product_album);
                }
                else if (productId.contains("abonament12"))
                {
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_product_subscription_one_year);
                }
                else if (productId.contains("abonament6"))
                {
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_product_subscription_six_months);
                }
                else if (productId.contains("abonament1"))
                {
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_product_subscription_one_month);
                }
                else
                {
                    drawable = ContextCompat.getDrawable(context, R.drawable.placeholder_song);
                }

                itemViewHolder.ivBuyItemImage.setImageDrawable(drawable);

                itemViewHolder.tvBuyItemTitle.setText(item.title);
                itemViewHolder.tvBuyItemPrice.setText(item.priceText);

                ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (getCallbacks() != null)
                        {
                            getCallbacks().onItemClicked(item);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Returns the list size, or 1 for the placeholder row when the list is empty; if
        // getDataList() is null, size() throws inside the try and the method also returns 1.
        try
        {
            return getDataList().size() > 0 ? getDataList().size() : 1;
        }
        catch (Exception e)
        {
            // Can't do much here!
        }

        return 1;
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder
    {
        @Bind(R.id.ivBuyItemImage)
        ImageView ivBuyItemImage;
        @Bind(R.id.tvBuyItemTitle)
        TextView  tvBuyItemTitle;
        @Bind(R.id.tvBuyItemPrice)
        TextView  tvBuyItemPrice;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends ViewHolder
    {
        @Bind(R.id.llContainer)
        LinearLayout llContainer;
        @Bind(R.id.tvDescription)
        TextView     tvDescription;

        public EmptyViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public interface Callbacks
    {
        void onItemClicked(SkuDetails skuDetails);
    }

    private Integer getEmptyViewBackground()
    {
        return emptyViewBackground;
    }

    /**
     * Takes a drawable resource id, applied from the next bind of the empty row; null brings back
     * the white background.
     */
    public void setEmptyViewBackground(Integer emptyViewBackground)
    {
        this.emptyViewBackground = emptyViewBackground;
    }

    public boolean isEmptyIconUsed()
    {
        return emptyIconUsed;
    }

    /**
     * When true, ic_missing_data is drawn left of the empty message from its next bind.
     */
    public void setEmptyIconUsed(boolean emptyIconUsed)
    {
        this.emptyIconUsed = emptyIconUsed;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public List<SkuDetails> getDataList()
    {
        return dataList;
    }

    public void setDataList(List<SkuDetails> dataList)
    {
        this.dataList = dataList;
    }

    public Callbacks getCallbacks()
    {
        return callbacks;
    }

    public void setCallbacks(Callbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
