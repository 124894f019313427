/*
 * Feeds an expandable list with question rows that each open onto a single answer row. The two
 * lists are paired by index, so answers.get(i) must exist for every question i. Both lists are
 * held by reference and read on every call.
 */
package br.com.zenlato.smartTruco.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The FAQ list: each question is a group whose one child is its answer. The lists are read on
 * every call, so a filtered list shows after notifyDataSetChanged.
 */
public class FaqAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private final Context context;
    private final List<String> questions;
    private final List<String> answers;

    public FaqAdapter(Context context, List<String> questions, List<String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the answer, so the list only ever asks for child 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The answer is found from the group index alone; childPosition is ignored because it can
        // only be 0.
        return answers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which shift when the lists are filtered. hasStableIds returns false
        // so the list does not rely on them across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast relies on the platform layout's root being a
        // TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(questions.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(answers.get(groupPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are plain text and take no taps.
        return false;
    }
}
