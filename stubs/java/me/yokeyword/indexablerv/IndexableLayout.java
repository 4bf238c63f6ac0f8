// Stand-in for indexablerv's IndexableLayout: a RecyclerView listing the header sections, then the adapter's entries sorted by the first (pinyin) letter of getFieldIndexBy() under one title row per letter (the real library is not served; it has no side index bar here).
package me.yokeyword.indexablerv;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class IndexableLayout extends FrameLayout {

    private static class Row {
        final IndexableAdapter owner;
        final String title; // set on title rows only
        final IndexableEntity entity;
        final int originalPosition;
        final String sortKey;

        Row(IndexableAdapter owner, String title, IndexableEntity entity, int originalPosition, String sortKey) {
            this.owner = owner;
            this.title = title;
            this.entity = entity;
            this.originalPosition = originalPosition;
            this.sortKey = sortKey;
        }
    }

    private final List<Row> rows = new ArrayList<Row>();
    // Adapters whose view holders are in use; a row's view type is its owner's place here * 2 (+1 for content).
    private final List<IndexableAdapter> owners = new ArrayList<IndexableAdapter>();
    private final List<SimpleHeaderAdapter> headers = new ArrayList<SimpleHeaderAdapter>();
    private IndexableAdapter adapter;
    private int compareMode;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rowAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Row row = rows.get(position);
            if (!owners.contains(row.owner)) owners.add(row.owner);
            return owners.indexOf(row.owner) * 2 + (row.title != null ? 0 : 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            IndexableAdapter owner = owners.get(viewType / 2);
            return viewType % 2 == 0 ? owner.onCreateTitleViewHolder(parent) : owner.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.title != null) {
                row.owner.onBindTitleViewHolder(holder, row.title);
            } else {
                row.owner.onBindContentViewHolder(holder, row.entity);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) return;
                    Row row = rows.get(current);
                    if (row.title != null && row.owner.titleClickListener != null) {
                        row.owner.titleClickListener.onItemClick(v, current, row.title);
                    } else if (row.title == null && row.owner.contentClickListener != null) {
                        row.owner.contentClickListener.onItemClick(v, row.originalPosition, current, row.entity);
                    }
                }
            });
        }
    };

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rowAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.layout = null;
        this.adapter = adapter;
        adapter.layout = this;
        refresh();
    }

    /** 0 sorts by the first letter only (keeping the given order within a letter); other modes by the whole pinyin. */
    public void setCompareMode(int mode) {
        compareMode = mode;
        refresh();
    }

    /** The real library styles the letter overlay of its side index bar; this stand-in has no index bar. */
    public void setOverlayStyle_Center() {
    }

    public void addHeaderAdapter(SimpleHeaderAdapter headerAdapter) {
        headers.add(headerAdapter);
        refresh();
    }

    public void removeHeaderAdapter(SimpleHeaderAdapter headerAdapter) {
        headers.remove(headerAdapter);
        refresh();
    }

    void refresh() {
        rows.clear();
        for (SimpleHeaderAdapter header : headers) {
            rows.add(new Row(header.adapter, header.indexTitle, null, -1, null));
            for (Object entity : header.datas) {
                rows.add(new Row(header.adapter, null, (IndexableEntity) entity, -1, null));
            }
        }
        if (adapter != null && adapter.datas != null) {
            // Android's Transliterator exists only from API 29, so on older devices the name is
            // used as given. A name that starts with a Chinese character then files under "#" and
            // keeps no pinyin. The real library turns Chinese into pinyin on every version.
            Transliterator toLatin = Build.VERSION.SDK_INT >= 29 ? Transliterator.getInstance("Han-Latin; Latin-ASCII") : null;
            List<Row> entries = new ArrayList<Row>();
            for (int i = 0; i < adapter.datas.size(); i++) {
                IndexableEntity entity = (IndexableEntity) adapter.datas.get(i);
                String pinyin = entity.getFieldIndexBy();
                if (toLatin != null) pinyin = toLatin.transliterate(pinyin).replace(" ", "");
                entity.setFieldPinyinIndexBy(pinyin);
                pinyin = pinyin.toUpperCase();
                char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
                // "#" (entries not starting with a letter) sorts after Z, as "{" does.
                String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "{";
                entries.add(new Row(adapter, null, entity, i, compareMode == 0 ? letter : letter + pinyin));
            }
            Collections.sort(entries, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    return a.sortKey.compareTo(b.sortKey);
                }
            });
            String letter = null;
            for (Row entry : entries) {
                if (!entry.sortKey.substring(0, 1).equals(letter)) {
                    letter = entry.sortKey.substring(0, 1);
                    rows.add(new Row(adapter, letter.equals("{") ? "#" : letter, null, -1, null));
                }
                rows.add(entry);
            }
        }
        rowAdapter.notifyDataSetChanged();
    }
}
