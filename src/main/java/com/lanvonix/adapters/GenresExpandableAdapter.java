/*
 * Backs an ExpandableListView of genres, where each genre is a group and its styles are the
 * children. Group and child lookups go straight to the stored list and turn any failure, such as
 * an out-of-range index, into null or a zero count. The view methods skip binding when a lookup
 * returns null. Clicks on a group row and on its arrow are handed to the two abstract callbacks,
 * which a concrete subclass supplies. In always-expanded mode the arrow is hidden, its clicks are
 * ignored, and the adapter itself expands every group it binds.
 */
package com.lanvonix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvonix.R;
import com.lanvonix.db.models.GenreModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public abstract class GenresExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Public, but setDataList and addItems replace it with a fresh copy, so a reference taken
     * earlier from getDataList no longer reflects the adapter after those calls.
     */
    public ArrayList<GenreModel> groups;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts false in the constructor; when true, group rows hide the arrow and ignore arrow
     * clicks, child rows hide the space keeper, and getGroupView expands each group it binds.
     */
    private boolean alwaysExpanded;

    public GenresExpandableAdapter(Context context,
                                   ArrayList<GenreModel> groups) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContext(context);
        setDataList(groups);
        setAlwaysExpanded(false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            // Returns the StyleModel at childPosition in the group's style list, or null when
            // either index is out of range or a list is null.
            return getDataList().get(groupPosition).getStyles().get(childPosition);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so the same child id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Reuses the ChildViewHolder tagged on convertView; a new row is inflated and its holder
        // built only when nothing is recycled.
        View vi = convertView;
        ChildViewHolder vh;
        if (vi == null) {
            vi = inflater.inflate(R.layout.style_expandable_item_view, parent, false);
            vh = new ChildViewHolder();
            vh.tvName = (TextView) vi.findViewById(R.id.tvName);
            vh.tvAlbumsAndSongsCounter = (TextView) vi.findViewById(R.id.tvAlbumsAndSongsCounter);
            vh.vSpaceKeeper = vi.findViewById(R.id.vSpaceKeeper);
            vi.setTag(vh);
        } else
            vh = (ChildViewHolder) vi.getTag();

        GenreModel.StyleModel child = (GenreModel.StyleModel) getChild(groupPosition, childPosition);
        if (child == null) return vi;

        try {
            vh.tvName.setText(child.getName());

            // Counts use Locale.US digits followed by the plural form for that count, e.g. 1 album
            // gives "1 " plus the one-form of the albums plural, joined as "albums | songs"; the
            // line is then hidden, so it is filled but not shown.
            String albums = String.format(Locale.US, "%d %s", child.getAlbumCount(),
                    getContext().getResources().getQuantityString(R.plurals.albums, child.getAlbumCount()));
            String songs = String.format(Locale.US, "%d %s", child.getSongCount(),
                    getContext().getResources().getQuantityString(R.plurals.songs, child.getSongCount()));
            vh.tvAlbumsAndSongsCounter.setText(String.format("%s | %s", albums, songs));
            vh.tvAlbumsAndSongsCounter.setVisibility(View.GONE);

            // The spacer shows only when groups can be collapsed.
            vh.vSpaceKeeper.setVisibility(!isAlwaysExpanded() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
            Timber.e(ignored, null);
        }

        return vi;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            return getDataList().get(groupPosition).getStyles().size();
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            return getDataList().get(groupPosition);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        try {
            return getDataList().size();
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The click listeners capture the group, groupPosition and isExpanded values of this bind, so
     * each rebind replaces them with the current ones.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        View vi = convertView;
        GroupViewHolder vh;
        if (vi == null) {
            vi = inflater.inflate(R.layout.genre_expandable_item_view, parent, false);
            vh = new GroupViewHolder();
            vh.llContainer = (LinearLayout) vi.findViewById(R.id.llContainer);
            vh.tvName = (TextView) vi.findViewById(R.id.tvName);
            vh.tvAlbumsAndSongsCounter = (TextView) vi.findViewById(R.id.tvAlbumsAndSongsCounter);
            vh.tvStylesCounter = (TextView) vi.findViewById(R.id.tvStylesCounter);
            vh.llGroupIndicatorContainer = (LinearLayout) vi.findViewById(R.id.llGroupIndicatorContainer);
            vh.ivGroupIndicator = (ImageView) vi.findViewById(R.id.ivGroupIndicator);
            vi.setTag(vh);
        } else
            vh = (GroupViewHolder) convertView.getTag();

        final GenreModel group = (GenreModel) getGroup(groupPosition);
        if (group != null) {
            try {
                vh.llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGroupClick(group);
                    }
                });

                vh.tvName.setText(group.getName());
                // The typeface is loaded from assets on every bind: Roboto Bold for an expanded
                // group, Roboto Regular otherwise.
                vh.tvName.setTypeface(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", isExpanded ? "Roboto/Roboto-Bold.ttf" : "Roboto/Roboto-Regular.ttf" )));

                String albums = String.format(Locale.US, "%d %s", group.getAlbumCount(),
                        getContext().getResources().getQuantityString(R.plurals.albums, group.getAlbumCount()));
                String songs = String.format(Locale.US, "%d %s", group.getSongCount(),
                        getContext().getResources().getQuantityString(R.plurals.songs, group.getSongCount()));
                vh.tvAlbumsAndSongsCounter.setText(String.format("%s | %s", albums, songs));
                vh.tvAlbumsAndSongsCounter.setVisibility(View.GONE);

                // The styles count follows the same pattern, e.g. 3 styles gives "3 " plus the
                // matching form of the styles plural.
                vh.tvStylesCounter.setText(String.format(Locale.US, "%d %s", group.getStyleCount(),
                        getContext().getResources().getQuantityString(R.plurals.styles, group.getStyleCount())));

                vh.llGroupIndicatorContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Arrow clicks reach the subclass only in collapsible mode; parent is cast
                        // to ExpandableListView, so the adapter must be attached to one.
                        if (!isAlwaysExpanded())
                            onGroupIndicatorClicked((ExpandableListView) parent, groupPosition, isExpanded);
                    }
                });

                vh.ivGroupIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        isExpanded ? R.drawable.ic_arrow_up_gray1a_24dp : R.drawable.ic_arrow_down_gray1a_24dp));

                vh.ivGroupIndicator.setVisibility(isAlwaysExpanded() ? View.GONE : View.VISIBLE);
            } catch (Exception ignored) {
                Timber.e(ignored, null);
            }
        }

        // Runs even when the group lookup returned null, so in always-expanded mode every bound
        // position is expanded.
        if (isAlwaysExpanded())
            ((ExpandableListView) parent).expandGroup(groupPosition);

        return vi;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<GenreModel> getDataList() {
        return groups;
    }

    public void setDataList(ArrayList<GenreModel> dataList) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null argument throws NullPointerException from the ArrayList constructor.
        this.groups = new ArrayList<>(dataList);
    }

    public void addItems(List<GenreModel> dataList) {
        if (dataList == null) return;
        // Merges in insertion order and drops entries equal to ones already held, as judged by
        // GenreModel's equals and hashCode, then stores a fresh copy; e.g. [A, B] plus [B, C]
        // yields [A, B, C]. A null list is ignored.
        LinkedHashSet<GenreModel> dataSet = new LinkedHashSet<>(getDataList());
        dataSet.addAll(dataList);
        setDataList(new ArrayList<>(dataSet));
    }

    public void clearDataList() {
        // Empties the stored list in place without notifying observers, so the caller refreshes
        // the list view itself.
        getDataList().clear();
    }

    public boolean isAlwaysExpanded() {
        return alwaysExpanded;
    }

    public void setAlwaysExpanded(boolean alwaysExpanded) {
        this.alwaysExpanded = alwaysExpanded;
    }

    public static class GroupViewHolder {

        public LinearLayout llContainer;
        public TextView tvName, tvAlbumsAndSongsCounter, tvStylesCounter;
        public LinearLayout llGroupIndicatorContainer;
        public ImageView ivGroupIndicator;
    }

    public static class ChildViewHolder {

        public TextView tvName, tvAlbumsAndSongsCounter;
        public View vSpaceKeeper;
    }

    /**
     * Receives the GenreModel of the tapped row, passed as Object.
     */
    public abstract void onGroupClick(Object group);

    /**
     * Receives the expanded state from the last bind, leaving the subclass to decide whether to
     * collapse or expand the group.
     */
    public abstract void onGroupIndicatorClicked(ExpandableListView parent, int groupPosition, boolean isExpanded);
}
