package com.melribex.viscoop.model;

import java.util.List;

/**
 * Reply of /s/likelist: the followers or followings.
 */
public class Follow {
    public List<Likelist> list;

    public List<Likelist> getList() {
        return list;
    }
}
