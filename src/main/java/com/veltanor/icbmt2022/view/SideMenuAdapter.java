/*
 * Supplies the side menu's rows to the animated expandable list from one public list of
 * SideMenuClass groups, which the activity fills through add() and reads directly by position.
 * Group rows show a label, an icon and, for groups with children, a fold or unfold arrow. Child
 * rows show the sub-entry label. Group and child ids are simply their positions.
 */
package com.veltanor.icbmt2022.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.AnimatedExpandableListView;

import java.util.ArrayList;

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater = null;
    private ViewHolder viewHolder = null;
    /**
     * Public so the activity's listeners can look up entries by the same positions the list
     * reports.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<>();
    Context context;

    public SideMenuAdapter(Context context, int layout) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }



    public void add(SideMenuClass menu){
        SideMenuList.add(menu);
    }

    @Override
    public SideMenuClass getGroup(int groupPosition) {
        return SideMenuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return SideMenuList.size();
    }

    /**
     * This only empties the backing list; nothing here tells the list view to redraw.
     */
    public void reset() {
        SideMenuList.clear();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SideMenuClass smc = SideMenuList.get(groupPosition);
        // A fresh row is inflated on each call and convertView is not reused, so no arrow state
        // carries over from another group.
        convertView = inflater.inflate(R.layout.side_menu_item, parent, false);

        TextView name = (TextView)convertView.findViewById(R.id.name);
        name.setText(smc.info);

        ImageView img = (ImageView)convertView.findViewById(R.id.img);
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
        icon.setImageResource(smc.icon);
        LinearLayout bg = (LinearLayout)convertView.findViewById(R.id.bg);
        // fold/unfold arrow only for groups that have sub menus
        if(smc.SubSideMenuList!=null && smc.SubSideMenuList.size()>0){
            if(isExpanded){
                img.setImageResource(R.drawable.btn_d_unfold1);
            } else{
                img.setImageResource(R.drawable.btn_d_fold1);
            }
        }




        return convertView;
    }

    @Override
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
    }

    /**
     * Holds a child row's label view; a new one is made for each child row, and the field keeps
     * only the last.
     */
    class ViewHolder {
        public TextView info;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, so they match entries only while the list keeps its setup order.
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        viewHolder = new ViewHolder();

        // Each child row is inflated fresh, and its label is the sub-entry's info.
        view = inflater.inflate(R.layout.s2019_sub_sidemenu_item, null);
        viewHolder.info = (TextView) view.findViewById(R.id.info);
        viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

        return view;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Needs a non-null sub-list; the activity expands only groups whose sub-list is non-null.
        return SideMenuList.get(groupPosition).SubSideMenuList.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
