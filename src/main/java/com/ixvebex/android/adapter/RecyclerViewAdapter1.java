/*
 * Holds only the Item interface, through which a list entry reports its view type as an int.
 */
package com.ixvebex.android.adapter;

/**
 * 列表项类型
 */
public class RecyclerViewAdapter1 {

    public interface Item {
        int getType();
    }
}
