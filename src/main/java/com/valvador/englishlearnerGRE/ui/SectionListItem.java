/*
 * Plain holder for one list entry: the displayed item, the section string it is grouped under and
 * an optional tag, with toString delegating to item so adapters show the item's own text.
 */
package com.valvador.englishlearnerGRE.ui;

/**
 * 列表项数据类型
 */
public class SectionListItem {

    /**
     * 构造函数 1
     * 
     * @param item : 显示的单词
     * @param separators : 字母
     */
    public SectionListItem(Object item, String separators) {
        this.item = item;
        this.section = separators;
    }

    /**
     * 构造函数 2
     */
    public SectionListItem(Object item, String separators, String tag) {
        this.item = item;
        this.section = separators;
        this.tag = tag;
    }

    public Object item;

    public String section;

    public String tag;
    
    public String toString(){
    	return this.item.toString();
    }
}
