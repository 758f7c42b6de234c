/*
 * Lists words handed in by the launching intent and opens a word's detail screen when a row is
 * tapped. The caller puts a list of maps under the "data" extra, and each map's "english" and
 * "chinese" values fill the two text views of a row. The tapped row's English text becomes the
 * "word" extra for SingleWordShow.
 */
package com.valvador.englishlearnerGRE.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ui.actionbar.ActionBarActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FailedWordsActivity extends ActionBarActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.failed_words_activity);
		
		// The cast is unchecked, so the extra must hold an ArrayList of String-to-String maps; a
		// map missing one of the two keys leaves that text view empty.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("data");
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.searching_listitem,
                new String[] { "english", "chinese" },
                new int[] { R.id.searching_listitem_english, R.id.searching_listitem_chinese });
		((ListView)findViewById(R.id.failed_words_word_list)).setAdapter(adapter);
		((ListView)findViewById(R.id.failed_words_word_list)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The word is read back from the row's view rather than from the data list, so it
				// is whatever text the adapter bound there.
				String word = ((TextView)view.findViewById(R.id.searching_listitem_english)).getText().toString();
				
				showWordDetail(word);
			}
			
		});
		setTitle("可恶的单词");
	}
	
	private void showWordDetail(String key){
    	Intent intent = new Intent();        	
        	intent.setClass(FailedWordsActivity.this, SingleWordShow.class);
        	intent.putExtra("word", key);
        	this.startActivity(intent);
  	}

}
