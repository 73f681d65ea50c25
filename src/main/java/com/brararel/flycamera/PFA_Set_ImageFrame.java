/*
 * Lets the user place a photo inside a chosen frame, move it by touch, add stickers and text
 * bubbles on top, and save the combined picture as a JPEG. onCreate reads the photo from
 * PFA_Utils.bits and the frame from PFA_Select_theme.list1 at PFA_Select_theme.Position, so both
 * must be filled before this activity starts. It then sizes the frame container to the scaled
 * frame bitmap. Stickers from the Sticker asset folder and text typed in a dialog become overlay
 * views inside that container and are tracked in mViews. mCurrentView and mCurrentEditTextView
 * hold the sticker and the bubble last put in edit mode. Saving snapshots the container, writes
 * the file to a folder named after the app, and passes its path to PFA_T_SaveImage.
 */
package com.brararel.flycamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararel.Textview.PFA_BubbleTextView;
import com.brararel.colorpicker.PFA_ColorPickerDialog;
import com.brararel.sticker.PFA_Sticker_time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PFA_Set_ImageFrame extends Activity {

    ImageView btnback, Frame_img, img, Ok;
    /**
     * Display size in pixels, read in onCreate; height sets the limit for the frame's longer side.
     */
    int width, height;
    /**
     * Path of the last JPEG written by saveImage, sent to the next screen as the "ImagePath"
     * extra.
     */
    String send1;
    Bitmap imgebit;
    FrameLayout frame_sticker_container;
    ImageView Sticker_liner, AddText;
    String applicationName;
    RelativeLayout main_relative, sticker_layout;
    GridView gv;
    private PFA_BubbleTextView mCurrentEditTextView;
    private File mGalleryFolder;
    /**
     * Static, and set to the app name on every onCreate.
     */
    private static String FOLDER_NAME;
    /**
     * theBitmap is the frame after scaling, and its size fixes the size of both the container and
     * Frame_img.
     */
    Bitmap theBitmap, bit_Image;
    String[] stickerData;
    PFA_ColorPickerDialog colorPickerDialog;
    /**
     * colorCode is the colour for new bubbles and is reset to black each time the add-text dialog
     * opens. tempColorCode holds a colour picked in the edit dialog until OK copies it over.
     */
    int colorCode, tempColorCode;
    Dialog dialog;
    PFA_Sticker_ImageAdapter_fast adp;
    /**
     * Index into fonts or fonts1 of the last font picked in either dialog. Opening a dialog does
     * not reset it, so the add-text OK uses the previous pick, or 0 if none was made.
     */
    int fontTypePosition;
    String[] fonts, fonts1;
    boolean isImageEffectable = false;
    /**
     * True while the sticker panel is shown. The sticker button toggles it; picking a sticker or
     * pressing back clears it.
     */
    Boolean stcker_flag = false;
    /**
     * Decoded sticker bitmaps in asset-listing order; grid positions index straight into this
     * list.
     */
    public ArrayList<Bitmap> listPath = new ArrayList<Bitmap>();
    PFA_Sticker_time stickerView;
    Uri mImageUri;
    private Typeface robotoRegular = null;
    /**
     * Stickers and bubbles in the order they were added; onTop moves an entry to the end.
     */
    private ArrayList<View> mViews;
    /**
     * Sticker currently in edit mode, or null before the first sticker is added.
     */
    private PFA_Sticker_time mCurrentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pfa_set_imageframe);

        btnback = (ImageView) findViewById(R.id.btnback);
        Frame_img = (ImageView) findViewById(R.id.frame_img);
        img = (ImageView) findViewById(R.id.obj_img);
        Ok = (ImageView) findViewById(R.id.img_ok);
        frame_sticker_container = (FrameLayout) findViewById(R.id.main_frame);
        Sticker_liner = (ImageView) findViewById(R.id.btn_sticker);
        AddText = (ImageView) findViewById(R.id.btn_addtext);
        main_relative = (RelativeLayout) findViewById(R.id.main_rel1);
        sticker_layout = (RelativeLayout) findViewById(R.id.sticker_layout);

        gv = (GridView) findViewById(R.id.grid_view1);

        mViews = new ArrayList<View>();

        // Loaded once here and used as the default font of the text field in the add-text dialog.
        robotoRegular = Typeface.createFromAsset(getAssets(), "font/RobotoRegular.ttf");

        applicationName = getResources().getString(R.string.app_name);
        FOLDER_NAME = applicationName;

        // Resolved once per creation; saveImage writes only when this folder exists.
        mGalleryFolder = createFolders();

        img.setImageBitmap(PFA_Utils.bits);

        // Only the display height is used further on, as the bound passed to getResizedBitmapp.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        imgebit = PFA_Select_theme.list1.get(PFA_Select_theme.Position);

        // On a display 1920 pixels high, maxSize is 1520. A 1000 by 1500 frame has a ratio below
        // 1, so it becomes 1013 wide and 1520 high.
        theBitmap = getResizedBitmapp(imgebit, height - 400);
        Frame_img.setImageBitmap(theBitmap);

        // The container takes the exact scaled frame size and is centred, so overlays and the
        // saved snapshot cover only the frame area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                theBitmap.getWidth(), theBitmap.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        frame_sticker_container.setLayoutParams(lp);

        // Frame_img is given the same size inside the container, so it fills the container
        // completely.
        FrameLayout.LayoutParams lm = new FrameLayout.LayoutParams(
                theBitmap.getWidth(), theBitmap.getHeight());

        Frame_img.setLayoutParams(lm);
        lm.gravity = Gravity.CENTER;
        Frame_img.setImageBitmap(theBitmap);

        img.setOnTouchListener(new PFA_MultiTouchListener());

        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On success the path in send1 is passed to the next screen. On failure only a
                // toast is shown and this screen stays open.
                if (saveImage()) {
                    Toast.makeText(getApplicationContext(), "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
                    Intent newIntent3 = new Intent(PFA_Set_ImageFrame.this, PFA_T_SaveImage.class);
                    newIntent3.putExtra("ImagePath", send1);
                    startActivity(newIntent3);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Tapping an empty part of the frame takes both the current sticker and the current bubble
        // out of edit mode.
        frame_sticker_container.setOnClickListener(new View.OnClickListener() {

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

        Sticker_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "sticker", Toast.LENGTH_SHORT).show();

                // The same button opens and closes the panel, and stcker_flag mirrors its
                // visibility.
                if (stcker_flag) {
                    sticker_layout.setVisibility(View.INVISIBLE);
                    stcker_flag = false;
                } else {
                    sticker_layout.setVisibility(View.VISIBLE);
                    stcker_flag = true;
                }

                // If the sticker assets cannot be listed, the grid is left untouched
                try {
                    // The list is cleared and loaded again on every tap, including taps that hide
                    // the panel, so grid positions always match the latest listing.
                    listPath.clear();
                    AssetManager assetManager = PFA_Set_ImageFrame.this.getResources().getAssets();
                    stickerData = getApplicationContext().getAssets().list("Sticker");

                    try {
                        // Each asset is decoded in full. If one open or decode throws, the loop
                        // stops, and the stickers decoded up to that point are kept and shown.
                        for (String strImageName : stickerData) {
                            InputStream istr = assetManager.open("Sticker/" + strImageName);
                            Bitmap bitmap = BitmapFactory.decodeStream(istr);
                            istr.close();

                            listPath.add(bitmap);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (listPath != null) {
                            adp = new PFA_Sticker_ImageAdapter_fast(PFA_Set_ImageFrame.this, listPath);
                            gv.setAdapter(adp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }

                // The listener is set again on every tap. The clicked position picks the bitmap
                // from listPath, whose order matches the adapter's.
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Choosing a sticker adds it and closes the panel.
                        addsticker(listPath.get(position));
                        sticker_layout.setVisibility(View.INVISIBLE);
                        stcker_flag = false;

                    }
                });

            }
        });

        AddText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sticker_layout.setVisibility(View.INVISIBLE);
                // Each new text starts in black, whatever colour the previous bubble used.
                colorCode = Color.BLACK;
                dialog = new Dialog(PFA_Set_ImageFrame.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pfa_tags_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView btn_ok = (ImageView) dialog.findViewById(R.id.img_ok);
                ImageView btn_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);
                final EditText edt_tag = (EditText) dialog.findViewById(R.id.edt_tag);
                edt_tag.setTypeface(robotoRegular);
                ImageView btn_change_text_color = (ImageView) dialog.findViewById(R.id.btn_change_text_color);
                final GridView grid_change_font_style = (GridView) dialog.findViewById(R.id.grid_change_font_style);

                AssetManager assetManager = PFA_Set_ImageFrame.this.getAssets();
                try {
                    // Font file names from the font asset folder. The grid, fonts and
                    // fontTypePosition all use the same indices.
                    fonts = assetManager.list("font");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PFA_FontStyleAdapter fontStyleAdapter = new PFA_FontStyleAdapter(fonts, PFA_Set_ImageFrame.this);
                grid_change_font_style.setAdapter(fontStyleAdapter);

                final RelativeLayout rl1 = (RelativeLayout) dialog.findViewById(R.id.linear_text);
                final RelativeLayout rl2 = (RelativeLayout) dialog.findViewById(R.id.linear_fonts);
                final ImageView img_show_fonts = (ImageView) dialog.findViewById(R.id.img_show_fonts);

                img_show_fonts.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Showing the font grid hides the text area; picking a font reverses this.
                        rl1.setVisibility(View.INVISIBLE);
                        rl2.setVisibility(View.VISIBLE);
                        grid_change_font_style.performClick();
                    }


                });

                grid_change_font_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    int count = 0;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        rl1.setVisibility(View.VISIBLE);
                        rl2.setVisibility(View.INVISIBLE);

                        // The pick is stored in the shared field so that OK can rebuild the same
                        // typeface from fonts.
                        fontTypePosition = position;
                        if (count >= 0) {
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fonts[position]);
                            edt_tag.setTypeface(typeface);
                        }
                        count++;
                    }
                });

                btn_change_text_color.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        colorPickerDialog = new PFA_ColorPickerDialog(PFA_Set_ImageFrame.this, Color.BLUE, new PFA_ColorPickerDialog.OnColorSelectedListener() {
                            @SuppressLint("NewApi")
                            public void onColorSelected(int color) {
                                // In the add dialog a picked colour takes effect at once in
                                // colorCode, and the picker closes.
                                colorCode = color;
                                edt_tag.setTextColor(color);

                                Drawable roundDrawable = getResources().getDrawable(R.drawable.btn_font_color_shape);

                                roundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                colorPickerDialog.dismiss();

                            }

                            @Override
                            public void onColorNotSelected() {

                            }

                        }, 0x05);
                        colorPickerDialog.show();

                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Only non-empty text is accepted. Otherwise a toast is shown and the
                        // dialog stays open.
                        if (edt_tag.getText().toString() != null && edt_tag.getText().toString().length() > 0) {

                            dialog.dismiss();

                            // The typeface is rebuilt from fontTypePosition, so if no font was
                            // picked in this dialog, the last pick or index 0 applies.
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fonts[fontTypePosition]);

                            addBubble(edt_tag.getText().toString(), colorCode, typeface);
                        } else {
                            Toast.makeText(getApplicationContext(), "Tag can not be empty", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Wraps a bitmap in a sticker overlay, wires its delete, edit and bring-to-top callbacks, adds
     * it over the whole frame, and makes it the current edit target.
     */
    public void addsticker(Bitmap sticker_bmp) {


        stickerView = new PFA_Sticker_time(this);
        stickerView.setBitmap(sticker_bmp);
        stickerView
                .setOperationListener(new PFA_Sticker_time.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Delete removes whichever sticker mCurrentView holds, both from mViews
                        // and from the container.
                        mViews.remove(mCurrentView);
                        frame_sticker_container.removeView(mCurrentView);
                    }

                    @Override
                    public void onEdit(PFA_Sticker_time stickerView) {
                        // Only one overlay is in edit mode after a sticker is tapped: the bubble
                        // and the previous sticker are switched off first.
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
                        // A sticker already last in mViews is left alone; any other is removed and
                        // added again at the end of the list.
                        int position = mViews.indexOf(stickerView);
                        if (position == mViews.size() - 1) {
                            return;
                        }
                        PFA_Sticker_time stickerTemp = (PFA_Sticker_time) mViews.remove(position);
                        mViews.add(mViews.size(),
                                stickerTemp);
                    }
                });
        // The overlay is sized to Frame_img's laid-out width and height and centred, so its own
        // bounds match the frame area.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Frame_img.getWidth(), Frame_img.getHeight(),
                Gravity.CENTER);
        frame_sticker_container.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);


    }

    /**
     * Switches off only the previous sticker; a bubble in edit mode stays in edit mode.
     */
    private void setCurrentEdit(PFA_Sticker_time stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Measures the text, gives a new bubble a transparent image sized from that measurement, wires
     * its callbacks, and adds it over the frame as the current bubble.
     */
    private void addBubble(String tagText, int textColor, Typeface typeface) {

        final PFA_BubbleTextView bubbleTextView = new PFA_BubbleTextView(PFA_Set_ImageFrame.this, Color.WHITE, 0L);

        TextView txt = new TextView(PFA_Set_ImageFrame.this);
        txt.setText(tagText);

        String text = txt.getText().toString();
        Rect bounds = new Rect();
        Paint textPaint = txt.getPaint();
        // Bounds are measured with the plain TextView's paint, not with the typeface chosen for
        // the bubble.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();
        int width = bounds.width() + 70;
        int w = 0;
        // For text 100 pixels wide, width is 170. That is not below 50, so w becomes 470 and the
        // image is 470 by the text height plus 70.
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
        bubbleTextView.setText(tagText);

        // ARGB_8888 with every pixel cleared to transparent, so only what the bubble draws itself
        // shows over the frame.
        Bitmap transparentImage = Bitmap.createBitmap(w, height + 70, Config.ARGB_8888);
        transparentImage.eraseColor(Color.TRANSPARENT);
        bubbleTextView.setImageBitmap(transparentImage);

        bubbleTextView.setOperationListener(new PFA_BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Unlike the sticker delete, this removes the bubble that raised the callback,
                // captured from addBubble.
                mViews.remove(bubbleTextView);
                frame_sticker_container.removeView(bubbleTextView);
            }

            @Override
            public void onEdit(PFA_BubbleTextView bubbleTextView) {
                // Switches off the current sticker and the previous bubble, then makes the tapped
                // bubble the current one.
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
                // Opens the same dialog layout as for new text, but aimed at editing the tapped
                // bubble.
                dialog = new Dialog(PFA_Set_ImageFrame.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pfa_tags_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView btn_ok = (ImageView) dialog.findViewById(R.id.img_ok);
                ImageView btn_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);
                final EditText edt_tag = (EditText) dialog.findViewById(R.id.edt_tag);
                edt_tag.setTypeface(bubbleTextView.getTextTypeface());

                // The edit dialog is filled with the bubble's current text, colour and font.
                edt_tag.setText(bubbleTextView.getmStr());
                edt_tag.setTextColor(bubbleTextView.getTextColor());

                ImageView btn_change_text_color = (ImageView) dialog.findViewById(R.id.btn_change_text_color);

                final GridView grid_change_font_style = (GridView) dialog.findViewById(R.id.grid_change_font_style);
                AssetManager assetManager = PFA_Set_ImageFrame.this.getAssets();
                try {
                    // Kept separate from fonts, and fontTypePosition indexes into this array in
                    // the edit dialog.
                    fonts1 = assetManager.list("font");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PFA_FontStyleAdapter fontStyleAdapter = new PFA_FontStyleAdapter(fonts1, PFA_Set_ImageFrame.this);
                grid_change_font_style.setAdapter(fontStyleAdapter);

                final RelativeLayout rl1 = (RelativeLayout) dialog.findViewById(R.id.linear_text);
                final RelativeLayout rl2 = (RelativeLayout) dialog.findViewById(R.id.linear_fonts);
                final ImageView img_show_fonts = (ImageView) dialog.findViewById(R.id.img_show_fonts);

                Drawable roundDrawable = getResources().getDrawable(R.drawable.btn_font_color_shape);

                roundDrawable.setColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP);

                img_show_fonts.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        rl1.setVisibility(View.INVISIBLE);
                        rl2.setVisibility(View.VISIBLE);
                        grid_change_font_style.performClick();
                    }


                });

                // Same flow as in the add dialog: picking a font closes the grid, stores the index
                // and applies the font to the text field.
                grid_change_font_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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

                // Starts equal to colorCode, so cancelling or never picking leaves the shared
                // colour unchanged.
                tempColorCode = colorCode;

                btn_change_text_color.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        colorPickerDialog = new PFA_ColorPickerDialog(PFA_Set_ImageFrame.this, Color.BLUE, new PFA_ColorPickerDialog.OnColorSelectedListener() {
                            @SuppressLint("NewApi")
                            public void onColorSelected(int color) {
                                // Here the pick is only staged and the picker is not dismissed,
                                // unlike in the add dialog.
                                tempColorCode = color;
                                edt_tag.setTextColor(color);

                                Drawable roundDrawable = getResources().getDrawable(R.drawable.btn_font_color_shape);

                                roundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            }

                            @Override
                            public void onColorNotSelected() {

                            }

                        }, 0x05);
                        colorPickerDialog.show();
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Empty text is refused with a toast, leaving the bubble and the dialog as
                        // they were.
                        if (edt_tag.getText().toString() != null && edt_tag.getText().toString().length() > 0) {

                            // Confirming copies the picked colour into the shared colorCode.
                            if (tempColorCode != colorCode) {
                                colorCode = tempColorCode;
                            }

                            // The colour comes from the text field, which starts at the bubble's
                            // own colour and changes only through the picker.
                            bubbleTextView.setTextColor(edt_tag.getCurrentTextColor());
                            bubbleTextView.setText(edt_tag.getText().toString());

                            // The bubble takes the font shown in the dialog, which starts as its
                            // own.
                            bubbleTextView.setTextTypeface(edt_tag.getTypeface());

                            // The dialog closes only after the bubble has been updated; cancel
                            // closes it without changing anything.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Tag can not be empty", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }

            @Override
            public void onTop(PFA_BubbleTextView bubbleTextView) {
                // Same reordering rule as for stickers: the last entry stays put, any other moves
                // to the end of mViews.
                int position = mViews.indexOf(bubbleTextView);
                if (position == mViews.size() - 1) {
                    return;
                }
                PFA_BubbleTextView textView = (PFA_BubbleTextView) mViews.remove(position);
                mViews.add(mViews.size(), textView);
            }
        });
        // Laid out like a sticker, over the full frame size and centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Frame_img.getWidth(), Frame_img.getHeight(), Gravity.CENTER);
        frame_sticker_container.addView(bubbleTextView, lp);
        mViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);
    }


    /**
     * Switches off only the previous bubble; the sticker in edit mode keeps its state.
     */
    private void setCurrentEdit(PFA_BubbleTextView bubbleTextView) {
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentEditTextView = bubbleTextView;
        mCurrentEditTextView.setInEdit(true);
    }

    /**
     * Removes the sticker held in mCurrentView from mViews and from the container, as the sticker
     * delete callback does.
     */
    public void remove_mCurrentView() {
        mViews.remove(mCurrentView);
        frame_sticker_container.removeView(mCurrentView);
    }


    /**
     * Returns a folder named after the app under the external storage root, creating it when
     * missing. If the base is null or mkdirs fails, the storage root itself is returned, and files
     * are saved there instead.
     */
    private File createFolders() {
        File baseDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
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

    /**
     * Writes the current composition as a JPEG named "fly_" plus the current time in milliseconds,
     * so successive saves get distinct names. It returns whether the write succeeded.
     */
    private boolean saveImage() {

        File photo = null;

        if (mGalleryFolder != null) {

            // A file is named only when the folder exists; otherwise photo stays null.
            if (mGalleryFolder.exists()) {
                photo = new File(mGalleryFolder, "fly_" + System.currentTimeMillis() + ".jpg");
            }
        }

        try {
            // The snapshot is taken before the file is opened, so no empty file is created if the
            // snapshot step fails.
            Bitmap selectedImage = getFrameBitmape();
            // The path is stored before writing, and the OK handler reads send1 only after a true
            // result.
            mImageUri = Uri.parse("file://" + photo.getPath());
            send1 = photo.getPath();
            isImageEffectable = false;
            FileOutputStream fos = new FileOutputStream(photo);
            // JPEG at quality 70; the alpha channel is not kept in this format.
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file as image/jpeg. No completion callback
            // is given, so the result is not waited for.
            MediaScannerConnection.scanFile(PFA_Set_ImageFrame.this, new String[]{photo.getAbsolutePath()}, new String[]{"image/jpeg"}, null);

            return true;

        } catch (Exception e) {
            // Any failure, including the exception raised when photo is null, is printed and
            // reported as false.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Takes both current overlays out of edit mode, then renders the container (the frame, the
     * moved photo and every overlay, limited to the frame's size) through its drawing cache. The
     * returned bitmap is built from that cache before destroyDrawingCache releases it.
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

        Bitmap bm = Bitmap.createBitmap(frame_sticker_container
                .getDrawingCache());
        frame_sticker_container.destroyDrawingCache();

        return bm;
    }

    @Override
    public void onBackPressed() {
        // While the sticker panel is open, back only closes it; a second back finishes the
        // activity.
        if (stcker_flag) {
            sticker_layout.setVisibility(View.INVISIBLE);
            stcker_flag = false;
        } else {
            finish();
        }
    }


    // Scales the image so that its longer side equals maxSize, keeping the aspect ratio
    public Bitmap getResizedBitmapp(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // A 1000 by 500 image with maxSize 1520 has ratio 2, so it becomes 1520 by 760. A square
        // image has ratio 1, takes the else branch and becomes 1520 by 1520.
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

}
