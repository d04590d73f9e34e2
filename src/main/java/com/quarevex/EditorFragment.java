/*
 * Editing screen that loads the split images left in the temporary folder, lets the user apply a
 * filter or overlay to one selected image and style a caption, then renders the result and hands
 * it to the save screen. onViewCreated decodes each temp file into two parallel lists, deletes the
 * files and gives the scroll view an adapter. Image clicks set listCounter, which both the
 * background effect task and the adapter use as the selected slot. Effects always start from the
 * untouched bitmap in mainBitmapArrayList and are written into dummyBitmapArrayList, so a new
 * effect replaces the previous one instead of stacking. The done button captures the scroll view
 * into the temporary folder, which SaveFragment then reads.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elririo.TextDialog;
import com.garranor.effects.ApplyBitmapEffects;
import com.garranor.effects.BukehMerge;
import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.norbezo.HorizontalGallery;
import com.norbezo.ImageViewGalleryAdapter;
import com.norbezo.OnCustomListener;
import com.norbezo.TextViewGalleryAdapter;
import com.image.scrollview.ImageScrollAdapter;
import com.image.scrollview.ImageScrollView;
import com.image.scrollview.OnImageClickListener;
import com.utils.BitmapUtils;
import com.utils.Debug;
import com.utils.DrawableList;
import com.utils.GetUriPath;
import com.utils.LayoutUtils;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EditorFragment extends Fragment implements View.OnClickListener,
		OnImageClickListener {
	StartActivity activity;
	HorizontalGallery textFontGallery, textFontColorGallery, effectGallery;
	View textStyleButtonLayout, textStyleLayout, effectGalleryLayout;
	String fontPath = "fonts/";
	ImageButton textStyleBtn, effectBtn, doneEditorBtn, fontStyleBtn,
			fontColorBtn, fontSizeBtn;
	SeekBar fontSizeSeekBar;
	TextDialog textDialog;
	String fontFamily[], TAG = "EditorFragment";
	ImageScrollView imageScrollView;
	/**
	 * Untouched decoded images; the effect task always takes its input from here by index.
	 */
	ArrayList<Bitmap> mainBitmapArrayList = new ArrayList<Bitmap>();
	/**
	 * Images as currently shown, with any applied effect. It starts out holding the same bitmap
	 * objects as the main list, and its entries are replaced rather than edited.
	 */
	ArrayList<Bitmap> dummyBitmapArrayList = new ArrayList<Bitmap>();
	/**
	 * count holds the effect gallery position picked last; listCounter is the index of the
	 * selected image, and stays 0 until an image is clicked.
	 */
	int count = 0, listCounter = 0;
	public int[] effectList, fontColorList, overlayList;
	ArrayList<File> fileList;
	/**
	 * Read from the fragment arguments, defaulting to 0 when absent, and forwarded to every
	 * adapter built here.
	 */
	int imgWidth, imgHeight;

	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (StartActivity) getActivity();
		editorFragment = this;

		Bundle bundle = getArguments();
		imgWidth = bundle.getInt("imgWidth", 0);
		imgHeight = bundle.getInt("imgHeight", 0);

		Debug.showLogWithCustomTag(TAG, "imagewidth", imgWidth);
		Debug.showLogWithCustomTag(TAG, "imageheight", imgHeight);

		String path = SaveImage.getDirectoryPath(activity,
				StaticUtils.tempFolder);
		File file = new File(path);
		fileList = GetUriPath.ListDir(file);

		mainBitmapArrayList.clear();
		dummyBitmapArrayList.clear();
		for (File f : fileList) {
			// Decoding is sampled against a 400x400 bound, and the result is then divided by 1.3;
			// for example, a decoded 400x300 bitmap becomes 307x230.
			int w = 400;
			int h = 400;
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(
					f.getAbsolutePath(), w, h);
			bitmap = BitmapUtils.resizeBitmap(bitmap,
					((int) (bitmap.getWidth() / 1.3f)),
					((int) (bitmap.getHeight() / 1.3f)));

			mainBitmapArrayList.add(bitmap);
			dummyBitmapArrayList.add(bitmap);
		}

		// Files are deleted only after all of them are decoded. The folder must be empty because
		// SaveFragment shows the first file it lists there once the done button has saved into it.
		for (File f : fileList) {
			if (f.exists())
				f.delete();
		}

		imageScrollView = (ImageScrollView) activity
				.findViewById(R.id.image_layout);
		// A selected position of -1 means no image is highlighted at start; the done button
		// restores this value.
		imageScrollAdapter = new ImageScrollAdapter(activity,
				mainBitmapArrayList, -1, imgWidth, imgHeight);
		imageScrollView.setAdapter(imageScrollAdapter);
		imageScrollView.setImageClickListner(this);

		// initialiseIds must run before setCode, because setCode attaches listeners to the
		// galleries and the seek bar that initialiseIds looks up.
		initialiseIds();
		buttonListener();
		setCode();

	}

	ImageScrollAdapter imageScrollAdapter;
	EditorFragment editorFragment;

	private void initialiseIds() {
		LayoutUtils.setContext(activity);
		effectBtn = (ImageButton) activity.findViewById(R.id.effects_btn);
		textStyleBtn = (ImageButton) activity.findViewById(R.id.text_style_btn);
		doneEditorBtn = (ImageButton) activity
				.findViewById(R.id.done_editor_btn);
		fontStyleBtn = (ImageButton) activity.findViewById(R.id.font_style_btn);
		fontColorBtn = (ImageButton) activity.findViewById(R.id.font_color_btn);
		fontSizeBtn = (ImageButton) activity.findViewById(R.id.font_size_btn);
		textFontGallery = (HorizontalGallery) activity
				.findViewById(R.id.font_style_gallery);
		textFontColorGallery = (HorizontalGallery) activity
				.findViewById(R.id.font_color_gallery);
		effectGallery = (HorizontalGallery) activity
				.findViewById(R.id.effect_gallery);
		textStyleLayout = activity.findViewById(R.id.text_style_layout);
		effectGalleryLayout = activity
				.findViewById(R.id.effect_gallery_layout);
		textStyleButtonLayout = activity.findViewById(R.id.text_btn_layout);
		fontSizeSeekBar = (SeekBar) activity.findViewById(R.id.font_size_seekbar);
		textDialog = new TextDialog(this);
		try {
			// fontFamily stays null if listing the asset folder fails; each name is later joined
			// to fontPath to load a typeface.
			fontFamily = activity.getAssets().list("fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}

		textFontGallery.setAdapter(new TextViewGalleryAdapter(activity,
				fontFamily, "Text", fontPath));
		fontColorList = DrawableList.getImgListFromDrawble(activity, 20,
				"png", false);
		textFontColorGallery.setAdapter(new ImageViewGalleryAdapter(activity,
				fontColorList));

		textFontGallery.setVisibility(View.GONE);
		textFontColorGallery.setVisibility(View.GONE);
		fontSizeSeekBar.setVisibility(View.GONE);
		textStyleLayout.setVisibility(View.GONE);

		effectList = DrawableList
				.getImgListFromDrawble(activity, 22, "s", true);
		effectGallery.setAdapter(new ImageViewGalleryAdapter(activity,
				effectList));

		overlayList = DrawableList
				.getImgListFromDrawble(activity, 10, "ef", false);
		// The effects panel starts as the active tab.
		effectBtn.setBackgroundResource(R.drawable.effect_active);
	}

	private void buttonListener() {
		effectBtn.setOnClickListener(this);
		textStyleBtn.setOnClickListener(this);
		doneEditorBtn.setOnClickListener(this);
		fontStyleBtn.setOnClickListener(this);
		fontColorBtn.setOnClickListener(this);
		fontSizeBtn.setOnClickListener(this);
	}

	public void setCode() {
		textFontGallery.setCustomClickListner(new OnCustomListener() {

			@Override
			public void onItemClick(View v, int position) {
				Debug.showLogWithCustomTag(TAG, "font click", position);
				// The gallery position indexes fontFamily; for example, a name "a.ttf" at position
				// 0 loads the asset "fonts/a.ttf".
				Typeface tf = Typeface.createFromAsset(
						activity.getAssets(),
						new StringBuilder().append(fontPath)
								.append(fontFamily[position]).toString());
				imageScrollView.setTextViewTypeFace(tf);

			}
		});

		textFontColorGallery.setCustomClickListner(new OnCustomListener() {

			@Override
			public void onItemClick(View v, int position) {
				// The position indexes colorList directly, so the images in fontColorList must be
				// in the same order as colorList's 20 entries.
				int color = Color.parseColor(colorList[position]);
				imageScrollView.setTextViewTextColor(color);

			}
		});

		effectGallery.setCustomClickListner(new OnCustomListener() {

			@Override
			public void onItemClick(View v, int position) {
				// The position is stored in the shared field that the task reads when it runs,
				// rather than being passed to it.
				count = position;
				BackGroundTask backGroundTask = new BackGroundTask();
				backGroundTask.execute();
			}
		});

		// Progress 15 is set before the max is lowered to 30. onProgressChanged ignores values of
		// 5 and under, so the text size applied is never below 6.
		fontSizeSeekBar.setProgress(15);
		fontSizeSeekBar.setMax(30);

		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			
				if(progress>5){
					imageScrollView.setTextViewTextSize(progress);
				}
				
			}
		});
	}

	/**
	 * Rebuilds the adapter around the given list, with listCounter as its selected position, so
	 * the image just edited stays highlighted.
	 */
	public void setAfterEffectAdapter(ArrayList<Bitmap> dummyList) {
		imageScrollAdapter = null;
		imageScrollAdapter = new ImageScrollAdapter(activity, dummyList,
				listCounter, imgWidth, imgHeight);
		imageScrollView.setAdapter(imageScrollAdapter);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.editor_fragment_layout, container,
				false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each of the three text sub-buttons hides the button row and shows exactly one of the
		// font gallery, the color gallery or the size bar.
		case R.id.font_style_btn:
			textStyleButtonLayout.setVisibility(View.GONE);
			textFontGallery.setVisibility(View.VISIBLE);
			textFontColorGallery.setVisibility(View.GONE);
			fontSizeSeekBar.setVisibility(View.GONE);
			break;

		case R.id.font_color_btn:
			textStyleButtonLayout.setVisibility(View.GONE);
			textFontGallery.setVisibility(View.GONE);
			textFontColorGallery.setVisibility(View.VISIBLE);
			fontSizeSeekBar.setVisibility(View.GONE);
			break;
			
		case R.id.font_size_btn:
			textStyleButtonLayout.setVisibility(View.GONE);
			textFontGallery.setVisibility(View.GONE);
			textFontColorGallery.setVisibility(View.GONE);
			fontSizeSeekBar.setVisibility(View.VISIBLE);
			break;

		case R.id.effects_btn:
			effectGalleryLayout.setVisibility(View.VISIBLE);
			textStyleLayout.setVisibility(View.GONE);
			effectBtn.setBackgroundResource(R.drawable.effect_active);
			textStyleBtn.setBackgroundResource(R.drawable.text_normal);
			break;

		case R.id.text_style_btn:
			// While the caption still holds this placeholder, the text entry dialog opens instead
			// of the style panel.
			if (imageScrollView.getTextViewText().equals(
					"Enter your text here")) {
				textDialog.show();
			} else {
				textStyleLayout.setVisibility(View.VISIBLE);
				textStyleButtonLayout.setVisibility(View.VISIBLE);
				textFontGallery.setVisibility(View.GONE);
				textFontColorGallery.setVisibility(View.GONE);
				fontSizeSeekBar.setVisibility(View.GONE);
				effectGalleryLayout.setVisibility(View.GONE);
				textStyleBtn.setBackgroundResource(R.drawable.text_active);
				effectBtn.setBackgroundResource(R.drawable.effect_normal);
			}
			break;

		case R.id.done_editor_btn:
			

			// Clearing the selection and setting the adapter again removes the highlight before
			// the view is captured. A placeholder caption is also blanked so that it is not drawn
			// into the image.
			imageScrollAdapter.setSelectedPosition(-1);
			imageScrollView.setAdapter(imageScrollAdapter);
			if (imageScrollView.getTextViewText().equals(
					"Enter your text here")) {
				imageScrollView.setTextViewText("");
			}
			
			
			// The 300 ms delay lets the scroll view redraw without the highlight and placeholder
			// before getImage captures it.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Bitmap saveTempImage = imageScrollView.getImage();
					try {
						// Saved into the temp folder, which SaveFragment reads and empties when it
						// opens.
						SaveImage.saveInGalleryImage(activity, saveTempImage,
								"hello", StaticUtils.tempFolder, "cjpg",
								Bitmap.CompressFormat.JPEG, 100, true);
					} catch (IOException e) {
						e.printStackTrace();
						// Nothing was written, so the save screen would have no image to show.
						Toast.makeText(activity, "Image not saved", Toast.LENGTH_SHORT).show();
						return;
					}

					SaveFragment saveFragment = new SaveFragment();
					FragmentTransaction transaction = activity
							.getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.enter,
							R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
					activity.changeScreen(saveFragment, transaction,
							"shareFragment");
				}
			}, 300);
		

			break;

		default:
			break;
		}
	}

	/**
	 * Runs one effect off the UI thread behind a progress dialog, then swaps the result into the
	 * shown list.
	 */
	private class BackGroundTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			Debug.showLogWithCustomTag(TAG, "called--->", count);

			Bitmap bitmap = mainBitmapArrayList.get(listCounter);

			// Positions below 12 are passed to the built-in effects; 12 and above select an
			// overlay. For example, position 14 merges overlayList[2] onto the image.
			if (count < 12) {
				bitmap = ApplyBitmapEffects.applyEffect(activity, count, bitmap);
			} else {

				Bitmap effectBitmap = BitmapUtils
						.decodeSampledBitmapFromResource(activity,
								overlayList[count - 12], 300, 300);
				bitmap = BukehMerge.overlay(bitmap, effectBitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity, "Applying",
					"please wait..", true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			progressDialog.dismiss();
			// Only dummyBitmapArrayList is changed, leaving mainBitmapArrayList as the clean
			// source for the next effect on this slot.
			dummyBitmapArrayList.set(listCounter, result);
			editorFragment.setAfterEffectAdapter(dummyBitmapArrayList);
			super.onPostExecute(result);
		}

		ProgressDialog progressDialog;
	}

	/**
	 * Sets the caption shown on the scroll view; onClick compares this text with the placeholder
	 * to decide between the dialog and the style panel.
	 */
	public void setText(String text) {
		imageScrollView.setTextViewText(text);
	}

	@Override
	public void onImageClick(View view, int position) {
		// The clicked index becomes the slot that later effects read from and write to.
		listCounter = position;
		imageScrollAdapter.setSelectedPosition(position);
		imageScrollView.setAdapter(imageScrollAdapter);
	}

	@Override
	public void onTextViewClick(View view) {
		textDialog.show();
	}

	/**
	 * Parsed with Color.parseColor when a color is clicked; the index matches the gallery
	 * position.
	 */
	String[] colorList = { "#ffffff", "#ff0000", "#00ffff", "#fff200",
			"#00a651", "#2e3192", "#ec008c", "#959595", "#636363", "#000000",
			"#00aeef", "#fbaf5d", "#ed145b", "#790000", "#0d004c", "#362f2d",
			"#acd373", "#f49ac1", "#4b0049", "#00746b" };
}
