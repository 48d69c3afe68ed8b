/*
 * Wraps a map of photographer ID to PhotomanInfo in a Serializable object so it can be passed
 * where one is required.
 */
package com.ixvebex.android.model;

import com.ixvebex.android.netreq.PhotomanInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * 序列化存储
 *
 */

public class SerializableMap implements Serializable{

    private Map<Integer,PhotomanInfo> map;

    public Map<Integer, PhotomanInfo> getMap() {
        return map;
    }

    public void setMap(Map<Integer, PhotomanInfo> map) {
        this.map = map;
    }

}
