/*
 * Lets the user erase parts of one photo laid over another, decorate the result with stickers and
 * text bubbles, and save it as a JPEG. onCreate reads two image paths from the launching intent.
 * The first becomes the erasable layer drawn by PFA_T_CutView, and the second is the background
 * shown in the ImageView inside the sticker frame. Stickers and bubbles are added to that frame
 * and kept in mViews; mCurrentView and mCurrentEditTextView hold the sticker and the bubble now in
 * edit mode. The done button captures the frame, writes it to the app folder and passes the saved
 * path to PFA_T_SaveImage.
 */
package com.brararel.flycamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brararel.Textview.PFA_BubbleTextView;
import com.brararel.colorpicker.PFA_ColorPickerDialog;
import com.brararel.colorpicker.PFA_ColorPickerDialog.OnColorSelectedListener;
import com.brararel.sticker.PFA_Sticker_time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PFA_T_EraseActivity extends Activity {

	public static Bitmap b2;

	boolean isImageEffectable = false;
	Uri mImageUri;
	private File mGalleryFolder;
	private static String FOLDER_NAME = "";
	/**
	 * Image paths from the "PicList" intent extra; onCreate reads entries 0 and 1, so the list
	 * must hold at least two.
	 */
	ArrayList<String> picpath = new ArrayList<String>();

	ImageView image, AddText, Sticker_liner;
	GridView gv;
	ImageButton undo, redo, brush, done, back;
	LinearLayout llDraw, lay_seek;
	SeekBar strock;
	/**
	 * Bit1 and Bit2 are the bitmaps as decoded; bmp and bmp2 are their resized forms, used for the
	 * erase layer and the background.
	 */
	Bitmap bmp, bmp2, Bit1, Bit2;
	PFA_T_CutView drawView;
	/**
	 * Brush width last set by the seek bar, which is the bar's progress plus 10 once the bar has
	 * moved.
	 */
	int progressStroke = 0;
	/**
	 * Records whether the sticker grid panel is showing, so the sticker button can toggle it.
	 */
	Boolean stcker_flag = false;

	Dialog dialog;

	FrameLayout frame_sticker_container;

	RelativeLayout main_relative;

	/**
	 * Stickers and bubbles in the order they were added; onTop moves an item to the end of this
	 * list.
	 */
	private ArrayList<View> mViews;
	private PFA_Sticker_time mCurrentView;

	private PFA_BubbleTextView mCurrentEditTextView;
	/**
	 * Index into the font list picked in a text dialog; both dialogs share it, and it keeps its
	 * value between openings.
	 */
	int fontTypePosition;
	String[] fonts, fonts1;
	int colorCode;
	/**
	 * Colour picked in the edit dialog, copied into colorCode only when OK is pressed.
	 */
	int tempColorCode;
	PFA_ColorPickerDialog colorPickerDialog;

	RelativeLayout sticker_layout;
	/**
	 * Sticker bitmaps in asset-list order, so a grid position maps straight to an entry here.
	 */
	public ArrayList<Bitmap> listPath = new ArrayList<Bitmap>();
	PFA_Sticker_ImageAdapter_fast adp;

	PFA_Sticker_time stickerView;
	String[] stickerData;

	String applicationName, send1;

	int screenWidth, screenHeight;

	Uri selectedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfa_erase_xml);
		// Keeps the display on while the user edits.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		applicationName = getResources().getString(R.string.app_name);
		FOLDER_NAME = applicationName;
		mGalleryFolder = createFolders();

		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		picpath = getIntent().getStringArrayListExtra("PicList");
		Log.e("main", "1" + picpath.get(0).trim());
		Log.e("main", "2" + picpath.get(1).trim());
		// BitmapFactory.decodeFile returns null for a file it cannot decode, and the getWidth
		// calls below need both bitmaps to be non-null.
		Bit1 = BitmapFactory.decodeFile(picpath.get(0).trim());
		Bit2 = BitmapFactory.decodeFile(picpath.get(1).trim());
		bmp = Bit1;
		bmp2 = Bit2;

		frame_sticker_container = (FrameLayout) findViewById(R.id.fleditor);

		strock = (SeekBar) findViewById(R.id.seek_strok);
		lay_seek = (LinearLayout) findViewById(R.id.ll_seekbar);
		brush = (ImageButton) findViewById(R.id.brush);
		back = (ImageButton) findViewById(R.id.back);
		redo = (ImageButton) findViewById(R.id.redo);
		undo = (ImageButton) findViewById(R.id.undo);
		llDraw = (LinearLayout) findViewById(R.id.llDraw);
		done = (ImageButton) findViewById(R.id.ok);
		image = (ImageView) findViewById(R.id.image);

		Sticker_liner = (ImageView) this.findViewById(R.id.btn_sticker);
		AddText = (ImageView) this.findViewById(R.id.btn_addtext);

		main_relative = (RelativeLayout) this.findViewById(R.id.main_rel1);

		sticker_layout = (RelativeLayout) this.findViewById(R.id.sticker_layout);
		gv = (GridView) this.findViewById(R.id.grid_view1);

		mViews = new ArrayList<View>();

		// Each bitmap is passed its own width and height as the bounds, so the aspect-preserving
		// resize gives back the same size; for example, 800 x 600 stays 800 x 600.
		bmp = bitmapResize(bmp, bmp.getWidth(), bmp.getHeight());
		bmp2 = bitmapResize(bmp2, bmp2.getWidth(), bmp2.getHeight());

		// The erase view gets its own scaled bitmap of bmp at the same size, together with that
		// size.
		drawView = new PFA_T_CutView(this, Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false),
				bmp.getWidth(), bmp.getHeight());

		Log.e("Bit1", Bit1.getWidth() + "/" + Bit1.getHeight());
		Log.e("Bit2", Bit2.getWidth() + "/" + Bit2.getHeight());

		// The sticker frame and the background ImageView are both sized to bmp2, so stickers,
		// bubbles and the saved capture share the background's dimensions.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bmp2.getWidth(), bmp2.getHeight());
		frame_sticker_container.setLayoutParams(lp);

		FrameLayout.LayoutParams lm = new FrameLayout.LayoutParams(bmp2.getWidth(), bmp2.getHeight());
		image.setLayoutParams(lm);

		image.setImageBitmap(bmp2);

		llDraw.addView(drawView);

		redo.setOnClickListener(new RedoClickListener());
		undo.setOnClickListener(new UndoClickListener());
		done.setOnClickListener(new DoneClickListener());
		brush.setOnClickListener(new BrushClickListener());
		back.setOnClickListener(new BackClickListener());
		strock.setOnSeekBarChangeListener(new StrokeSeekBarListener());

		// Tapping the background takes the current sticker and bubble out of edit mode, which
		// hides their handles.
		main_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}

				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
			}
		});

		Sticker_liner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "sticker", Toast.LENGTH_SHORT).show();
				// Each tap flips the panel, and the asset list is reloaded on every tap, whether
				// the panel opens or closes.
				if (stcker_flag) {
					sticker_layout.setVisibility(View.INVISIBLE);
					stcker_flag = false;
				} else {
					sticker_layout.setVisibility(View.VISIBLE);
					stcker_flag = true;
				}

				// Load the sticker bitmaps from the assets; if the list itself fails, the grid is left untouched
				try {
					listPath.clear();

					AssetManager assetManager = getResources().getAssets();
					stickerData = getApplicationContext().getAssets().list("Sticker");
					// If any asset fails to open or decode, the loop stops, and the stickers
					// loaded before it stay in listPath.
					try {
						if (stickerData != null) {
							for (String strImageName : stickerData) {
								InputStream istr = assetManager.open("Sticker/" + strImageName);
								Bitmap bitmap = BitmapFactory.decodeStream(istr);
								istr.close();
								listPath.add(bitmap);
							}
						}
					} catch (Exception e) {
					}
					try {
						if (listPath != null) {
							adp = new PFA_Sticker_ImageAdapter_fast(PFA_T_EraseActivity.this, listPath);
							gv.setAdapter(adp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}

				// The clicked position indexes listPath; picking a sticker adds it to the frame
				// and closes the panel.
				gv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						addsticker(listPath.get(arg2));
						sticker_layout.setVisibility(View.INVISIBLE);
						stcker_flag = false;
					}
				});
			}
		});

		AddText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sticker_layout.setVisibility(View.INVISIBLE);

				// Each new bubble starts in black until a colour is picked in this dialog.
				colorCode = Color.BLACK;
				dialog = new Dialog(PFA_T_EraseActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.pfa_tags_layout);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				ImageView btn_ok = (ImageView) dialog.findViewById(R.id.img_ok);
				ImageView btn_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);

				final EditText edt_tag = (EditText) dialog.findViewById(R.id.edt_tag);

				ImageView btn_change_text_color = (ImageView) dialog.findViewById(R.id.btn_change_text_color);

				final GridView grid_change_font_style = (GridView) dialog.findViewById(R.id.grid_change_font_style);
				AssetManager assetManager = getAssets();

				// If listing fails, fonts keeps its earlier value, which is null on the first
				// attempt.
				try {
					fonts = assetManager.list("font");
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				PFA_FontStyleAdapter fontStyleAdapter = new PFA_FontStyleAdapter(fonts, PFA_T_EraseActivity.this);
				grid_change_font_style.setAdapter(fontStyleAdapter);

				final RelativeLayout rl1 = (RelativeLayout) dialog.findViewById(R.id.linear_text);
				final RelativeLayout rl2 = (RelativeLayout) dialog.findViewById(R.id.linear_fonts);

				ImageView img_show_fonts = (ImageView) dialog.findViewById(R.id.img_show_fonts);
				img_show_fonts.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						rl1.setVisibility(View.INVISIBLE);
						rl2.setVisibility(View.VISIBLE);
						grid_change_font_style.performClick();
					}
				});

				// The picked position goes into the shared fontTypePosition, and the font is
				// previewed on the text field.
				grid_change_font_style.setOnItemClickListener(new OnItemClickListener() {
					int count = 0;

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						rl1.setVisibility(View.VISIBLE);
						rl2.setVisibility(View.INVISIBLE);
						fontTypePosition = position;
						if (count >= 0) {
							Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fonts[position]);
							edt_tag.setTypeface(typeface);
						}
						count++;
					}
				});

				btn_change_text_color.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Choosing a colour sets colorCode at once, so the bubble created on OK
						// gets that colour.
						colorPickerDialog = new PFA_ColorPickerDialog(PFA_T_EraseActivity.this, Color.BLUE,
								new OnColorSelectedListener() {

									@SuppressLint("NewApi")
									@Override
									public void onColorSelected(int color) {
										colorCode = color;
										edt_tag.setTextColor(color);

										Drawable roundDrawable = getResources()
												.getDrawable(R.drawable.btn_font_color_shape);
										roundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

										colorPickerDialog.dismiss();
									}

									@Override
									public void onColorNotSelected() {

									}
								}, 5);
						colorPickerDialog.show();
					}
				});

				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only non-empty text creates a bubble; its typeface comes from
						// fonts[fontTypePosition], which is the last font picked in any text
						// dialog, or index 0 if none has been picked.
						if (edt_tag.getText().toString() != null && edt_tag.getText().toString().length() > 0) {
							dialog.dismiss();
							Typeface typeface = Typeface.createFromAsset(getAssets(),
									"font/" + fonts[fontTypePosition]);
							addBubble(edt_tag.getText().toString(), colorCode, typeface);
						} else {
							Toast.makeText(getApplicationContext(), "Tag can not be empty", Toast.LENGTH_SHORT).show();
						}
					}
				});

				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

	}

	/**
	 * Wraps the bitmap in a sticker view and wires its delete, edit and bring-to-front callbacks.
	 * It then adds the view to the frame and makes it the sticker in edit mode.
	 */
	public void addsticker(Bitmap sticker_bmp) {
		stickerView = new PFA_Sticker_time(this);
		stickerView.setBitmap(sticker_bmp);
		stickerView.setOperationListener(new PFA_Sticker_time.OperationListener() {
			@Override
			public void onDeleteClick() {
				// Removes whichever sticker is mCurrentView, the one in edit mode, from both the
				// list and the frame.
				mViews.remove(mCurrentView);
				frame_sticker_container.removeView(mCurrentView);
			}

			@Override
			public void onEdit(PFA_Sticker_time stickerView) {
				// Only the touched sticker stays in edit mode; the current bubble and the previous
				// sticker are switched off.
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				mCurrentView = stickerView;
				mCurrentView.setInEdit(true);
			}

			@Override
			public void onTop(PFA_Sticker_time stickerView) {
				// Example: with mViews holding [A, B, C], onTop(A) gives [B, C, A]; a sticker
				// already last returns early.
				int position = mViews.indexOf(stickerView);
				if (position == mViews.size() - 1) {
					return;
				}
				PFA_Sticker_time stickerTemp = (PFA_Sticker_time) mViews.remove(position);
				mViews.add(mViews.size(), stickerTemp);
			}
		});

		// The sticker view takes the background view's current size, centred in the frame, so it
		// can be moved anywhere over the picture.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight(),
				Gravity.CENTER);
		frame_sticker_container.addView(stickerView, lp);
		mViews.add(stickerView);
		setCurrentEdit(stickerView);
	}

	/**
	 * Hands edit mode from the previous sticker to the given one; bubbles are tracked separately
	 * through the other overload.
	 */
	private void setCurrentEdit(PFA_Sticker_time stickerView) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		stickerView.setInEdit(true);
	}

	/**
	 * Builds a text bubble for the given text, colour and font, gives it a transparent bitmap
	 * sized from the measured text, and adds it to the frame the same way as a sticker.
	 */
	private void addBubble(String s, int textColor, Typeface typeface) {
		final PFA_BubbleTextView bubbleTextView = new PFA_BubbleTextView(this, Color.WHITE, 0L);
		// A throwaway TextView supplies a default paint, which is used only to measure the text
		// bounds.
		TextView txt = new TextView(this);
		txt.setText(s);
		String text = txt.getText().toString();

		Rect bounds = new Rect();
		Paint textPaint = txt.getPaint();
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		int height = bounds.height();
		// Worked example: text bounds 40 wide and 20 high give width 110, so w is 410 and the
		// blank bitmap is 410 x 90.
		int width = (bounds.width() + 70);
		int w = 0;
		if (width < 50) {
			w = 200;
		} else if (width >= 50) {
			w = width + 300;
		} else if (width >= 100) {
			w = width + 450;
		} else if (width >= 150) {
			w = width + 550;
		} else if (width >= 200) {
			w = width + 600;
		} else if (width >= 250) {
			w = width + 750;
		} else if (width >= 300) {
			w = width + 800;
		}

		bubbleTextView.setTextTypeface(typeface);
		bubbleTextView.setTextColor(textColor);
		bubbleTextView.setText(s);

		Bitmap image1 = Bitmap.createBitmap(w, height + 70, Config.ARGB_8888);
		// The bitmap starts fully transparent, so only the bubble's own drawing of the text shows.
		image1.eraseColor(Color.TRANSPARENT);
		bubbleTextView.setImageBitmap(image1);
		bubbleTextView.setOperationListener(new PFA_BubbleTextView.OperationListener() {
			@Override
			public void onDeleteClick() {
				// Deletes this bubble itself, unlike the sticker delete, which removes
				// mCurrentView.
				mViews.remove(bubbleTextView);
				frame_sticker_container.removeView(bubbleTextView);
			}

			@Override
			public void onEdit(PFA_BubbleTextView bubbleTextView) {
				// Switches the sticker and the previous bubble out of edit mode, then puts this
				// bubble in edit mode.
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				mCurrentEditTextView.setInEdit(false);
				mCurrentEditTextView = bubbleTextView;
				mCurrentEditTextView.setInEdit(true);
			}

			@SuppressLint("NewApi")
			@Override
			public void onClick(final PFA_BubbleTextView bubbleTextView) {
				// Reopens the tag dialog, prefilled with this bubble's text, colour and font, so
				// the user can edit it.
				dialog = new Dialog(PFA_T_EraseActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.pfa_tags_layout);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				ImageView btn_ok = (ImageView) dialog.findViewById(R.id.img_ok);
				ImageView btn_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);

				final EditText edt_tag = (EditText) dialog.findViewById(R.id.edt_tag);
				edt_tag.setText(bubbleTextView.getmStr());
				edt_tag.setTextColor(bubbleTextView.getTextColor());
				edt_tag.setTypeface(bubbleTextView.getTextTypeface());
				ImageView btn_change_text_color = (ImageView) dialog.findViewById(R.id.btn_change_text_color);

				final GridView grid_change_font_style = (GridView) dialog.findViewById(R.id.grid_change_font_style);
				AssetManager assetManager = getAssets();

				try {
					fonts1 = assetManager.list("font");
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				PFA_FontStyleAdapter fontStyleAdapter = new PFA_FontStyleAdapter(fonts1, PFA_T_EraseActivity.this);
				grid_change_font_style.setAdapter(fontStyleAdapter);

				final RelativeLayout rl1 = (RelativeLayout) dialog.findViewById(R.id.linear_text);
				final RelativeLayout rl2 = (RelativeLayout) dialog.findViewById(R.id.linear_fonts);

				final ImageView img_show_fonts = (ImageView) dialog.findViewById(R.id.img_show_fonts);

				Drawable roundDrawable = getResources().getDrawable(R.drawable.btn_font_color_shape);
				roundDrawable.setColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP);

				img_show_fonts.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						rl1.setVisibility(View.INVISIBLE);
						rl2.setVisibility(View.VISIBLE);
						grid_change_font_style.performClick();
					}
				});

				grid_change_font_style.setOnItemClickListener(new OnItemClickListener() {
					int count = 0;

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						rl1.setVisibility(View.VISIBLE);
						rl2.setVisibility(View.INVISIBLE);
						fontTypePosition = position;
						if (count >= 0) {
							Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fonts1[position]);
							edt_tag.setTypeface(typeface);
						}
						count++;
					}
				});
				// The picked colour is staged in tempColorCode; colorCode changes only when OK is
				// pressed.
				tempColorCode = colorCode;
				btn_change_text_color.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						colorPickerDialog = new PFA_ColorPickerDialog(PFA_T_EraseActivity.this, Color.BLUE,
								new OnColorSelectedListener() {
									@SuppressLint("NewApi")
									@Override
									public void onColorSelected(int color) {
										tempColorCode = color;
										edt_tag.setTextColor(color);

										Drawable roundDrawable = getResources()
												.getDrawable(R.drawable.btn_font_color_shape);
										roundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
									}

									@Override
									public void onColorNotSelected() {

									}
								}, 5);
						colorPickerDialog.show();
					}
				});

				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Empty text leaves the bubble unchanged and keeps the dialog open.
						if (edt_tag.getText().toString() != null && edt_tag.getText().toString().length() > 0) {
							if (tempColorCode != colorCode) {
								colorCode = tempColorCode;
							}
							// The bubble takes the colour and font shown in the dialog, which start
							// as its own.
							bubbleTextView.setTextColor(edt_tag.getCurrentTextColor());
							bubbleTextView.setText(edt_tag.getText().toString());
							bubbleTextView.setTextTypeface(edt_tag.getTypeface());
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(), "Tag can not be empty", Toast.LENGTH_SHORT).show();
						}
					}
				});

				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}

			@Override
			public void onTop(PFA_BubbleTextView bubbleTextView) {
				// Same reordering as the sticker onTop: the bubble moves to the end of mViews
				// unless it is already last.
				int position = mViews.indexOf(bubbleTextView);
				if (position == mViews.size() - 1) {
					return;
				}
				PFA_BubbleTextView textView = (PFA_BubbleTextView) mViews.remove(position);
				mViews.add(mViews.size(), textView);
			}
		});

		// Same placement as stickers: the view covers the background's area, centred in the frame.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight(),
				Gravity.CENTER);
		frame_sticker_container.addView(bubbleTextView, lp);
		mViews.add(bubbleTextView);
		setCurrentEdit(bubbleTextView);
	}

	/**
	 * Hands edit mode from the previous bubble to the given one, leaving the sticker selection as
	 * it is.
	 */
	private void setCurrentEdit(PFA_BubbleTextView bubbleTextView) {
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setInEdit(false);
		}
		mCurrentEditTextView = bubbleTextView;
		mCurrentEditTextView.setInEdit(true);
	}

	/**
	 * Removes the sticker now in edit mode from both mViews and the frame, as the sticker delete
	 * callback does.
	 */
	public void remove_mCurrentView() {

		mViews.remove(mCurrentView);
		frame_sticker_container.removeView(mCurrentView);
	}

	/**
	 * Writes the frame capture as fly_ plus the current milliseconds plus .jpg into
	 * mGalleryFolder, at JPEG quality 70. It records the path in mImageUri and send1, then asks
	 * the media scanner to index the file. It returns true only when no exception was thrown.
	 */
	private boolean saveImage() {
		boolean isSaved = false;
		File file = null;
		// If the folder does not exist, file stays null; the getPath call below then throws, and
		// the catch makes the method return false.
		if (mGalleryFolder != null) {
			if (mGalleryFolder.exists()) {
				file = new File(mGalleryFolder, "fly_" + System.currentTimeMillis() + ".jpg");
			}
		}
		try {
			Bitmap selectedImage = getFrameBitmape();
			mImageUri = Uri.parse("file://" + file.getPath());
			send1 = file.getPath();
			isImageEffectable = false;
			// isSaved is set before the write; any exception from the stream or from compress
			// resets it in the catch.
			isSaved = true;

			FileOutputStream fos = new FileOutputStream(file);
			try {
				selectedImage.compress(CompressFormat.JPEG, 70, fos);
				fos.flush();
			} finally {
				// The stream is closed even when compress or flush throws.
				fos.close();
			}

			// Scanning the new file with the image/jpeg type makes it visible to gallery apps.
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);

		} catch (Exception e) {
			isSaved = false;
			e.printStackTrace();
		}

		return isSaved;
	}

	/**
	 * Renders the sticker frame, meaning the background plus stickers and bubbles, into a bitmap.
	 * Edit mode is switched off first so selection handles are not drawn into the capture.
	 */
	public Bitmap getFrameBitmape() {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setInEdit(false);
		}
		frame_sticker_container.postInvalidate();
		frame_sticker_container.setDrawingCacheEnabled(true);
		frame_sticker_container.buildDrawingCache();
		// The result is built from the drawing cache before the cache is destroyed on the next
		// line.
		Bitmap bm = Bitmap.createBitmap(frame_sticker_container.getDrawingCache());
		frame_sticker_container.destroyDrawingCache();
		return bm;
	}

	/**
	 * Returns a folder named after the app under external storage and creates it if needed. It
	 * falls back to the storage root when no base directory is available or mkdirs fails.
	 */
	private File createFolders() {
		File baseDir;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment.getExternalStorageDirectory();
		}

		if (baseDir == null)
			return Environment.getExternalStorageDirectory();

		File aviaryFolder = new File(baseDir, applicationName);

		if (aviaryFolder.exists())
			return aviaryFolder;
		if (aviaryFolder.mkdirs())
			return aviaryFolder;

		return Environment.getExternalStorageDirectory();
	}

	// Scales the bitmap to fit within the given bounds, keeping its aspect ratio
	public Bitmap bitmapResize(Bitmap photo, int layoutwidth, int layoutheight) {
		// Worked example: 800 x 600 into 400 x 400 takes the landscape branch, giving width 400
		// and height 400*600/800 = 300. A 600 x 800 image takes the portrait branch and gets 300 x
		// 400. Integer division rounds down.
		int imagewidth = photo.getWidth();
		int imageheight = photo.getHeight();
		int newwidth;
		int newheight;
		if (imagewidth >= imageheight) {
			newwidth = layoutwidth;
			newheight = (newwidth * imageheight) / imagewidth;
			// Example: 1000 x 900 into 500 x 400 first gives 500 x 450; the height overflows, so
			// the width becomes 400*500/450 = 444 and the height 400.
			if (newheight > layoutheight) {
				newwidth = (layoutheight * newwidth) / newheight;
				newheight = layoutheight;
			}
		} else {
			newheight = layoutheight;
			newwidth = (newheight * imagewidth) / imageheight;
			if (newwidth > layoutwidth) {
				newheight = (newheight * layoutwidth) / newwidth;
				newwidth = layoutwidth;
			}
		}
		return Bitmap.createScaledBitmap(photo, newwidth, newheight, true);
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen, and the main activity is then started as a new instance.
		super.onBackPressed();
		startActivity(new Intent(PFA_T_EraseActivity.this, PFA_MainActivity.class));
	}

	class RedoClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Redo and undo hand off to the erase view's own stroke history.
			drawView.doRedo();
		}
	}

	class UndoClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			drawView.doUndo();
		}
	}

	class BrushClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The stroke bar and erase touch input are toggled together, so erasing works only
			// while the bar is shown.
			if (lay_seek.getVisibility() == View.GONE) {
				lay_seek.setVisibility(View.VISIBLE);
				drawView.setTouch(true);
			} else {
				lay_seek.setVisibility(View.GONE);
				drawView.setTouch(false);
			}
		}
	}

	class StrokeSeekBarListener implements OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reapplies the last value when the thumb is released.
			drawView.setStroke(progressStroke, progressStroke / 2);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Example: progress 20 gives a stroke of 30 with a second value of 15; progress 0
			// gives 10 and 5.
			progressStroke = progress + 10;
			drawView.setStroke(progressStroke, progressStroke / 2);
		}
	}

	class DoneClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Touch erasing is turned off before the capture; after a successful save, the file
			// path is passed to PFA_T_SaveImage as "ImagePath".
			drawView.setTouch(false);
			if (saveImage()) {
				Toast.makeText(getApplicationContext(), "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
				Intent newIntent3 = new Intent(PFA_T_EraseActivity.this, PFA_T_SaveImage.class);
				newIntent3.putExtra("ImagePath", send1);
				startActivity(newIntent3);
			} else {
				Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The on-screen back button takes the same path as the system back key.
			onBackPressed();
		}
	}

}
