/*
 * List adapter that shows QuestionAnswer items, filling a question text view and an answer text
 * view from the given layout for each row.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.velretro.com.R;
import za.velretro.com.config.QuestionAnswer;

public final class QuestionAnswerAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private int layoutResId;
    private Context context;

    public QuestionAnswerAdapter(Context context, int textViewResourceId, List objects) {
    	
    	super(context, textViewResourceId, objects);
    	
    	layoutResId = textViewResourceId;
	
		this.inflater = LayoutInflater.from(context);
		this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Each call inflates a new row from the constructor's layout, which must contain views
    	// with the question and answer ids, or findViewById returns null.
    	convertView = inflater.inflate(layoutResId, null);
    	// Items must be QuestionAnswer instances, since the raw List element is cast here by
    	// position.
    	QuestionAnswer questionAnswerItem = ((QuestionAnswer) getItem(position));
    	((TextView) convertView.findViewById(R.id.question)).setText(questionAnswerItem.getQuestion());
    	((TextView) convertView.findViewById(R.id.answer)).setText(questionAnswerItem.getAnswer());
    	return convertView;
    }
}
