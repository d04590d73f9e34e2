/*
 * Shows a dialog with no title and a caption field sized in proportion to the screen, and opens
 * the keyboard as it appears. OK hands non-empty text to the editor fragment's setText, hides the
 * keyboard and closes. Cancel hides the keyboard and closes without passing anything on. An empty
 * field keeps the dialog open and shows a toast. The activity is taken from the fragment at
 * construction, so the fragment must already be attached at that point.
 */
package com.elririo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvalio.split.camera.R;
import com.quarevex.EditorFragment;
import com.utils.DeviceKeyBoard;
import com.utils.LayoutUtils;

public class TextDialog extends Dialog implements android.view.View.OnClickListener {

	View simpleLayout;
	EditText captionEditText;
	EditorFragment editorFragment;
	View overWriteLayout;
	Activity activity;

	public TextDialog(EditorFragment editorFragment) {
		super(editorFragment.getActivity());
		this.editorFragment = editorFragment;
		activity=editorFragment.getActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the layout's own views are visible, without
		// the default dialog background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.text_dialog_box);

		findViewById(R.id.ok_text_button).setOnClickListener(this);
		findViewById(R.id.cancel_text_dialog_button).setOnClickListener(this);

		simpleLayout = findViewById(R.id.simple_save_layout);

		captionEditText = (EditText) findViewById(R.id.saveEditText);

		// The cast requires the field's parent in the layout to be a RelativeLayout. Its size is
		// then scaled through LayoutUtils from a base of 270 by 40.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captionEditText
				.getLayoutParams();

		params.width = (int) LayoutUtils.getPropWidth(270);
		params.height = (int) LayoutUtils.getPropHeight(40);

		captionEditText.setLayoutParams(params);
		captionEditText.setText("");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_text_button:
			// Only an exactly empty string is refused, so text made only of spaces still passes
			// through to the editor.
			if (captionEditText.getText().toString().equals("")) {
				Toast.makeText(activity, "Enter text first then click ok",
						Toast.LENGTH_SHORT).show();
			} else {
				editorFragment.setText(captionEditText.getText().toString());
				DeviceKeyBoard.hideViewKeyBoard(activity, captionEditText);
				this.dismiss();
			}

			break;
		case R.id.cancel_text_dialog_button:
			DeviceKeyBoard.hideViewKeyBoard(activity, captionEditText);
			dismiss();
			break;
		}
	}

	@Override
	public void show() {
		DeviceKeyBoard.openKeyboard(activity);
		super.show();
	}

	/**
	 * Valid only after onCreate has run, because captionEditText is set there.
	 */
	public String getEditText() {
		return captionEditText.getText().toString();
	}
}
