/*
 * Backs an expandable cart list. Each group row is a shop with a check box and a name. Each child
 * row is a goods line with a check box, image, name, price, quantity and reduce, add and delete
 * controls. A group's children are found by looking up the group's name in the map, so every group
 * name needs a list in it. A check box tap writes the new state onto the SelectableItem or
 * CartItem2 and then calls the group or child listener. The quantity buttons and delete only
 * report positions, leaving changes to the lists and any refresh to the listeners. Each listener
 * is called directly, so all three need setting before rows can be tapped.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.CartItem2;
import com.dorremex.fanlemeapp.model.SelectableItem;
import com.dorremex.fanlemeapp.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Cart grouped by shop: a group is a SelectableItem (name = shop id, value = shop name), its children
 * are the lines stored under that name. A tapped check box is stored on the item before the
 * listener hears of it; quantities and removals are left to the listeners.
 */
public class CartExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * The order of this list fixes the group positions; selected holds each shop's check state.
     */
    private List<SelectableItem> groups;
    /**
     * Keyed by SelectableItem.name; the order of each list fixes the child positions inside its
     * group.
     */
    private Map<String, List<CartItem2>> children;
    private Context context;
    private CartChildListener childListener;
    private CartGroupListener groupListener;
    private CartQuantityListener quantityListener;

    public CartExpandableAdapter(List<SelectableItem> groups, Map<String, List<CartItem2>> children, Context context) {
        this.groups = groups;
        this.children = children;
        this.context = context;
    }

    public void setCartChildListener(CartChildListener childListener) {
        this.childListener = childListener;
    }

    public void setCartGroupListener(CartGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setCartQuantityListener(CartQuantityListener quantityListener) {
        this.quantityListener = quantityListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Sizes the list stored under the group's name, so the map needs an entry for every group.
        return children.get(groups.get(groupPosition).name).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition).name).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which matches hasStableIds returning false: after a removal the
        // ids shift.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cart_group, null);
            holder = new GroupHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_shop);
            holder.name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        final SelectableItem group = groups.get(groupPosition);
        // The state is set from the model on every bind because a reused view still shows the row
        // it last held.
        holder.check.setChecked(group.selected);
        holder.name.setText(group.value);
        // A new listener on each bind captures this row's group and position and replaces the one
        // from the view's previous row. Since this is a click listener and not a checked-change
        // listener, the setChecked call above never fires it.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is stored before the listener runs, so the listener can read it from
                // the model.
                group.selected = ((CheckBox) v).isChecked();
                groupListener.onGroupChecked(groupPosition, group.selected);
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the shop name is reported apart from the check box.
                groupListener.onGroupClick(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cart_child, null);
            holder = new ChildHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_goods);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.reduce = convertView.findViewById(R.id.tv_reduce);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.add = convertView.findViewById(R.id.tv_add);
            holder.delete = convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Uses the same name-keyed lookup as getChildrenCount.
        final CartItem2 item = (CartItem2) getChild(groupPosition, childPosition);
        holder.check.setChecked(item.selected);
        ImageLoader.getInstance().display(holder.image, item.picUrl);
        holder.name.setText(item.name);
        // Price and quantity are numbers, so they are joined onto "" to make text; passing an int
        // to setText would be read as a string resource id.
        holder.price.setText("" + item.price);
        holder.count.setText("" + item.quantity);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.selected = ((CheckBox) v).isChecked();
                childListener.onChildChecked(groupPosition, childPosition, item.selected);
            }
        });
        holder.reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter never changes item.quantity itself; the listener gets the row's
                // count view and the line's selected state at tap time.
                quantityListener.onDecrease(groupPosition, childPosition, holder.count, item.selected);
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityListener.onIncrease(groupPosition, childPosition, holder.count, item.selected);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positions are reported; the line stays shown until the listener changes
                // the lists and the adapter is refreshed.
                childListener.onChildRemoved(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach only the row's own check box and buttons.
        return false;
    }

    class GroupHolder {
        CheckBox check;
        TextView name;
    }

    class ChildHolder {
        CheckBox check;
        ImageView image;
        TextView name;
        TextView price;
        View reduce;
        TextView count;
        View add;
        View delete;
    }

    /**
     * The positions passed here are valid only until the group or child lists change.
     */
    public interface CartChildListener {
        void onChildChecked(int groupPosition, int childPosition, boolean isChecked);

        void onChildRemoved(int groupPosition, int childPosition);
    }

    public interface CartGroupListener {
        void onGroupChecked(int groupPosition, boolean isChecked);

        void onGroupClick(int groupPosition);
    }

    /**
     * showCountView is the row's quantity TextView; isChecked is the line's selected flag when the
     * button was tapped.
     */
    public interface CartQuantityListener {
        void onIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        void onDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);
    }
}
