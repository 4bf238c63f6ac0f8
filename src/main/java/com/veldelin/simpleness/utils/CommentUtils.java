/*
 * Flattens first-layer comments into one list of display rows: a question row per comment, then
 * one answer row per reply shown, then a more row when replies remain hidden. Each row records its
 * group index, and answer rows also record their index within the group.
 */
package com.veldelin.simpleness.utils;

import com.veldelin.simpleness.entity.Comment;
import com.im.bean.FirstLayerComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论转化工具
 * 
 */
public class CommentUtils {
  public static List<Comment> convertComments(List<FirstLayerComment> data) {
    List<Comment> ss = new ArrayList<Comment>();

    // A null input yields an empty list.
    if (data != null) {
      for (int i = 0; i < data.size(); i++) {
        Comment group = new Comment();
        group.setFirstLayerComment(data.get(i));
        group.setType(Comment.TYPE_QUESTION);
        group.setGroupPosition(i);
        int size = data.get(i).getSecondLayerComments().size(); // 需要显示的条数
        boolean hasMore = true;
        // Up to 9 replies show in full; beyond that, collapsed shows 9 and expanded shows up to
        // 18. For example, 25 replies give 9 rows then a more row, or 18 then more; 12 expanded
        // give all 12 and no more row.
        if (data.get(i).getSecondLayerComments().size() > 9) {
          if (data.get(i).isExpand()) { // 判断是否展开全部，
            if (data.get(i).getSecondLayerComments().size() > 18) { // 展开后，判断是否超过18条
              size = 18;
            } else {
              size = data.get(i).getSecondLayerComments().size();
              hasMore = false;
            }
          } else {
            size = 9;
          }
        } else {
          size = data.get(i).getSecondLayerComments().size();
          hasMore = false;
        }
        group.setShowSize(size);
        group.setHasMore(hasMore);
        ss.add(group);
        for (int j = 0; j < size; j++) {
          Comment child = new Comment();
          child.setType(Comment.TYPE_ANSWER);
          child.setGroupPosition(i);
          child.setPosition(j);
          child.setSecondLayerComment(data.get(i).getSecondLayerComments().get(j));
          child.setHasMore(hasMore);
          child.setShowSize(size);
          ss.add(child);
        }
        if (hasMore) {
          Comment group4 = new Comment();
          group4.setGroupPosition(i);
          group4.setType(Comment.TYPE_MORE);
          ss.add(group4);
        }
      }
    }
    return ss;
  }
}
