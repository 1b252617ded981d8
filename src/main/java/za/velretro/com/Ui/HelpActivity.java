/*
 * Fills a full-screen list with the help entries that ConfigManager parses, each row inflated from
 * help_item by QuestionAnswerAdapter.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.config.ConfigManager;

/**
 * The profile's help: its questions and their answers, one row each.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView questionList = new ListView(this);
		setContentView(questionList);
		// When no help content is parsed, an empty list is passed, giving an empty screen rather
		// than a null adapter source.
		List questions = ConfigManager.getInstance(getApplicationContext()).getParsedHelpContent(getApplicationContext());
		questionList.setAdapter(new QuestionAnswerAdapter(this, R.layout.help_item,
				questions != null ? questions : new ArrayList()));
	}
}
