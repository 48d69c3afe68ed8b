/*
 * Search results reuse every field and accessor of ShowDataInfo.Show unchanged.
 */
package com.ixvebex.android.model;

/**
 * 活动搜索结果信息：与活动列表的相册（ShowDataInfo.Show）同一结构
 */
public class SearchDatainfo {

    public static class SearchAct extends ShowDataInfo.Show {
    }
}
