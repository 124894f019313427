/*
 * Shows a single empty View as its entire content, on top of PlainActivity.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.os.Bundle;
import android.view.View;

public final class TestActivity extends PlainActivity {

	/*
	** On* methods
	*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = new View(this);
		setContentView(contentView);
	}

}
