// Stand-in for indexablerv's SimpleHeaderAdapter: a section shown above the indexed list under its own title, with rows built by the given adapter (the real library is not served).
package me.yokeyword.indexablerv;

import java.util.List;

public class SimpleHeaderAdapter<T extends IndexableEntity> {

    final IndexableAdapter<T> adapter;
    final String indexTitle;
    final List<T> datas;

    /** index is the letter the real library shows in its side index bar, which this stand-in has not. */
    public SimpleHeaderAdapter(IndexableAdapter<T> adapter, String index, String indexTitle, List<T> datas) {
        this.adapter = adapter;
        this.indexTitle = indexTitle;
        this.datas = datas;
    }
}
