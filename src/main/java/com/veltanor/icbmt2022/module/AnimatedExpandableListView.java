/*
 * Adds animated expand and collapse to an expandable list. Expanding marks the group in the
 * adapter's expanding field for the length of the animation, so each child row built for that
 * group in that time starts a grow-in. Collapsing first shrinks that group's child rows that are
 * on screen and closes the group only once the shrink has run. The adapter must be an
 * AnimatedExpandableListAdapter, because setAdapter casts to it and expanding writes through it.
 */
package com.veltanor.icbmt2022.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose child rows unfold on expandGroupWithAnimation and fold up before
 * collapseGroupWithAnimation closes the group.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * The time in milliseconds. The fold animations and the delays that reset the expanding mark
     * or collapse the group all use it, so they stay in step.
     */
    private static final int ANIMATION_DURATION = 200;
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type throws ClassCastException here.
        this.adapter = (AnimatedExpandableListAdapter) adapter;
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        // This is set before expandGroup so that the child views the list then builds see the
        // group as expanding. After the delay it is -1 again, so rows built later, for example
        // while scrolling, appear without animation.
        adapter.expanding = groupPos;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.expanding = -1;
            }
        }, ANIMATION_DURATION);
        return expandGroup(groupPos);
    }

    public void collapseGroupWithAnimation(final int groupPos) {
        // Child indexes of the ListView count from the first visible flat position, so first + i
        // is the flat position that gets unpacked into a group and a child.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
                // Only rows now on screen get the shrink from full height to none. Fill-after
                // holds them at zero height until the group closes.
                getChildAt(i).startAnimation(fold(1f, 0f));
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Collapsing only after the delay lets the shrink finish before the rows are
                // removed.
                collapseGroup(groupPos);
            }
        }, ANIMATION_DURATION);
    }

    private static Animation fold(float from, float to) {
        // This scales only the height, from factor from to factor to, around the view's top-left
        // corner.
        Animation animation = new ScaleAnimation(1f, 1f, from, to);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Subclasses give getRealChildView and getRealChildrenCount in place of getChildView and
     * getChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * The group whose children animate in as they are built, or -1 for none. Only the
         * enclosing view's expandGroupWithAnimation writes it.
         */
        int expanding = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * This is final so that every child row passes through here and the expand animation
         * cannot be skipped by a subclass.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Every view built for the expanding group grows from zero to full height, and that
            // includes a reused convertView.
            if (groupPosition == expanding) {
                view.startAnimation(fold(0f, 1f));
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
