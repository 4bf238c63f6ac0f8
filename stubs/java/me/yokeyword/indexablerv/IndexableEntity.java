// Stand-in for indexablerv's IndexableEntity: an entry IndexableLayout files under the first letter of getFieldIndexBy() (the real library is not served).
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
