/*
 * Word search screen backed by a DBAdapter cursor shown through MySearchingCursorAdapter.
 * updateSearchResult re-queries whenever the search text, the tag spinner or the search button
 * changes, filtering by the text, a tag bit derived from the spinner position and, when a UnitId
 * extra was given, that single unit. Tapping a row opens SingleWordShow for the English word in
 * that row. Dictation results from the recognizer dialog listener are appended to the search
 * field, which in turn triggers a new query through the text watcher. The database opened in
 * onCreate is closed in onDestroy.
 */
package com.valvador.englishlearnerGRE.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.adapter.MySearchingCursorAdapter;
import com.valvador.englishlearnerGRE.ui.actionbar.ActionBarActivity;

import java.util.ArrayList;

public class SearchingActivity extends ActionBarActivity implements RecognizerDialogListener {
    /**
     * 语音识别请求码
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 8074;

    /**
     * 数据库存取对象
     */
    DBAdapter db;

    /**
     * 查询界面列表的CursorAdapter
     */
    final MySearchingCursorAdapter searchAdapter = new MySearchingCursorAdapter(
            this, null);
    
    // 通过这个id查询单元内单词
    int unitId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searching_activity);
        // Without extras, or with UnitId 0, unitId stays 0: the list starts from an empty-key
        // query with star -1 and later searches are not limited to a unit; otherwise it starts
        // with all words of that unit.
        Bundle bundle = getIntent().getExtras();

        // 打开数据库对象
        db = new DBAdapter(this);
        db.open();

        // 查询语音识别设备（结果未使用）
        PackageManager pm = getPackageManager();
        pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        
        // 根据传递进来的 bundle 保存unitId
        if(bundle != null)
        	unitId = bundle.getInt("UnitId", 0);

        // 初始化单词列表
        if(unitId != 0)
        	searchAdapter.changeCursor(getWordsCursor(unitId));
        else
        	searchAdapter.changeCursor(getWordsCursor("",-1));
        ((ListView) findViewById(R.id.searching_results))
                .setAdapter(searchAdapter);

        // 为查询结果列表单独设定点击事件回调函数
        ((ListView) findViewById(R.id.searching_results))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // 点击单词后，进入单词详细查询界面
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The word is read back from the row's English text view, so it is exactly
                        // what the adapter displayed.
                        String key = ((TextView) view
                                .findViewById(R.id.searching_listitem_english))
                                .getText().toString();
                        showWordDetail(key);
                    }
                });

        // 监听查询条件的值
        EditText searchText = (EditText) findViewById(R.id.searching_search_field);
        searchText.addTextChangedListener(new TextWatcher() {

            // 查询文字变化回调函数
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Every text change runs a new database query.
                updateSearchResult();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
        });
        // 监听查询按键的点击
        ((ImageButton) findViewById(R.id.searching_search_button))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        updateSearchResult();
                    }
                });

        // 监听标签的变化
        ((Spinner) findViewById(R.id.searching_tag))
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        updateSearchResult();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        // With nothing selected, getSelectedItemPosition gives -1, which the mark
                        // conversion leaves unchanged.
                        updateSearchResult();
                    }

                });

        setTitle("搜索");
    }

    /**
     * 根据查询条件，更新查询结果
     */
    private void updateSearchResult() {
        TextView searchText = (TextView) findViewById(R.id.searching_search_field);
        int mark = ((Spinner) findViewById(R.id.searching_tag))
                .getSelectedItemPosition();
        // Position 0 passes 0 unchanged, and position p above 0 becomes the single bit 2^(p-1):
        // positions 1, 2 and 3 give 1, 2 and 4.
        if(mark > 0)
        	mark = (int) Math.pow(2, mark - 1);
        // With no unit given the query covers all words; otherwise it is limited to the one
        // unitId.
        if(unitId == 0)
        	searchAdapter.changeCursor(getWordsCursor(searchText.getText()
        			.toString(), mark));
        else
        	searchAdapter.changeCursor(getWordsCursor(searchText.getText()
        			.toString(), mark, new int[]{unitId}));
        searchAdapter.notifyDataSetChanged();
        // Message 1 makes the handler invalidate the list view on a later pass of the main looper.
        handle.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        searchAdapter.changeCursor(null);
        db.close();
        super.onDestroy();
    }

    // handle，刷新查询结果列表
    final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                ((ListView) findViewById(R.id.searching_results)).invalidate();
                break;

            }
        }
    };
    
    /**
     * 根据传进来的id，查找该id下的所有单词
     */
    private Cursor getWordsCursor(int unitId){
    	// Lists every word of the single unit with no text or star filter.
    	return db.queryWordByUnit(new int[]{unitId});
    }

    /**
     * 获得单词的Cursor
     * 
     * @param key : 单词的关键字
     * @param star : 限定单词的颗数
     */
    private Cursor getWordsCursor(String key, int star) {
        // A null key yields a null cursor, which empties the list when handed to changeCursor.
        if (key == null)
            return null;
        // 此处限定最多显示3000条单词
        return db.queryWord(key, star, 3000, "word");
    }
    
    /**
     * 获得单词的Cursor，范围限定为特定的单元
     * @param unit : 传进来的单元的ID
     */
    private Cursor getWordsCursor(String key, int star, int[] unit){
    	if (key == null)
            return null;
    	// Same 3000-row cap and "word" argument as the unrestricted query, narrowed to the given
    	// unit ids.
    	return db.queryWord(key, star, 3000, "word", unit);
    }

    /**
     * 显示指定单词的详细信息
     * 
     * @param key : 单词的关键字
     */
    private void showWordDetail(String key) {
        Intent intent = new Intent();
        intent.setClass(this, SingleWordShow.class);
        intent.putExtra("word", key);
        startActivity(intent);
    }

    /**
     * 构造语音识别Intent
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
    }

    /**
     * 语音识别Activity的回调函数
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断是否是语音识别的返回结果
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
                && resultCode == RESULT_OK) {
            // Only the first entry of EXTRA_RESULTS is used.
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // 更新搜索栏的内容，并根据搜索条件激发搜索
            ((TextView) findViewById(R.id.searching_search_field))
                    .setText(matches.get(0));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // 根据按下的项目分别处理
        switch (item.getItemId()) {
        // 如果选择主菜单，则跳转到主菜单界面
        case android.R.id.home:
            // Home returns to MainMenuActivity with CLEAR_TOP; every other item goes to the
            // superclass.
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    public void onEnd(SpeechError arg0) {
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
        EditText searchText = (EditText) findViewById(R.id.searching_search_field);
        // 显示听写结果
		StringBuilder ret = new StringBuilder();
		// Result pieces are joined in order; the full-width stop "。" is stripped so it does not
		// become part of the search key, and appending to the field fires the text watcher's
		// search.
		for (RecognizerResult recognizerResult : results) {
			ret.append(recognizerResult.text);
		}
		searchText.append(ret.toString().replace("。", ""));  
    }
}
