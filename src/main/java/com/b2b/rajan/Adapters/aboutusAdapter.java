/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * strings. A group position picks a title from the list, and that title is the map key for its
 * children. Counts, items and views all go through these same two lookups. Row views are inflated
 * only when the list offers none to reuse, then refilled with the text for the position.
 */
package com.b2b.rajan.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.b2b.rajan.R;

import java.util.List;
import java.util.Map;

/**
 * Groups are the keys of the map, in the order of the group list; each group's children are the
 * strings stored under its key.
 */
public class aboutusAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupList;
    private Map<String, List<String>> childCollections;

    public aboutusAdapter(Context context, List<String> groupList, Map<String, List<String>> childCollections) {
        this.context = context;
        this.groupList = groupList;
        this.childCollections = childCollections;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title in the group list needs an entry in the map, since for a missing key get
        // returns null and size throws. Example: groups ["Contact"] with the map Contact → [phone,
        // mail] give two children.
        return childCollections.get(groupList.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return childCollections.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: after the lists
        // change, the same id can name another item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since only the child position is used; the group
        // position tells them apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is kept as it is and only its text is replaced, saving an inflate each
        // time a row scrolls into view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.aboutus_group_item, parent, false);
        }
        TextView groupText = (TextView) convertView.findViewById(R.id.aboutusGroupText);
        groupText.setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.aboutus_child_item, parent, false);
        }
        TextView childText = (TextView) convertView.findViewById(R.id.aboutusChildText);
        childText.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    // Children must be selectable, or the screens' child click listeners are never called.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
