package br.com.zenlato.smartTruco.core.bluetooth.game.dialogs;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

/**
 * List screen that highlights the tapped row and closes when the select button is pressed.
 */
public class BluetoothListDialog extends ListActivity {

	private Button m_select_Button;
	private ArrayAdapter<String> m_stringAdapter;
	static final private String[] items = new String[] { "lorem", "ipsum",
			"dolor", "sit", "amet", "consectetuer", "adipiscing", "elit",
			"morbi", "vel", "ligula", "vitae", "arcu", "aliquet", "mollis",
			"etiam", "vel", "erat", "placerat", "ante", "porttitor", "sodales",
			"pellentesque", "augue", "purus" };
	/**
	 * -1 means no row has been highlighted yet.
	 */
	private int lastClickedItem = -1;
	private int defaultBackgroundColor = Color.argb(0, 0, 0, 0);
	/**
	 * Alpha 1 of 255 makes the highlight nearly transparent.
	 */
	private int selectedColor = Color.argb(1, 255, 0, 0);

	/**
	 * Get the references of GUI widgets from the layout
	 */
	private void getReferences(){
		m_select_Button = (Button) findViewById(R.id.BLCD_Select_Button);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bluetooth_list);
		m_stringAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);
		setListAdapter(m_stringAdapter);
		getReferences();
		setEvents();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// getChildAt takes a visible-child index, not an adapter position, so the position is
		// offset by the first visible position; a row scrolled out of view has no child.
		if (lastClickedItem != -1) {
			View lastView = l.getChildAt(lastClickedItem - l.getFirstVisiblePosition());
			if (lastView != null) {
				((TextView) lastView)
						.setBackgroundColor(defaultBackgroundColor);
				((TextView) lastView).invalidate();
			}
		}

		lastClickedItem = position;
		((TextView) l.getChildAt(lastClickedItem - l.getFirstVisiblePosition()))
				.setBackgroundColor(selectedColor);
		((TextView) l.getChildAt(lastClickedItem - l.getFirstVisiblePosition())).invalidate();

		v.setBackgroundColor(selectedColor);

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Set the events for the GUI widgets
	 */
	private void setEvents() {
		m_select_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
