/*
 * Plain data holder for an activity's sub-album list; each ActSep carries only an ID and a name,
 * set through its setters and read back through its getters.
 */
package com.ixvebex.android.model;

import java.util.List;

/**
 * 活动相册列表类信息
 *
 */
public class ActSepDataInfo {

    /**
     * 子相册列表
     */
    private List<ActSep> lists;


    /**
     * 子相册类
     */
    public static class ActSep{

        private String sepId;       // 子相册ID
        private String sepName;     // 子相册名称

        public String getSepId() {
            return sepId;
        }

        public void setSepId(String sepId) {
            this.sepId = sepId;
        }

        public String getSepName() {
            return sepName;
        }

        public void setSepName(String sepName) {
            this.sepName = sepName;
        }
    }


}
