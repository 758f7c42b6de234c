/*
 * Edits one note keyed by the rowId extra: onCreate opens a DBAdapter, shows the passed title and
 * any stored note, and the submit button writes the text back and closes the screen.
 * isInitContent, set only when a stored note was found, chooses between update and insert, and
 * empty text deletes the note instead. The database opened in onCreate is closed in onDestroy.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;

public class NoteActivity extends Activity {

    DBAdapter db;

    int rowId;

    boolean isInitContent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.word_note);

        db = new DBAdapter(this);
        db.open();

        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.note_title)).setText(title);
        // A missing rowId extra gives -1, which is then passed unchanged to every note query.
        rowId = getIntent().getIntExtra("rowId", -1);

        queryNote();

        ((Button) findViewById(R.id.note_submit)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        updateNote(
                                ((TextView) findViewById(R.id.note_content))
                                        .getText().toString());
                        NoteActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    private void queryNote() {
        String note = db.queryNote(rowId);
        if (note != null) {
            isInitContent = true;
            ((TextView) findViewById(R.id.note_content)).setText(note);
        }
    }

    private void updateNote(String note) {
        if (note == null || note.length() == 0) {
            db.deleteNote(rowId);
            return;
        }
        // Empty or null text has already returned after deleting; otherwise an existing note is
        // updated and a missing one is inserted for rowId.
        if (isInitContent)
            db.updateNote(rowId, note);
        else
            db.insertNote(rowId, note);
    }
}
