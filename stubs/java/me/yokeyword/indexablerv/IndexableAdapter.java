// Stand-in for indexablerv's IndexableAdapter: holds the entries and builds the title and content rows IndexableLayout shows (the real library is not served).
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holds the entries and the click listeners in package-private fields that IndexableLayout in the
 * same package can reach.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    List<T> datas;
    OnItemContentClickListener<T> contentClickListener;
    OnItemTitleClickListener titleClickListener;
    IndexableLayout layout;

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public interface OnItemTitleClickListener {
        void onItemClick(View v, int currentPosition, String indexTitle);
    }

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * If no layout is attached yet, the list is only stored and no refresh runs.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        if (layout != null) layout.refresh();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    public void setOnItemTitleClickListener(OnItemTitleClickListener listener) {
        titleClickListener = listener;
    }
}
