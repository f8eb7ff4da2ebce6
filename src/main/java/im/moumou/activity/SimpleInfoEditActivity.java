/*
 * Edits one text value: the editor is prefilled from the "content" extra with the cursor at its
 * end, the screen shows the "title" and optional "tips" extras, and getContent hands the current
 * text to BaseProfileUpdateActivity.
 */
package im.moumou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.Utils;

public class SimpleInfoEditActivity extends BaseProfileUpdateActivity {

    private EditText mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_info_edit);
        mEditor = (EditText) findViewById(R.id.editor);
        Utils.setViewHeight(mEditor, 400);
        Utils.setViewMargin(mEditor, 20);
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        // With no "content" extra the editor starts empty.
        if (content != null) {
            mEditor.setText(content);
            // Puts the cursor after the last character, so typing continues the existing text.
            mEditor.setSelection(content.length());
        }
        setTitle(intent.getStringExtra("title"));
        Utils.setViewPadding(mEditor, 5);
        String tips = intent.getStringExtra("tips");
        TextView tipsView = (TextView) findViewById(R.id.tips);
        Utils.setViewTextSize(getApplicationContext(), tipsView, 28);
        Utils.setViewMarginTop(tipsView, 10);
        // With no "tips" extra the tips view keeps its layout text.
        if (tips != null) {
            tipsView.setText(tips);
        }

        mEditor.requestFocus();
        // Show the soft keyboard once the editor is laid out
        mEditor.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus was requested before this runs, so the keyboard attaches to this editor.
                imm.showSoftInput(mEditor, 0);
            }
        }, 400);
    }

    @Override
    protected String getContent() {
        // Reads the editor at call time, so the result is whatever the user has typed so far.
        return mEditor.getText().toString();
    }

}
