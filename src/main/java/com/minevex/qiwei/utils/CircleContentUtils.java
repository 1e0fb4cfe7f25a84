package com.minevex.qiwei.utils;

/**
 * Per-adapter helper of CorpCircleContentAdapter, which makes one and calls clear() before it binds
 * each circle row. Nothing in the tree puts anything into it, so it holds no state and clear() has
 * nothing to drop.
 */
public class CircleContentUtils {

    public void clear() {
    }
}
