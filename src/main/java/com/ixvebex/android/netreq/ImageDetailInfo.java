/*
 * One image card for a recycler list, filled field by field from a hot-list JSON entry and
 * serializable.
 */
package com.ixvebex.android.netreq;

import com.ixvebex.android.adapter.RecyclerViewAdapter1;

import java.io.Serializable;

public class ImageDetailInfo implements Serializable, RecyclerViewAdapter1.Item {
    public int id;
    public String imageurl;
    public int height;
    public int width;
    public int pgId;
    public boolean isLike;
    public int workId;
    public String workName;
    public String headima;
    public String nickName;
    public boolean isFollowed;
    //点亮
    public  int like;

    //作品
    public    int  worknum;
    //评论数
    public    int  comnum;

    public ImageDetailInfo() {}

    /**
     * The fixed view type 2 lets the adapter tell these cards apart from other item kinds.
     */
    @Override
    public int getType() {
        // 列表项类型
        return 2;
    }
}
