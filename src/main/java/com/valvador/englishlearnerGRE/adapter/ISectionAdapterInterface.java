/*
 * Lets a list adapter give the section item for a position.
 */
package com.valvador.englishlearnerGRE.adapter;

import com.valvador.englishlearnerGRE.ui.SectionListItem;

public interface ISectionAdapterInterface {

	SectionListItem getSectionItem(int position);
}
