package com.cylanor.ykvideo.database;

/**
 * Row of the 收藏 list, stored through the xUtils database in DBAdapter: the columns of a
 * 观看历史 row, in a table of its own.
 */
public class VideoCListBean extends VideoHListBean {
}
