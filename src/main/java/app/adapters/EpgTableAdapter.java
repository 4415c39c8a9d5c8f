/*
 * Backs an expandable list where every group has exactly one child. groups and children are
 * parallel lists: the child text for group i is children[i], so children must be at least as long
 * as groups. The group at selectedIndex and its child are drawn bold in colorText, and all others
 * use normal weight in colorTextDark. Both lists are held by reference.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valbelor.xtreamplay.R;

import java.util.List;

public class EpgTableAdapter extends BaseExpandableListAdapter {
    private int selectedIndex;
    private Context context;
    private List<String> groups;
    private List<String> children;

    public EpgTableAdapter(Context context, List<String> groups, List<String> children, int selectedIndex) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.selectedIndex=selectedIndex;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child, so the group index alone
        // selects the text.
        return this.children.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids need not be stable (hasStableIds is false), so the position is enough.
        return childPosition;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String child = (String) getChild(groupPosition, childPosition);
        // A recycled view is reused as is, and a new one is inflated only when none is offered.
        // With a null parent, no parent layout parameters are applied to the new row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.epgtable_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.expandedListItem);

        // Style and color are set in both branches because a recycled view keeps whatever the
        // previous group gave it.
        int TextStyle;
        if(groupPosition==this.selectedIndex){
            // Bold marks the selected group's child.
            TextStyle=Typeface.BOLD;
            txtListChild.setTextColor(context.getResources().getColor(R.color.colorText));
        } else{
            TextStyle=Typeface.NORMAL;
            txtListChild.setTextColor(context.getResources().getColor(R.color.colorTextDark));
        }

        txtListChild.setTypeface(null, TextStyle);
        txtListChild.setText(child);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, which matches getChild reading children by group index.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.epgtable_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.listTitle);

        int TextStyle;
        // Same highlight rule as the child rows, so a selected group and its child look alike.
        if(groupPosition==this.selectedIndex){
            TextStyle=Typeface.BOLD;
            lblListHeader.setTextColor(context.getResources().getColor(R.color.colorText));
        } else{
            TextStyle=Typeface.NORMAL;
            lblListHeader.setTextColor(context.getResources().getColor(R.color.colorTextDark));
        }

        lblListHeader.setTypeface(null, TextStyle);
        lblListHeader.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
