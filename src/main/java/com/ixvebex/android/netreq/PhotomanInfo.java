/*
 * Photographer summary; the hot-list parser fills id, nickname and sub, but not avatarUrl.
 */
package com.ixvebex.android.netreq;

import java.io.Serializable;

/**
 * 摄影师信息
 */
public class PhotomanInfo implements Serializable {
    public int id;
    public String nickname; //昵称
    public String avatarUrl;//头像地址
    public String sub;
}
