/*
 * Adapts an in-memory list of Friend objects to list rows; clear and addFriend change the list and
 * refresh the view at once.
 */
package com.prinevik.jebule.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevik.jebule.R;

import java.util.ArrayList;

/**
 * Rows of friends: head image (or the default head) and name.
 */
public class FriendAdapter extends BaseAdapter {
    private final ArrayList<Friend> mFriends = new ArrayList<Friend>();
    private final LayoutInflater mInflater;

    public FriendAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void clear() {
        mFriends.clear();
        notifyDataSetChanged();
    }

    public void addFriend(Friend friend) {
        mFriends.add(friend);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; only a missing one is inflated.
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_friend, parent, false);
        }
        Friend friend = mFriends.get(position);
        ImageView head = (ImageView) view.findViewById(R.id.ivHead);
        // Both branches set the image, so a recycled row never keeps the previous friend's head; a
        // null URL shows the default head.
        if (friend.getIconUrl() == null) {
            head.setImageResource(R.mipmap.icon_head);
        } else {
            ImageLoadingUtils.getImage(head, friend.getIconUrl(), R.mipmap.icon_head);
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(friend.getName());
        return view;
    }
}
