/*
 * Backs a RecyclerView with a database Cursor: item count comes from the cursor, and each bind
 * moves the cursor to the position before handing it to the subclass's cursor-based bind method.
 * changeCursor swaps in a new cursor, notifies the view and closes the replaced one.
 */
package com.galsavik.nbiotcommons.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor mCursor;
    private DataSetObserver mDataSetObserver;
    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
    }
    /**
     * Called with the cursor already moved to the row being bound.
     */
    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);
    @Override
    public int getItemCount(){
        // A null cursor shows an empty list.
        return mCursor == null ? 0 : mCursor.getCount();
    }
    @Override
    public void setHasStableIds(boolean hasStableIds){
        super.setHasStableIds(true);
    }
    @Override
    public void onBindViewHolder(VH viewHolder,int position){
        if(!mCursor.moveToPosition(position)){
            throw new IllegalStateException("couldn't move cursor to position "+position);
        }
        onBindViewHolder(viewHolder,mCursor);
    }
    public void changeCursor(Cursor cursor){
        // swapCursor returns null when the same cursor is passed again, so the active cursor is
        // never closed.
        Cursor old = swapCursor(cursor);
        if(old != null){
            old.close();
        }
    }
    private Cursor swapCursor(Cursor newCursor){
        if(newCursor == mCursor){
            return null;
        }
        Cursor oldCursor = mCursor;
        if(oldCursor != null){
            if(mDataSetObserver != null){
                oldCursor.unregisterDataSetObserver(mDataSetObserver);
            }
        }
        mCursor = newCursor;
        if(mCursor != null){
            if(mDataSetObserver != null){
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            notifyDataSetChanged();
        }else{
            notifyDataSetChanged();
        }
        return oldCursor;
    }
}
