package com.dordenia.android.vplfree.cache;

/**
 * 缓存文件存储的基类
 */
public abstract class Store {
}
