/*
 * Adapter that serves icon-and-label rows from an in-memory list of IconImageItem entries, filled
 * either from three parallel resource arrays by initCatArrayList or one entry at a time by
 * addItem. getView inflates the item layout only when no recycled row is offered, keeps the row's
 * text and image views in a ViewHolder stored as the row tag, and then binds label and icon. Each
 * entry's tag holds a caller-chosen value that getItemTag reads back, while getItem and getItemId
 * return the position itself.
 */
package widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vesti.bg.R;

public class CategoriesAdapter extends BaseAdapter {
    private ArrayList<IconImageItem> items;
    private int itemResId;
    private LayoutInflater inflater;
    private Resources res;

    public CategoriesAdapter(int itemResId, LayoutInflater inflater,
                             Resources res) {
        this.itemResId = itemResId;
        this.inflater = inflater;
        items = new ArrayList<IconImageItem>();
        this.res = res;
    }

    /**
     * The loop length comes from the icon array, so the title and id arrays must have at least
     * that many entries or indexing throws; each id is boxed into an Integer tag, and every call
     * appends, so a second call duplicates all entries.
     */
    public void initCatArrayList() {
        int[] ids = res.getIntArray(R.array.feedCategoryIDs);
        String[] titles = res.getStringArray(R.array.feedCategoryNames);
        TypedArray taFeedIcons = res.obtainTypedArray(R.array.cat_icons);

        for (int i = 0; i < taFeedIcons.length(); i++) {
            addItem(titles[i], taFeedIcons.getResourceId(i, 0), ids[i]);
        }
        // The TypedArray is returned to the system after the loop and must not be read afterwards.
        taFeedIcons.recycle();
    }

    public void addItem(String text, int iconResId, Object tag) {
        items.add(new IconImageItem(text, iconResId, tag));
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as does getView.
     */
    public Object getItemTag(int pos) {
        return items.get(pos).getTag();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the boxed position rather than the entry, so callers wanting the stored value
        // use getItemTag.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconImageItem item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on the item layout's root are
            // not applied.
            convertView = inflater.inflate(itemResId, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.icon_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier entry with no text.
        if (item.getText() != null) {
            holder.text.setText(item.getText());
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(item.getIconResId());

        return convertView;
    }

    /**
     * Plain holder for one row's label, icon resource id and tag; a null label hides the text view
     * in getView.
     */
    public class IconImageItem {
        private String text;
        private int iconResId;
        private Object tag;

        public IconImageItem() {

        }

        public IconImageItem(String text, int iconResId, Object tag) {
            this.setText(text);
            this.setIconResId(iconResId);
            this.setTag(tag);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Caches the two child views found once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    private class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
