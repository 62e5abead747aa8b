/*
 * Edits one label template on a canvas made of a DSLabelView and its DSPageView. The template JSON
 * passed in the launching intent is loaded into the page view; toolbar buttons and dialogs then
 * add, move and restyle items, and the result is saved back as JSON or sent to print. Nearly all
 * buttons go through the single onClick switch, selectionChanged shows or hides tool bars to match
 * the current selection, and a text watcher edits a selected item's single constant field in
 * place. Shared state is the page view with its EPLPageData and EPLPageLayout, plus an undo/redo
 * manager that snapshots the whole page as JSON. Most handlers that change items or page settings
 * call mUndoRedoManager.Stage() afterwards to record an undo step, and the manager is reset after
 * loading and after each successful save.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.common.dslabel.DSItemBarcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemBitmap;
import com.bratatix.editprint.common.dslabel.DSItemBox;
import com.bratatix.editprint.common.dslabel.DSItemLineV1;
import com.bratatix.editprint.common.dslabel.DSItemQrcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemRect;
import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSItemTextV1;
import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSLabelView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLStringData;
import com.bratatix.editprint.common.epllabel.EPLStringDataField;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateCreate.TemplateCreateUtils;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.TemplatePrint.BitmapPrintUtils;
import com.bratatix.editprint.scalelabel.mylabel.UIExtend.ComboBox;
import com.bratatix.editprint.scalelabel.mylabel.Utils.DensityUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.ImageUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.ScanUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.SnackBarUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.StringArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click listener for the toolbar views and the page view's selection
 * listener. onClick and selectionChanged are therefore the two main entry points, one driven by
 * the layout's buttons and one by the page view.
 */
public class EditTemplateActivity extends AppCompatActivity implements View.OnClickListener, DSPageView.DSPageViewSelectionChangedListener{
	private static final String TAG = "EditTemplateActivity";
	/**
	 * Container from the layout that hosts the label view built in onCreate. It is registered for
	 * clicks, and a tap on it clears the item selection.
	 */
	private RelativeLayout layoutLabel;
	private DSLabelView mLabelView;
	/**
	 * Page view inside mLabelView. Item creation, selection queries, serialization for save, print
	 * and undo, and the page size all go through this object.
	 */
	private DSPageView mPageView;
	/**
	 * Both fields are filled in onCreate from the EPLPageData and EPLPageLayout attached to
	 * mPageView, before the template JSON is deserialized. The setup, variables, counters and page
	 * dialogs read and write them.
	 */
	private EPLPageData mPageData;
	private EPLPageLayout mPageLayout;
	private LinearLayout llReturn;
	private LinearLayout llSave;
	private LinearLayout llRotate;
	private LinearLayout llPrint;
	private LinearLayout llSelectAll;
	private LinearLayout llSingleSelection;
	private LinearLayout llMultiSelection;
	private LinearLayout llUndo;
	private LinearLayout llRedo;
	private LinearLayout llZoomIn;
	private LinearLayout llZoomOut;
	private LinearLayout llZoomFit;
	private LinearLayout llText;
	private LinearLayout llBarcode;
	private LinearLayout llQrcode;
	private LinearLayout llRect;
	private LinearLayout llLine;
	private LinearLayout llBox;
	private LinearLayout llImage;
	private LinearLayout llLogo;
	private LinearLayout llVariables;
	private LinearLayout llCounters;
	private LinearLayout llPage;
	private LinearLayout llSetup;
	/**
	 * The visibility of the properties bar, the line and font controls, the text input row and the
	 * edit bar is set by selectionChanged from the current selection, not by clicks on these views
	 * themselves.
	 */
	private LinearLayout llPropertiesBar;
	private LinearLayout llProperties;
	private LinearLayout llEditField;
	private HorizontalScrollView svLineControl;
	private HorizontalScrollView svFontControl;
	private LinearLayout llTextInput;
	private EditText etText;
	private LinearLayout llScan;
	private LinearLayout llLineDegree0;
	private LinearLayout llLineDegree90;
	private LinearLayout llLineDegree45;
	private LinearLayout llLineDegree135;
	private LinearLayout llTextSizePlus;
	private LinearLayout llTextSizeMinus;
	private HorizontalScrollView svEditBar;
	private LinearLayout llCopy;
	private LinearLayout llDelete;
	private LinearLayout llMoveToTop;
	private LinearLayout llMoveToBottom;
	private LinearLayout llLock;
	private LinearLayout llUnlock;
	private LinearLayout llMoveLeft;
	private LinearLayout llMoveRight;
	private LinearLayout llMoveUp;
	private LinearLayout llMoveDown;
	/**
	 * llAlign and llDistribute only group buttons. onCreate registers no click listener on them,
	 * and selectionChanged only shows or hides them.
	 */
	private LinearLayout llAlign;
	private LinearLayout llAlignLeft;
	private LinearLayout llAlignRight;
	private LinearLayout llAlignVerticalCenter;
	private LinearLayout llAlignTop;
	private LinearLayout llAlignBottom;
	private LinearLayout llAlignHorizontalCenter;
	private LinearLayout llLayoutHorizontalCenter;
	private LinearLayout llLayoutVerticalCenter;
	private LinearLayout llDistribute;
	private LinearLayout llDistributeHorizontalSpacing;
	private LinearLayout llDistributeVerticalSpacing;
	/**
	 * Handles created in code and passed to the page view as its stretch buttons. Touches on them
	 * reach onStretchButtonTouchEvent, where a drag becomes one undo step.
	 */
	private ImageView ivStretchRight;
	private ImageView ivStretchBottom;

	/**
	 * Keeps page snapshots as JSON bytes obtained through mUndoRedoListener. Stage is called after
	 * edits, Undo and Redo step through the history, and Reset runs after the template is loaded
	 * and after each successful save.
	 */
	private DSUtils.DSUndoRedoManager mUndoRedoManager = new DSUtils.DSUndoRedoManager();
	/**
	 * Intent extra key under which the caller passes a serializable TemplateItem. onCreate
	 * dereferences the result straight away, so the extra must be present when the activity
	 * starts.
	 */
	public static final String Extra_TemplateItem = "Extra_TemplateItem";
	/**
	 * Template being edited. Its stored JSON is the baseline that llReturn compares the current
	 * page against. A successful save rewrites its JSON, category, name and storage.
	 */
	private TemplateItem mTemplateItem;

	/**
	 * Request codes shared by onActivityResult and onRequestPermissionsResult. Both callbacks
	 * switch on them, so the values must stay distinct.
	 */
	private static final int RequestCode_SelectImage = 1;
	private static final int RequestCode_RequestCameraPermission = 2;
	private static final int RequestCode_ScanBarcodeAndQrcode = 3;
	private static final int RequestCode_SelectLogo = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_template);
		// Views are looked up only after setContentView has inflated the layout. Before that call,
		// findViewById would find nothing.
		layoutLabel = findViewById(R.id.layoutLabel);
		llReturn = findViewById(R.id.llReturn);
		llSave = findViewById(R.id.llSave);
		llRotate = findViewById(R.id.llRotate);
		llPrint = findViewById(R.id.llPrint);
		llSelectAll = findViewById(R.id.llSelectAll);
		llSingleSelection = findViewById(R.id.llSingleSelection);
		llMultiSelection = findViewById(R.id.llMultiSelection);
		llUndo = findViewById(R.id.llUndo);
		llRedo = findViewById(R.id.llRedo);
		llZoomIn = findViewById(R.id.llZoomIn);
		llZoomOut = findViewById(R.id.llZoomOut);
		llZoomFit = findViewById(R.id.llZoomFit);
		llText = findViewById(R.id.llText);
		llBarcode = findViewById(R.id.llBarcode);
		llQrcode = findViewById(R.id.llQrcode);
		llRect = findViewById(R.id.llRect);
		llLine = findViewById(R.id.llLine);
		llBox = findViewById(R.id.llBox);
		llImage = findViewById(R.id.llImage);
		llLogo = findViewById(R.id.llLogo);
		llPage = findViewById(R.id.llPage);
		llSetup = findViewById(R.id.llSetup);
		llVariables = findViewById(R.id.llVariables);
		llCounters = findViewById(R.id.llCounters);
		llPropertiesBar = findViewById(R.id.llPropertiesBar);
		llProperties = findViewById(R.id.llProperties);
		llTextInput = findViewById(R.id.llTextInput);
		svLineControl = findViewById(R.id.svLineControl);
		svFontControl = findViewById(R.id.svFontControl);
		etText = findViewById(R.id.etText);
		llScan = findViewById(R.id.llScan);
		llEditField = findViewById(R.id.llEditField);
		llLineDegree0 = findViewById(R.id.llLineDegree0);
		llLineDegree90 = findViewById(R.id.llLineDegree90);
		llLineDegree45 = findViewById(R.id.llLineDegree45);
		llLineDegree135 = findViewById(R.id.llLineDegree135);
		llTextSizePlus = findViewById(R.id.llTextSizePlus);
		llTextSizeMinus = findViewById(R.id.llTextSizeMinus);
		svEditBar = findViewById(R.id.svEditBar);
		llCopy = findViewById(R.id.llCopy);
		llDelete = findViewById(R.id.llDelete);
		llMoveToTop = findViewById(R.id.llMoveToTop);
		llMoveToBottom = findViewById(R.id.llMoveToBottom);
		llLock = findViewById(R.id.llLock);
		llUnlock = findViewById(R.id.llUnlock);
		llMoveLeft = findViewById(R.id.llMoveLeft);
		llMoveRight = findViewById(R.id.llMoveRight);
		llMoveUp = findViewById(R.id.llMoveUp);
		llMoveDown = findViewById(R.id.llMoveDown);
		llLayoutHorizontalCenter = findViewById(R.id.llLayoutHorizontalCenter);
		llLayoutVerticalCenter = findViewById(R.id.llLayoutVerticalCenter);
		llAlign = findViewById(R.id.llAlign);
		llAlignLeft = findViewById(R.id.llAlignLeft);
		llAlignRight = findViewById(R.id.llAlignRight);
		llAlignVerticalCenter = findViewById(R.id.llAlignVerticalCenter);
		llAlignTop = findViewById(R.id.llAlignTop);
		llAlignBottom = findViewById(R.id.llAlignBottom);
		llAlignHorizontalCenter = findViewById(R.id.llAlignHorizontalCenter);
		llDistribute = findViewById(R.id.llDistribute);
		llDistributeHorizontalSpacing = findViewById(R.id.llDistributeHorizontalSpacing);
		llDistributeVerticalSpacing = findViewById(R.id.llDistributeVerticalSpacing);
		// All toolbar views share this activity as their listener and are told apart by id in
		// onClick. Group containers such as llPropertiesBar, svEditBar, llAlign and llDistribute
		// are left out because they only hold other buttons.
		layoutLabel.setOnClickListener(this);
		llReturn.setOnClickListener(this);
		llSave.setOnClickListener(this);
		llRotate.setOnClickListener(this);
		llPrint.setOnClickListener(this);
		llSelectAll.setOnClickListener(this);
		llSingleSelection.setOnClickListener(this);
		llMultiSelection.setOnClickListener(this);
		llUndo.setOnClickListener(this);
		llRedo.setOnClickListener(this);
		llZoomIn.setOnClickListener(this);
		llZoomOut.setOnClickListener(this);
		llZoomFit.setOnClickListener(this);
		llText.setOnClickListener(this);
		llBarcode.setOnClickListener(this);
		llQrcode.setOnClickListener(this);
		llRect.setOnClickListener(this);
		llLine.setOnClickListener(this);
		llBox.setOnClickListener(this);
		llImage.setOnClickListener(this);
		llLogo.setOnClickListener(this);
		llPage.setOnClickListener(this);
		llSetup.setOnClickListener(this);
		llVariables.setOnClickListener(this);
		llCounters.setOnClickListener(this);
		llProperties.setOnClickListener(this);
		llScan.setOnClickListener(this);
		llEditField.setOnClickListener(this);
		llLineDegree0.setOnClickListener(this);
		llLineDegree90.setOnClickListener(this);
		llLineDegree45.setOnClickListener(this);
		llLineDegree135.setOnClickListener(this);
		llTextSizePlus.setOnClickListener(this);
		llTextSizeMinus.setOnClickListener(this);
		llCopy.setOnClickListener(this);
		llDelete.setOnClickListener(this);
		llMoveToTop.setOnClickListener(this);
		llMoveToBottom.setOnClickListener(this);
		llLock.setOnClickListener(this);
		llUnlock.setOnClickListener(this);
		llMoveLeft.setOnClickListener(this);
		llMoveRight.setOnClickListener(this);
		llMoveUp.setOnClickListener(this);
		llMoveDown.setOnClickListener(this);
		llLayoutHorizontalCenter.setOnClickListener(this);
		llLayoutVerticalCenter.setOnClickListener(this);
		llAlignLeft.setOnClickListener(this);
		llAlignRight.setOnClickListener(this);
		llAlignVerticalCenter.setOnClickListener(this);
		llAlignTop.setOnClickListener(this);
		llAlignBottom.setOnClickListener(this);
		llAlignHorizontalCenter.setOnClickListener(this);
		llDistributeHorizontalSpacing.setOnClickListener(this);
		llDistributeVerticalSpacing.setOnClickListener(this);

		// The label view is created in code and added to layoutLabel. Its page view is the object
		// the rest of the activity works with.
		mLabelView = new DSLabelView(this);
		layoutLabel.addView(mLabelView);
		mPageView = mLabelView.getPageView();
		// Starting page is 48 x 30 mm at 203 dpi and scale 1. These values are set before the
		// template JSON is deserialized into the same page view below.
		mPageView.m_mmw = 48;
		mPageView.m_mmh = 30;
		mPageView.m_dpi = 203;
		mPageView.m_scale = 1;
		// Both listeners are registered before the template is loaded and before the first
		// selection event is triggered. That way the initial tool bar state and later drags are
		// both seen.
		mPageView.registerSelectionChangedListener(this);
		mPageView.registerTouchEventListener(mPageViewTouchEventListener);
		// A fresh EPLPageData and EPLPageLayout are attached to the page view and cast back into
		// fields. The rest of the activity can then use the EPL-specific members without casting
		// each time.
		mPageView.m_pageData = new EPLPageData();
		mPageData = (EPLPageData)mPageView.m_pageData;
		mPageView.m_pageLayout = new EPLPageLayout();
		mPageLayout = (EPLPageLayout)mPageView.m_pageLayout;

		// The two stretch icons are fixed 40 x 40 dp squares. dp2px converts that size to pixels
		// for the current screen density.
		ivStretchRight = new ImageView(this);
		ivStretchRight.setImageResource(R.drawable.stretch_right);
		ivStretchRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivStretchRight.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40)));
		ivStretchBottom = new ImageView(this);
		ivStretchBottom.setImageResource(R.drawable.stretch_bottom);
		ivStretchBottom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivStretchBottom.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40)));
		mPageView.setStretchButtons(ivStretchRight, ivStretchBottom);

		// Reads the template given by the caller and loads its JSON into the page view. The same
		// JSON string stays in mTemplateItem as the unsaved-change baseline.
		mTemplateItem = (TemplateItem) getIntent().getSerializableExtra(Extra_TemplateItem);
		EPLUtils.deserializePageViewFromJsonString(mPageView, mTemplateItem.m_templateForm.m_templateFormJsonString);
		// The staging directory and listener are set before Reset is called. Reset therefore runs
		// with both in place, and the history begins at the freshly loaded template.
		mUndoRedoManager.m_stageDirectory = TemplateManager.getTemplatesUndoRedoStagingDirectory();
		mUndoRedoManager.m_listener = mUndoRedoListener;
		mUndoRedoManager.Reset();

		// Zoom-to-fit needs the page view's measured size, which exists only after layout. The
		// listener removes itself on its first call, so the fit runs once and not on every later
		// layout pass.
		mPageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mPageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				llZoomFit.performClick();
			}
		});
		// Firing the selection event once sets the tool bars for the starting selection. The click
		// then puts the editor into single-selection mode with the matching button highlighted.
		mPageView.triggerSelectionChangedEvent();
		llSingleSelection.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One switch handles every registered view by id. Cases that edit the page check mPageView
		// first, and most of them stage an undo step after the change so that the whole page state
		// is captured.
		switch (v.getId()){
			case R.id.layoutLabel:{
				Log.i(TAG, "onClick layoutLabel");
				if(mPageView!=null){
					// Tapping the container outside the items deselects whatever is selected. No
					// undo step is recorded for this.
					DSUtils.setItemViewsSelected(DSUtils.getPageViewSelectedChildItemViews(mPageView), false);
				}
				break;
			}
			case R.id.llReturn:{
				// Unsaved changes are looked for in templates from every storage. Any text
				// difference between the current JSON and the last stored JSON counts as a change,
				// including differences in formatting alone.
				boolean hasChanged = (EPLUtils.serializePageViewToJsonString(mPageView).compareTo(mTemplateItem.m_templateForm.m_templateFormJsonString) != 0);
				if(hasChanged){
					// Choosing save opens the save dialog through llSave and keeps the activity
					// open. Choosing not to save finishes the activity, so the edits are not
					// written.
					new AlertDialog.Builder(this)
							.setTitle(R.string.edittemplateactivity_current_template_changed_save_or_not)
							.setPositiveButton(R.string.edittemplateactivity_save, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									llSave.performClick();
								}
							})
							.setNegativeButton(R.string.edittemplateactivity_not_save, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.show();
				} else {
					finish();
				}
				break;
			}
			case R.id.llSave:{
				if(mPageView!=null){
					View view = getLayoutInflater().inflate(R.layout.dialog_save_template, null);
					ComboBox etComboBoxTemplateCategory = view.findViewById(R.id.comboBoxTemplateCategory);
					EditText etEditTextTemplateName = view.findViewById(R.id.editTextTemplateName);
					// The category list is built for the page's rounded dpi. The fields start with
					// the template's current category and name, so OK saves under the same path
					// unless they are edited.
					etComboBoxTemplateCategory.setData(TemplateCreateUtils.GetLocalTemplatesCategoryList(this, (int)Math.round(mPageView.m_dpi)));
					etComboBoxTemplateCategory.setText(mTemplateItem.m_templatePath.m_templateCategory);
					etEditTextTemplateName.setSingleLine(true);
					etEditTextTemplateName.setText(mTemplateItem.m_templatePath.m_templateName);
					new AlertDialog.Builder(this)
							.setView(view)
							.setTitle(R.string.edittemplate_please_input_template_name)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Both values are trimmed. If either is empty the click simply
									// returns, and the dialog closes without saving and without a
									// message.
									String templateCategory = etComboBoxTemplateCategory.getText().trim();
									String templateName = etEditTextTemplateName.getText().toString().trim();
									if(templateCategory.isEmpty() || templateName.isEmpty()){
										return;
									}
									// Category and name are validated as one concatenated string.
									// For example, category "Food" with name "Apple" is checked as
									// "FoodApple".
									if(!TemplateCreateUtils.ValidateTemplateName(EditTemplateActivity.this, templateCategory + templateName)){
										return;
									}
									String jsonString = EPLUtils.serializePageViewToJsonString(mPageView);
									TemplateForm labelForm = new TemplateForm(jsonString);
									// The path is built from a fixed LocalTemplates/AllUser root,
									// a device part derived from the rounded dpi, and the chosen
									// category and name. Storage 0 is the value recorded on the
									// item after this local save.
									String templateDevice = TemplatePath.getTemplateDeviceFromDpi(Math.round(mPageView.m_dpi));
									if (TemplateManager.saveTemplateFormContentToPath(0, new TemplatePath("LocalTemplates", "AllUser", templateDevice, templateCategory, templateName), jsonString)) {
										// The in-memory item is updated only after a successful
										// write. llReturn then compares against what was just
										// saved.
										mTemplateItem.m_templateForm.m_templateFormJsonString = jsonString;
										mTemplateItem.m_templatePath.m_templateCategory = templateCategory;
										mTemplateItem.m_templatePath.m_templateName = templateName;
										mTemplateItem.m_templateStorage = 0;
										// The undo manager is reset right after the write
										// succeeds, the same call onCreate makes after loading.
										// The snackbar then reports success; on failure, the item
										// and the undo history are left as they were.
										mUndoRedoManager.Reset();
										SnackBarUtils.showMessage(EditTemplateActivity.this, R.string.edittemplateactivity_save_to_local_success);
									} else {
										SnackBarUtils.showMessage(EditTemplateActivity.this, R.string.edittemplateactivity_save_to_local_failed);
									}
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llRotate:{
				if(mPageView!=null){
					// The whole page is rotated clockwise, and the zoom is refit to the new width.
					// Only then is the rotated page staged, so it becomes a single undo step.
					DSUtils.clockwiseRotatePageView(mPageView);
					llZoomFit.performClick();
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llPrint:{
				if(mPageView!=null){
					// Prints the JSON of the page as it is now in the editor, not the stored
					// template. A key/value map built from mPageData goes along with it.
					BitmapPrintUtils.FormPrint(EditTemplateActivity.this, EPLUtils.serializePageViewToJsonString(mPageView), EPLUtils.getKeyValueMapFromEPLPageData(mPageData), 1, 1, null);
				}
				break;
			}
			case R.id.llSelectAll:{
				if(mPageView!=null){
					// Marks every item on the page as selected. The page view then reports the
					// change, so the tool bars follow.
					DSUtils.setItemViewsSelected(DSUtils.getPageViewAllChildItemViews(mPageView), true);
				}
				break;
			}
			case R.id.llSingleSelection:{
				if(mPageView!=null){
					// Mode 0 is single selection and mode 1 is multiple selection. The two
					// buttons' selected states are always set opposite, so exactly one of them
					// looks active.
					mPageView.m_selectionMode = 0;
					llSingleSelection.setSelected(true);
					llMultiSelection.setSelected(false);
				}
				break;
			}
			case R.id.llMultiSelection:{
				if(mPageView!=null){
					mPageView.m_selectionMode = 1;
					llMultiSelection.setSelected(true);
					llSingleSelection.setSelected(false);
				}
				break;
			}
			case R.id.llUndo:{
				if(mPageView!=null){
					// Snapshots come back to the page through mUndoRedoListener. Its
					// onCurrentStateChanged reloads the page from the stored JSON and refits the
					// zoom.
					mUndoRedoManager.Undo();
				}
				break;
			}
			case R.id.llRedo:{
				if(mPageView!=null){
					mUndoRedoManager.Redo();
				}
				break;
			}
			case R.id.llZoomIn:{
				if(mPageView!=null){
					// Zoom steps multiply the current scale, so zoom in and zoom out do not cancel
					// out. Starting from 1.0, zoom in gives 1.2, and a following zoom out gives
					// 0.96.
					double newPageScale = mPageView.m_scale * 1.2;
					mLabelView.setPageScale(newPageScale);
				}
				break;
			}
			case R.id.llZoomOut:{
				if(mPageView!=null){
					double newPageScale = mPageView.m_scale * 0.8;
					mLabelView.setPageScale(newPageScale);
				}
				break;
			}
			case R.id.llZoomFit:{
				if(mLabelView!=null){
					// Fits the page to the label view's width. The same click is triggered after
					// load, rotation, page and setup changes, and every undo/redo restore.
					mLabelView.setPageScaleToFitWidth();
				}
				break;
			}
			case R.id.llText:{
				if(mPageView!=null){
					View view = getLayoutInflater().inflate(R.layout.layout_create_text, null);
					EditText etTextData = view.findViewById(R.id.editTextTextData);
					Spinner spinnerTextFontSize = view.findViewById(R.id.spinnerTextFontSize);
					CheckBox checkBoxTextLineWrap = view.findViewById(R.id.checkBoxTextLineWrap);
					etTextData.setText("");
					// The font size spinner starts at its fourth entry (index 3). The position for
					// the new item comes from suitableNewItemPosition, below the items already on
					// the page.
					spinnerTextFontSize.setSelection(3);
					PointF pointF = suitableNewItemPosition();
					new AlertDialog.Builder(this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Context context = view.getContext();
									String data = etTextData.getText().toString();
									// An empty entry falls back to the field's hint text. The item
									// is refused with a toast only if the hint is empty as well.
									if (data.isEmpty()){
										data = etTextData.getHint().toString();
									}
									if(data.isEmpty()){
										Toast.makeText(context, R.string.edittemplate_string_format_invalid, Toast.LENGTH_SHORT).show();
										return;
									}
									// The typed text is wrapped as one constant field (type 0) and
									// combined into the single encoded EPL string that item data
									// stores. Even plain text therefore passes through the field
									// encoding.
									List<EPLStringDataField> lst = new ArrayList<>();
									lst.add(new EPLStringDataField(0, data));
                                    data = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(lst);
									// With line wrap unchecked, a plain DSItemText is created and
									// no box size is set here. With it checked, a DSItemTextV1 is
									// created with a 20 x 3 mm box and its own alignment, spacing,
									// underline and alpha settings.
									if(!checkBoxTextLineWrap.isChecked()){
										DSItemText item = new DSItemText(context);
										item.m_dpi = mPageView.m_dpi;
										item.m_scale = mPageView.m_scale;
										item.m_itemData = new EPLStringData(data);
										// m_itemData holds the encoded string and m_data holds the
										// text translated through the page data. Both are set
										// before renderContent draws the item.
										item.m_data = mPageData.translate(item.m_itemData);
										item.m_fontType = 1;
										item.m_fontName = "";
                                        try{
                                            // If the spinner value does not parse as an integer,
                                            // the item keeps its default font size and creation
                                            // continues.
                                            item.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
                                        } catch (Throwable e){
                                            e.printStackTrace();
                                        }
										item.m_widthScale = 1;
										item.m_heightScale = 1;
										item.m_bold = false;
										item.m_inverse = false;
										item.m_rotation = 0;
										item.m_mmx = pointF.x;
										item.m_mmy = pointF.y;
										// Render, update view, add, select and stage, in that
										// order. The item is drawn and placed before it joins the
										// page, it becomes the only selection, and the undo
										// snapshot then includes it; the other item creators
										// follow the same sequence.
										item.renderContent();
										item.updateView();
										mPageView.addChildItemView(item);
										DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
										mUndoRedoManager.Stage();
									} else {
										DSItemTextV1 item = new DSItemTextV1(context);
										item.m_dpi = mPageView.m_dpi;
										item.m_scale = mPageView.m_scale;
										item.m_itemData = new EPLStringData(data);
										item.m_data = mPageData.translate(item.m_itemData);
										item.m_fontType = 1;
										item.m_fontName = "";
                                        try{
                                            item.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
                                        } catch (Throwable e){
                                            e.printStackTrace();
                                        }
										item.m_lineSpacing = 0;
										item.m_widthScale = 1;
										item.m_heightScale = 1;
										item.m_textAlignment = 0;
										// Alignment is 1 | 0x10 = 0x11: horizontal choice in the
										// low three bits, vertical in the 0x70 bits. The
										// properties dialog decodes this as index 0 in both
										// alignment spinners.
										item.m_textAlignment |= 1;
										item.m_textAlignment |= 0x10;
										item.m_bold = false;
										item.m_inverse = false;
										item.m_underline = false;
										item.m_alpha = 0;
										item.m_rotation = 0;
										item.m_mmx = pointF.x;
										item.m_mmy = pointF.y;
										item.m_mmw = 20;
										item.m_mmh = 3;
										item.renderContent();
										item.updateView();
										mPageView.addChildItemView(item);
										DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
										mUndoRedoManager.Stage();
									}
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llQrcode:{
				if(mPageView!=null){
					final View view = getLayoutInflater().inflate(R.layout.layout_create_qrcode, null);
					final EditText etQrcodeData = view.findViewById(R.id.editTextQrcodeData);
					// The QR dialog starts with sample text and the next free position. An empty
					// field is refused with a toast, and nothing is added.
					etQrcodeData.setText("Welcome");
					final PointF pointF = suitableNewItemPosition();
					new AlertDialog.Builder(this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Context context = view.getContext();
									String data = etQrcodeData.getText().toString();
									if (data.isEmpty()){
										Toast.makeText(context, R.string.edittemplate_string_format_invalid, Toast.LENGTH_SHORT).show();
										return;
									}
									List<EPLStringDataField> lst = new ArrayList<>();
									lst.add(new EPLStringDataField(0, data));
                                    data = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(lst);
									DSItemQrcodeV1 item = new DSItemQrcodeV1(context);
									item.m_dpi = mPageView.m_dpi;
									item.m_scale = mPageView.m_scale;
									item.m_itemData = new EPLStringData(data);
									item.m_data = mPageData.translate(item.m_itemData);
									// Defaults are error correction 0, unit width 4, version 0 and
									// alignment 2 | 0x20 = 0x22. The properties dialog shows 0x22
									// as index 1 in both alignment spinners and unit width 4 as
									// index 3.
									item.m_ecc = 0;
									item.m_unitWidth = 4;
									item.m_version = 0;
									item.m_qrcodeAlignment = 0;
									item.m_qrcodeAlignment |= 2;
									item.m_qrcodeAlignment |= 0x20;
									item.m_mmx = pointF.x;
									item.m_mmy = pointF.y;
									item.renderContent();
									item.updateView();
									mPageView.addChildItemView(item);
									DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
									mUndoRedoManager.Stage();
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llBarcode:{
				if(mPageView!=null){
					final View view = getLayoutInflater().inflate(R.layout.layout_create_barcode, null);
					final EditText etBarcodeData = view.findViewById(R.id.editTextBarcodeData);
					final Spinner spinnerBarcodeType = view.findViewById(R.id.spinnerBarcodeType);
					etBarcodeData.setText("\"No.123456\"");
					final PointF pointF = suitableNewItemPosition();
					// The dialog opens on spinner position 8. The listener below then replaces the
					// data field with the sample value for whichever type is selected.
					spinnerBarcodeType.setSelection(8);
					spinnerBarcodeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Each spinner position picks the sample value at the same index of
							// this twelve-entry array. The array order therefore has to track the
							// spinner's entries.
							String[] testcase = {"12345678901", "123456", "123456789012", "1234567", "39", "25", "A123456A", "93", "No.123456", "11", "123456","12345678901234" };
							etBarcodeData.setText(testcase[position]);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					new AlertDialog.Builder(this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Context context = view.getContext();
									String data = etBarcodeData.getText().toString();
									if (data.isEmpty()){
										Toast.makeText(context, R.string.edittemplate_string_format_invalid, Toast.LENGTH_SHORT).show();
										return;
									}
									List<EPLStringDataField> lst = new ArrayList<>();
									lst.add(new EPLStringDataField(0, data));
									data = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(lst);
									DSItemBarcodeV1 item = new DSItemBarcodeV1(context);
									item.m_dpi = mPageView.m_dpi;
									item.m_scale = mPageView.m_scale;
									item.m_itemData = new EPLStringData(data);
									item.m_data = mPageData.translate(item.m_itemData);
									// Defaults are unit width 2, rotation 0, text position 1,
									// alignment 0x22 and a 6 mm bar height. The properties dialog
									// shows unit width 2 as index 1.
									item.m_barcodeUnitWidth = 2;
									item.m_rotation = 0;
									// ITF14 does not use its spinner position as barcode type
									if ("ITF14".equals(spinnerBarcodeType.getSelectedItem())) {
										item.m_barcodeType = 0x1C;
									} else {
										// Types other than ITF14 use the spinner position itself
										// as the type code. Reordering the spinner's entries would
										// therefore change which type is created.
										item.m_barcodeType = spinnerBarcodeType.getSelectedItemPosition();
									}
									item.m_barcodeTextPosition = 1;
									item.m_barcodeAlignment = 0;
									item.m_barcodeAlignment |= 2;
									item.m_barcodeAlignment |= 0x20;
									item.m_mmx = pointF.x;
									item.m_mmy = pointF.y;
									item.m_mmBarcodeHeight = 6;
									item.renderContent();
									item.updateView();
									mPageView.addChildItemView(item);
									DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
									mUndoRedoManager.Stage();
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llRect:{
				if(mPageView!=null){
					final View view = getLayoutInflater().inflate(R.layout.layout_edit_rect, null);
					final EditText etRectLeft = view.findViewById(R.id.editTextRectLeft);
					final EditText etRectTop = view.findViewById(R.id.editTextRectTop);
					final EditText etRectWidth = view.findViewById(R.id.editTextRectWidth);
					final EditText etRectHeight = view.findViewById(R.id.editTextRectHeight);
					Spinner spinnerRectColor = view.findViewById(R.id.spinnerRectColor);
					PointF pointF = suitableNewItemPosition();
					// Locale.CHINA formats with a dot as the decimal separator, which
					// Double.parseDouble reads back on OK. A locale with a decimal comma would
					// produce text the parser rejects.
					etRectLeft.setText(String.format(Locale.CHINA, "%.2f", pointF.x));
					etRectTop.setText(String.format(Locale.CHINA, "%.2f", pointF.y));
					etRectWidth.setText("10");
					etRectHeight.setText("5");
					spinnerRectColor.setSelection(0);
					new AlertDialog.Builder(this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Context context = view.getContext();
									DSItemRect item = new DSItemRect(context);
									item.m_dpi = mPageView.m_dpi;
									item.m_scale = mPageView.m_scale;
									// Spinner index 0 gives black, and any other index gives
									// white.
									if(spinnerRectColor.getSelectedItemPosition() == 0){
										item.m_rectColor = Color.BLACK;
									} else {
										item.m_rectColor = Color.WHITE;
									}
									// Fields are parsed in order, and the first bad entry stops
									// the rest. If the width is not a number, x and y are applied
									// but width and height keep the new item's defaults, and the
									// item is still added.
									try{
										item.m_mmx = Double.parseDouble(etRectLeft.getText().toString());
										item.m_mmy = Double.parseDouble(etRectTop.getText().toString());
										item.m_mmw = Double.parseDouble(etRectWidth.getText().toString());
										item.m_mmh = Double.parseDouble(etRectHeight.getText().toString());
									} catch (Throwable e){
										e.printStackTrace();
									}
									item.renderContent();
									item.updateView();
									mPageView.addChildItemView(item);
									DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
									mUndoRedoManager.Stage();
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llLine:{
				if(mPageView!=null){
					final View view = getLayoutInflater().inflate(R.layout.layout_edit_line_v1, null);
					final EditText etLineStartX = view.findViewById(R.id.editTextLineStartX);
					final EditText etLineStartY = view.findViewById(R.id.editTextLineStartY);
					final EditText etLineLength = view.findViewById(R.id.editTextLineLength);
					final EditText etLineThickness = view.findViewById(R.id.editTextLineThickness);
					final Spinner spinnerLineColor = view.findViewById(R.id.spinnerLineColor);
					final PointF pointF = suitableNewItemPosition();
					etLineStartX.setText(String.format(Locale.CHINA, "%.2f", pointF.x));
					etLineStartY.setText(String.format(Locale.CHINA, "%.2f", pointF.y));
					etLineLength.setText("20");
					etLineThickness.setText("0.25");
					spinnerLineColor.setSelection(0);
					new AlertDialog.Builder(this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Context context = view.getContext();
									DSItemLineV1 item = new DSItemLineV1(context);
									item.m_dpi = mPageView.m_dpi;
									item.m_scale = mPageView.m_scale;
									if(spinnerLineColor.getSelectedItemPosition() == 0){
										item.m_lineColor = Color.BLACK;
									} else {
										item.m_lineColor = Color.WHITE;
									}
									try{
										double startPosX = Double.parseDouble(etLineStartX.getText().toString());
										double startPosY = Double.parseDouble(etLineStartY.getText().toString());
										double lineLength = Double.parseDouble(etLineLength.getText().toString());
										double lineThickness = Double.parseDouble(etLineThickness.getText().toString());
										// The new line is built from start point, length and
										// thickness at 0 degrees, and this call sets the item's
										// geometry. If any field fails to parse the call is
										// skipped entirely, and the line keeps its default
										// geometry.
										DSUtils.setLine_StartPos_Length_Thickness_Degree(item, startPosX, startPosY, lineLength, lineThickness, 0);
									} catch (Throwable e){
										e.printStackTrace();
									}
									item.renderContent();
									item.updateView();
									mPageView.addChildItemView(item);
									DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
									mUndoRedoManager.Stage();
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llBox:{
				if(mPageView!=null){
					final View view = getLayoutInflater().inflate(R.layout.layout_edit_box, null);
					final EditText etBoxLeft = view.findViewById(R.id.editTextBoxLeft);
					final EditText etBoxTop = view.findViewById(R.id.editTextBoxTop);
					final EditText etBoxWidth = view.findViewById(R.id.editTextBoxWidth);
					final EditText etBoxHeight = view.findViewById(R.id.editTextBoxHeight);
					final EditText etBoxBorderThickness = view.findViewById(R.id.editTextBoxBorderThickness);
					PointF pointF = suitableNewItemPosition();
					etBoxLeft.setText(String.format(Locale.CHINA, "%.2f", pointF.x));
					etBoxTop.setText(String.format(Locale.CHINA, "%.2f", pointF.y));
					etBoxWidth.setText("10");
					etBoxHeight.setText("5");
					etBoxBorderThickness.setText("0.25");
					new AlertDialog.Builder(this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Context context = view.getContext();
									DSItemBox item = new DSItemBox(context);
									item.m_dpi = mPageView.m_dpi;
									item.m_scale = mPageView.m_scale;
									// A new box always gets a black border; the dialog offers no
									// colour choice.
									item.m_boxBorderColor = Color.BLACK;
									try{
										item.m_mmx = Double.parseDouble(etBoxLeft.getText().toString());
										item.m_mmy = Double.parseDouble(etBoxTop.getText().toString());
										item.m_mmw = Double.parseDouble(etBoxWidth.getText().toString());
										item.m_mmh = Double.parseDouble(etBoxHeight.getText().toString());
										item.m_mmBoxBorderWidth = Double.parseDouble(etBoxBorderThickness.getText().toString());
									} catch (Throwable e){
										e.printStackTrace();
									}
									item.renderContent();
									item.updateView();
									mPageView.addChildItemView(item);
									DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
									mUndoRedoManager.Stage();
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llImage:{
				// Opens an image picker. The chosen bitmap is scaled and placed in
				// onActivityResult under RequestCode_SelectImage.
				ImageUtils.selectImage(this, RequestCode_SelectImage);
				break;
			}
			case R.id.llLogo:{
				// Opens SelectLogoActivity. The returned logo path is handled in onActivityResult
				// under RequestCode_SelectLogo.
				Intent intent = new Intent(this, SelectLogoActivity.class);
				startActivityForResult(intent, RequestCode_SelectLogo);
				break;
			}
			case R.id.llPage:{
				if(mPageView!=null){
					// The helper edits a copy of mPageLayout and returns it as JSON. The handler
					// loads that JSON, copies the template size to the page, relays the view and
					// its children, re-translates item data, refits the zoom and stages one undo
					// step.
					new ConfigPageSizeDialogHelper(this, mPageLayout).showDialog(new ConfigPageSizeDialogHelper.OnClickedListener() {
						@Override
						public void onButtonOkClicked(String jsonPageLayout) {
							mPageLayout.loadFromJsonString(jsonPageLayout);
							mPageView.m_mmw = mPageLayout.m_templateWidth;
							mPageView.m_mmh = mPageLayout.m_templateHeight;
							mPageView.updateLayout();
							mPageView.updateChilds();
							EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
							llZoomFit.performClick();
							mUndoRedoManager.Stage();
						}
					});
				}
				break;
			}
			case R.id.llSetup:{
				if(mPageView!=null){
					View view = getLayoutInflater().inflate(R.layout.layout_setup_page, null);
					EditText editTextPageWidth = view.findViewById(R.id.editTextPageWidth);
					EditText editTextPageHeight = view.findViewById(R.id.editTextPageHeight);
					Spinner spinnerPageDpi = view.findViewById(R.id.spinnerPageDpi);
					Spinner spinnerPagePrintSpeed = view.findViewById(R.id.spinnerPagePrintSpeed);
					Spinner spinnerPagePrintDensity = view.findViewById(R.id.spinnerPagePrintDensity);
					Spinner spinnerPageUpsideDownPrint = view.findViewById(R.id.spinnerPageUpsideDownPrint);
					Spinner spinnerPageDateFormat = view.findViewById(R.id.spinnerPageDateFormat);
					Spinner spinnerPageTimeFormat = view.findViewById(R.id.spinnerPageTimeFormat);
					EditText editTextPagePrintCopies = view.findViewById(R.id.editTextPagePrintCopies);
					Spinner spinnerPageCutAfterPrint = view.findViewById(R.id.spinnerPageCutAfterPrint);

					// Width and height are shown for reference but cannot be edited in this
					// dialog. Page size is changed through the page dialog.
					editTextPageWidth.setEnabled(false);
					editTextPageHeight.setEnabled(false);
					// OK parses the text back into m_mmw and m_mmh, so the exact value is shown: a
					// 48.5 mm page is shown as "48.5" and stays 48.5 mm after OK.
					editTextPageWidth.setText("" + mPageView.m_mmw);
					editTextPageHeight.setText("" + mPageView.m_mmh);

					// Dpi is treated as two choices. A rounded 203 selects index 0 and anything
					// else selects index 1, which OK turns into 300; for example, 600 shows as
					// index 1 and saves as 300.
					if((int)Math.round(mPageView.m_dpi) == 203){
						spinnerPageDpi.setSelection(0);
					} else {
						spinnerPageDpi.setSelection(1);
					}
					// Print speed maps directly to the spinner index, while density is offset by
					// one. Density -1 shows at index 0, and index 3 saves as 2.
					spinnerPagePrintSpeed.setSelection(mPageData.m_printSpeed_inchPerSecond);
					spinnerPagePrintDensity.setSelection(mPageData.m_printDensity + 1);
					spinnerPageUpsideDownPrint.setSelection(mPageData.m_upsideDownPrint ? 1 : 0);
					// Date and time formats are matched by exact string. If none matches, the
					// spinner keeps its default entry, and OK saves that entry.
					for(int i=0;i<spinnerPageDateFormat.getCount();i++){
						if(mPageData.m_dateVariableValueFormat.equals(spinnerPageDateFormat.getItemAtPosition(i))){
							spinnerPageDateFormat.setSelection(i);
							break;
						}
					}
					for(int i=0;i<spinnerPageTimeFormat.getCount();i++){
						if(mPageData.m_timeVariableValueFormat.equals(spinnerPageTimeFormat.getItemAtPosition(i))){
							spinnerPageTimeFormat.setSelection(i);
							break;
						}
					}
					// The copy count is formatted with Locale.CHINA for plain ASCII digits, which
					// Integer.parseInt reads back on OK.
					editTextPagePrintCopies.setText(String.format(Locale.CHINA, "%d", mPageData.m_printCopies));
					spinnerPageCutAfterPrint.setSelection(mPageData.m_cutPaper ? 1 : 0);

					new AlertDialog.Builder(EditTemplateActivity.this)
							.setView(view)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The spinner values are applied first. The text fields follow
									// inside the try block below.
									if(spinnerPageDpi.getSelectedItemPosition() == 0){
										mPageView.m_dpi = 203;
									} else {
										mPageView.m_dpi = 300;
									}
									mPageData.m_printSpeed_inchPerSecond = spinnerPagePrintSpeed.getSelectedItemPosition();
									mPageData.m_printDensity = spinnerPagePrintDensity.getSelectedItemPosition() - 1;
									mPageData.m_upsideDownPrint = spinnerPageUpsideDownPrint.getSelectedItemPosition() == 1 ? true : false;
									mPageData.m_cutPaper = spinnerPageCutAfterPrint.getSelectedItemPosition() == 1 ? true : false;
									mPageData.m_dateVariableValueFormat = spinnerPageDateFormat.getSelectedItem().toString();
									mPageData.m_timeVariableValueFormat = spinnerPageTimeFormat.getSelectedItem().toString();
									// Width, height and copies are parsed in this order, and a
									// failure leaves the later ones unchanged. For example, a
									// blank copies field keeps the old copy count while width and
									// height are applied.
									try{
										mPageView.m_mmw = Double.parseDouble(editTextPageWidth.getText().toString());
										mPageView.m_mmh = Double.parseDouble(editTextPageHeight.getText().toString());
										mPageData.m_printCopies = Integer.parseInt(editTextPagePrintCopies.getText().toString());
									} catch (Throwable e){
										e.printStackTrace();
									}
									// The same relayout sequence as the page dialog is used,
									// because dpi or size may have changed. Items are
									// re-translated too, since date and time formats feed into
									// variable text.
									mPageView.updateLayout();
									mPageView.updateChilds();
									EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
									llZoomFit.performClick();
									mUndoRedoManager.Stage();
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
				break;
			}
			case R.id.llVariables:{
				View view = getLayoutInflater().inflate(R.layout.layout_show_variables, null);
				final Button buttonAddVariable = view.findViewById(R.id.buttonAddVariable);
				final Button buttonDelVariable = view.findViewById(R.id.buttonDelVariable);
				final ListView listViewVariables = view.findViewById(R.id.listViewVariables);
				// The dialog works on a copy of the variable map, and the page data only receives
				// it on the outer OK. putAll copies the map entries, not the EPLVariable objects,
				// so the item dialog edits objects that the page data also holds.
				final Map<Integer, EPLPageData.EPLVariable> variables = new HashMap<>();
				variables.putAll(mPageData.m_variableMap);
				final EPLVariableListAdapter listAdapter = new EPLVariableListAdapter(this, variables);
				listViewVariables.setAdapter(listAdapter);
				buttonAddVariable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EPLPageData.EPLVariable newVariable = new EPLPageData.EPLVariable();
						// New variables are numbered by the current map size, so keys stay 0..n-1
						// while additions and deletions happen at the end. With V0 and V1 present,
						// add creates V2 under key 2.
						newVariable.m_variableNumber = variables.size();
						newVariable.m_variablePrompt = String.format(Locale.CHINA, "%s %d", getResources().getString(R.string.edittemplate_variable), newVariable.m_variableNumber);
						variables.put(newVariable.m_variableNumber, newVariable);
						listAdapter.notifyDataSetChanged();
						listViewVariables.setSelection(variables.size()-1);
					}
				});
				buttonDelVariable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(variables.size()>0){
							// remove(size - 1) passes a boxed Integer key, not a list position.
							// With keys 0, 1 and 2, it removes V2.
							variables.remove(variables.size() - 1);
							listAdapter.notifyDataSetChanged();
							if(variables.size()>0){
								listViewVariables.setSelection(variables.size()-1);
							}
						}
					}
				});
				listViewVariables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						View variableView = getLayoutInflater().inflate(R.layout.layout_edit_variables, null);
						TextView tvVariableName = variableView.findViewById(R.id.tvVariableName);
						EditText etVariablePrompt = variableView.findViewById(R.id.etVariablePrompt);
						EditText etVariableValue = variableView.findViewById(R.id.etVariableValue);
						EditText etFieldMaximumLength = variableView.findViewById(R.id.etFieldMaximumLength);
						Spinner spinnerFieldJustification = variableView.findViewById(R.id.spinnerFieldJustification);
						EditText etFieldFillChar = variableView.findViewById(R.id.etFieldFillChar);
						// The clicked list position is used as the map key. This matches the
						// displayed row while the keys run 0..n-1.
						final EPLPageData.EPLVariable variable = variables.get(position);
						tvVariableName.setText(String.format(Locale.CHINA, "V%d", variable.m_variableNumber));
						etVariablePrompt.setText(""+variable.m_variablePrompt);
						etVariableValue.setText(""+variable.m_variableValue);
						etFieldMaximumLength.setText(String.format(Locale.CHINA, "%d", variable.m_fieldMaximumLength));
						// Justification letters N, L, C and R map to spinner indexes 0 to 3. Any
						// other letter leaves the spinner on its default entry.
						switch(variable.m_fieldJustification){
							case 'N':
								spinnerFieldJustification.setSelection(0);
								break;
							case 'L':
								spinnerFieldJustification.setSelection(1);
								break;
							case 'C':
								spinnerFieldJustification.setSelection(2);
								break;
							case 'R':
								spinnerFieldJustification.setSelection(3);
								break;
						}
						etFieldFillChar.setText(""+variable.m_fieldFillChar);
						new AlertDialog.Builder(variableView.getContext())
								.setView(variableView)
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										variable.m_variablePrompt = etVariablePrompt.getText().toString();
										variable.m_variableValue = etVariableValue.getText().toString();
										try{
											// A maximum length that does not parse leaves the
											// previous value in place. Prompt and value are
											// already applied by then.
											variable.m_fieldMaximumLength = Integer.parseInt(etFieldMaximumLength.getText().toString());
										} catch (Throwable e){
											e.printStackTrace();
										}
										// The fill character is trimmed; blank input becomes a
										// space, and otherwise the first character is kept. So "0"
										// gives '0' and "ab" gives 'a'.
										String fillchar = etFieldFillChar.getText().toString().trim();
										if(fillchar.isEmpty()){
											variable.m_fieldFillChar = ' ';
										} else {
											variable.m_fieldFillChar = fillchar.charAt(0);
										}
										switch (spinnerFieldJustification.getSelectedItemPosition()){
											case 0:
												variable.m_fieldJustification = 'N';
												break;
											case 1:
												variable.m_fieldJustification = 'L';
												break;
											case 2:
												variable.m_fieldJustification = 'C';
												break;
											case 3:
												variable.m_fieldJustification = 'R';
												break;
										}
										listAdapter.notifyDataSetChanged();
									}
								})
								.setNegativeButton(R.string.dialog_cancel, null)
								.show();
					}
				});
				new AlertDialog.Builder(this)
						.setView(view)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The page data's map is replaced with the working copy. Every
								// item is then re-translated, so text that refers to variables
								// shows the new values, and one undo step is staged.
								mPageData.m_variableMap = variables;
								EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
								mUndoRedoManager.Stage();
							}
						})
						.setNegativeButton(R.string.dialog_cancel, null)
						.show();
				break;
			}
			case R.id.llCounters:{
				View view = getLayoutInflater().inflate(R.layout.layout_show_counters, null);
				final Button buttonAddCounter = view.findViewById(R.id.buttonAddCounter);
				final Button buttonDelCounter = view.findViewById(R.id.buttonDelCounter);
				final ListView listViewCounters = view.findViewById(R.id.listViewCounters);
				// Counters use the same working-copy pattern as variables. putAll copies entries
				// only, so the item dialog edits EPLCounter objects that the page data also holds.
				final Map<Integer, EPLPageData.EPLCounter> counters = new HashMap<>();
				counters.putAll(mPageData.m_counterMap);
				final EPLCounterListAdapter listAdapter = new EPLCounterListAdapter(this, counters);
				listViewCounters.setAdapter(listAdapter);
				buttonAddCounter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EPLPageData.EPLCounter newCounter = new EPLPageData.EPLCounter();
						// Counters are numbered by map size, just like variables. With C0 present,
						// add creates C1 under key 1, and delete removes the boxed key size - 1.
						newCounter.m_counterNumber = counters.size();
						newCounter.m_counterPrompt = String.format(Locale.CHINA, "%s %d", getResources().getString(R.string.edittemplate_counter), newCounter.m_counterNumber);
						counters.put(newCounter.m_counterNumber, newCounter);
						listAdapter.notifyDataSetChanged();
						listViewCounters.setSelection(counters.size()-1);
					}
				});
				buttonDelCounter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(counters.size()>0){
							counters.remove(counters.size() - 1);
							listAdapter.notifyDataSetChanged();
							if(counters.size()>0){
								listViewCounters.setSelection(counters.size()-1);
							}
						}
					}
				});
				listViewCounters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						View counterView = getLayoutInflater().inflate(R.layout.layout_edit_counters, null);
						TextView tvCounterName = counterView.findViewById(R.id.tvCounterName);
						EditText etCounterPrompt = counterView.findViewById(R.id.etCounterPrompt);
						EditText etCounterValue = counterView.findViewById(R.id.etCounterValue);
						EditText etCounterIncrement = counterView.findViewById(R.id.etCounterIncrement);
						EditText etFieldMaximumLength = counterView.findViewById(R.id.etFieldMaximumLength);
						Spinner spinnerFieldJustification = counterView.findViewById(R.id.spinnerFieldJustification);
						EditText etFieldFillChar = counterView.findViewById(R.id.etFieldFillChar);
						// The list position is used as the counter key. This matches the row while
						// the keys run 0..n-1.
						final EPLPageData.EPLCounter counter = counters.get(position);
						tvCounterName.setText(String.format(Locale.CHINA, "C%d", counter.m_counterNumber));
						etCounterPrompt.setText(""+counter.m_counterPrompt);
						etCounterValue.setText(""+counter.m_counterValue);
						etCounterIncrement.setText(""+counter.m_counterIncrement);
						etFieldMaximumLength.setText(String.format(Locale.CHINA, "%d", counter.m_fieldMaximumLength));
						switch(counter.m_fieldJustification){
							case 'N':
								spinnerFieldJustification.setSelection(0);
								break;
							case 'L':
								spinnerFieldJustification.setSelection(1);
								break;
							case 'C':
								spinnerFieldJustification.setSelection(2);
								break;
							case 'R':
								spinnerFieldJustification.setSelection(3);
								break;
						}
						etFieldFillChar.setText(""+counter.m_fieldFillChar);
						new AlertDialog.Builder(counterView.getContext())
								.setView(counterView)
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										counter.m_counterPrompt = etCounterPrompt.getText().toString();
										// The counter value is kept as text. Increment and maximum
										// length are parsed in order, so a bad increment also
										// skips the maximum length, which keeps its previous
										// value.
										counter.m_counterValue = etCounterValue.getText().toString();
										try{
											counter.m_counterIncrement = Integer.parseInt(etCounterIncrement.getText().toString());
											counter.m_fieldMaximumLength = Integer.parseInt(etFieldMaximumLength.getText().toString());
										} catch (Throwable e){
											e.printStackTrace();
										}
										String fillchar = etFieldFillChar.getText().toString().trim();
										if(fillchar.isEmpty()){
											counter.m_fieldFillChar = ' ';
										} else {
											counter.m_fieldFillChar = fillchar.charAt(0);
										}
										switch (spinnerFieldJustification.getSelectedItemPosition()){
											case 0:
												counter.m_fieldJustification = 'N';
												break;
											case 1:
												counter.m_fieldJustification = 'L';
												break;
											case 2:
												counter.m_fieldJustification = 'C';
												break;
											case 3:
												counter.m_fieldJustification = 'R';
												break;
										}
										listAdapter.notifyDataSetChanged();
									}
								})
								.setNegativeButton(R.string.dialog_cancel, null)
								.show();
					}
				});
				new AlertDialog.Builder(this)
						.setView(view)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPageData.m_counterMap = counters;
								EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
								mUndoRedoManager.Stage();
							}
						})
						.setNegativeButton(R.string.dialog_cancel, null)
						.show();
				break;
			}
			case R.id.llProperties:{
				if(mPageView!=null){
					// A dialog opens only for a single selection and is chosen by the item's type
					// code. The isInstance check guards each cast, so an item whose class does not
					// match its type code gets no dialog.
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size() == 1){
						DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
						switch (itemView_selected.getItemType()){
							// text
							case 1:{
								if(DSItemText.class.isInstance(itemView_selected)){
									final DSItemText itemView = (DSItemText)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_text, null);

									final EditText editTextTextLeft = view.findViewById(R.id.editTextTextLeft);
									final EditText editTextTextTop = view.findViewById(R.id.editTextTextTop);

									final Spinner spinnerTextFontSize = view.findViewById(R.id.spinnerTextFontSize);
									final Spinner spinnerTextWidthScale = view.findViewById(R.id.spinnerTextWidthScale);
									final Spinner spinnerTextHeightScale = view.findViewById(R.id.spinnerTextHeightScale);
									final CheckBox checkBoxTextBold = view.findViewById(R.id.checkBoxTextBold);
									final CheckBox checkBoxTextInverse = view.findViewById(R.id.checkBoxTextInverse);
									final Spinner spinnerTextRotation = view.findViewById(R.id.spinnerTextRotation);

									editTextTextLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextTextTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));

									// The font size spinner is matched by the size's decimal text.
									// A size missing from the list leaves the spinner on its
									// default entry, and OK then saves that entry.
									for(int i=0;i<spinnerTextFontSize.getCount();i++){
										if(String.format(Locale.CHINA, "%d", itemView.m_fontSize).equals(spinnerTextFontSize.getItemAtPosition(i))){
											spinnerTextFontSize.setSelection(i);
											break;
										}
									}
									// Width and height scales are 1-based values shown on 0-based
									// spinners. Scale 2 shows at index 1, and index 1 saves as 2.
									spinnerTextWidthScale.setSelection(itemView.m_widthScale-1);
									spinnerTextHeightScale.setSelection(itemView.m_heightScale-1);
									checkBoxTextBold.setChecked(itemView.m_bold);
									checkBoxTextInverse.setChecked(itemView.m_inverse);
									// Rotation is shown as quarter turns. For example, 270 degrees
									// selects index 3, and OK stores the index times 90.
									spinnerTextRotation.setSelection((int)Math.round(itemView.m_rotation / 90));

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try{
														itemView.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.m_widthScale = spinnerTextWidthScale.getSelectedItemPosition()+1;
													itemView.m_heightScale = spinnerTextHeightScale.getSelectedItemPosition()+1;
													itemView.m_bold = checkBoxTextBold.isChecked();
													itemView.m_inverse = checkBoxTextInverse.isChecked();
													itemView.m_rotation = spinnerTextRotation.getSelectedItemPosition() * 90;
													try{
														itemView.m_mmx = Double.parseDouble(editTextTextLeft.getText().toString());
														itemView.m_mmy = Double.parseDouble(editTextTextTop.getText().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													// selectionChanged is called directly so that the
													// tool bars and the inline text field reflect the
													// edited item.
													selectionChanged(mPageView);
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// wrapping text
							case 8:{
								if(DSItemTextV1.class.isInstance(itemView_selected)){
									final DSItemTextV1 itemView = (DSItemTextV1)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_text_v1, null);

									final EditText editTextTextLeft = view.findViewById(R.id.editTextTextLeft);
									final EditText editTextTextTop = view.findViewById(R.id.editTextTextTop);
									final EditText editTextTextWidth = view.findViewById(R.id.editTextTextWidth);
									final EditText editTextTextHeight = view.findViewById(R.id.editTextTextHeight);
									final Spinner spinnerTextFontSize = view.findViewById(R.id.spinnerTextFontSize);
									final EditText editTextTextLineSpacing = view.findViewById(R.id.editTextTextLineSpacing);
									final Spinner spinnerTextWidthScale = view.findViewById(R.id.spinnerTextWidthScale);
									final Spinner spinnerTextHeightScale = view.findViewById(R.id.spinnerTextHeightScale);
									final Spinner spinnerTextHorizontalAlignment = view.findViewById(R.id.spinnerTextHorizontalAlignment);
									final Spinner spinnerTextVerticalAlignment = view.findViewById(R.id.spinnerTextVerticalAlignment);

									final CheckBox checkBoxTextBold = view.findViewById(R.id.checkBoxTextBold);
									final CheckBox checkBoxTextInverse = view.findViewById(R.id.checkBoxTextInverse);
									final CheckBox checkBoxTextUnderline = view.findViewById(R.id.checkBoxTextUnderline);
									final Spinner spinnerTextAlpha = view.findViewById(R.id.spinnerTextAlpha);
									final Spinner spinnerTextRotation = view.findViewById(R.id.spinnerTextRotation);

									editTextTextLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextTextTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));
									editTextTextWidth.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmw));
									editTextTextHeight.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmh));

									for(int i=0;i<spinnerTextFontSize.getCount();i++){
										if(String.format(Locale.CHINA, "%d", itemView.m_fontSize).equals(spinnerTextFontSize.getItemAtPosition(i))){
											spinnerTextFontSize.setSelection(i);
											break;
										}
									}
									editTextTextLineSpacing.setText(String.format(Locale.CHINA, "%d", itemView.m_lineSpacing));
									spinnerTextWidthScale.setSelection(itemView.m_widthScale-1);
									spinnerTextHeightScale.setSelection(itemView.m_heightScale-1);

									// Decodes the alignment bit set. 0x11 gives horizontal 1 and
									// vertical 0x10, so both spinners go to index 0; values
									// outside the three known bits per axis leave the spinners
									// untouched.
									switch (itemView.m_textAlignment & 7){
										case 1:
											spinnerTextHorizontalAlignment.setSelection(0);
											break;
										case 2:
											spinnerTextHorizontalAlignment.setSelection(1);
											break;
										case 4:
											spinnerTextHorizontalAlignment.setSelection(2);
											break;
									}
									switch (itemView.m_textAlignment & 0x70){
										case 0x10:
											spinnerTextVerticalAlignment.setSelection(0);
											break;
										case 0x20:
											spinnerTextVerticalAlignment.setSelection(1);
											break;
										case 0x40:
											spinnerTextVerticalAlignment.setSelection(2);
											break;
									}

									checkBoxTextBold.setChecked(itemView.m_bold);
									checkBoxTextInverse.setChecked(itemView.m_inverse);
									checkBoxTextUnderline.setChecked(itemView.m_underline);
									// Alpha is shown as tenths: 0.3 selects index 3. OK parses the
									// chosen spinner text back as the new alpha.
									spinnerTextAlpha.setSelection((int)Math.round(itemView.m_alpha / 0.1));
									spinnerTextRotation.setSelection((int)Math.round(itemView.m_rotation / 90));

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try{
														itemView.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													try{
														itemView.m_lineSpacing = Integer.parseInt(editTextTextLineSpacing.getText().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.m_widthScale = spinnerTextWidthScale.getSelectedItemPosition()+1;
													itemView.m_heightScale = spinnerTextHeightScale.getSelectedItemPosition()+1;
													// Alignment is rebuilt from zero so that no old bits
													// survive. Horizontal index 1 with vertical index 2
													// gives 2 | 0x40 = 0x42.
													itemView.m_textAlignment = 0;
													switch (spinnerTextHorizontalAlignment.getSelectedItemPosition()){
														case 0:
															itemView.m_textAlignment |= 1;
															break;
														case 1:
															itemView.m_textAlignment |= 2;
															break;
														case 2:
															itemView.m_textAlignment |= 4;
															break;
													}
													switch (spinnerTextVerticalAlignment.getSelectedItemPosition()){
														case 0:
															itemView.m_textAlignment |= 0x10;
															break;
														case 1:
															itemView.m_textAlignment |= 0x20;
															break;
														case 2:
															itemView.m_textAlignment |= 0x40;
															break;
													}
													itemView.m_bold = checkBoxTextBold.isChecked();
													itemView.m_inverse = checkBoxTextInverse.isChecked();
													itemView.m_underline = checkBoxTextUnderline.isChecked();
													try{
														itemView.m_alpha = Double.parseDouble(spinnerTextAlpha.getSelectedItem().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.m_rotation = spinnerTextRotation.getSelectedItemPosition() * 90;
													try{
														itemView.m_mmx = Double.parseDouble(editTextTextLeft.getText().toString());
														itemView.m_mmy = Double.parseDouble(editTextTextTop.getText().toString());
														itemView.m_mmw = Double.parseDouble(editTextTextWidth.getText().toString());
														itemView.m_mmh = Double.parseDouble(editTextTextHeight.getText().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													selectionChanged(mPageView);
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// barcode
							case 9: {
								if(DSItemBarcodeV1.class.isInstance(itemView_selected)){
									final DSItemBarcodeV1 itemView = (DSItemBarcodeV1)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_barcode_v1, null);

									final EditText editTextBarcodeLeft = view.findViewById(R.id.editTextBarcodeLeft);
									final EditText editTextBarcodeTop = view.findViewById(R.id.editTextBarcodeTop);
									final EditText editTextBarcodeHeight = view.findViewById(R.id.editTextBarcodeHeight);
									final Spinner spinnerBarcodeUnitWidth = view.findViewById(R.id.spinnerBarcodeUnitWidth);
									final Spinner spinnerBarcodeReadableTextPosition = view.findViewById(R.id.spinnerBarcodeReadableTextPosition);
									final Spinner spinnerBarcodeHorizontalAlignment = view.findViewById(R.id.spinnerBarcodeHorizontalAlignment);
									final Spinner spinnerBarcodeVerticalAlignment = view.findViewById(R.id.spinnerBarcodeVerticalAlignment);
									final Spinner spinnerBarcodeRotation = view.findViewById(R.id.spinnerBarcodeRotation);

									editTextBarcodeLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextBarcodeTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));
									editTextBarcodeHeight.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmBarcodeHeight));
									// Unit width is 1-based on a 0-based spinner, the text
									// position maps directly to its index, and the alignment is
									// decoded with the same masks as text.
									spinnerBarcodeUnitWidth.setSelection(itemView.m_barcodeUnitWidth-1);
									spinnerBarcodeReadableTextPosition.setSelection(itemView.m_barcodeTextPosition);
									switch (itemView.m_barcodeAlignment & 7){
										case 1:
											spinnerBarcodeHorizontalAlignment.setSelection(0);
											break;
										case 2:
											spinnerBarcodeHorizontalAlignment.setSelection(1);
											break;
										case 4:
											spinnerBarcodeHorizontalAlignment.setSelection(2);
											break;
									}
									switch (itemView.m_barcodeAlignment & 0x70){
										case 0x10:
											spinnerBarcodeVerticalAlignment.setSelection(0);
											break;
										case 0x20:
											spinnerBarcodeVerticalAlignment.setSelection(1);
											break;
										case 0x40:
											spinnerBarcodeVerticalAlignment.setSelection(2);
											break;
									}
									spinnerBarcodeRotation.setSelection((int)Math.round(itemView.m_rotation / 90));

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													itemView.m_barcodeUnitWidth = spinnerBarcodeUnitWidth.getSelectedItemPosition()+1;
													itemView.m_rotation = spinnerBarcodeRotation.getSelectedItemPosition() * 90;
													itemView.m_barcodeTextPosition = spinnerBarcodeReadableTextPosition.getSelectedItemPosition();
													itemView.m_barcodeAlignment = 0;
													switch (spinnerBarcodeHorizontalAlignment.getSelectedItemPosition()){
														case 0:
															itemView.m_barcodeAlignment |= 1;
															break;
														case 1:
															itemView.m_barcodeAlignment |= 2;
															break;
														case 2:
															itemView.m_barcodeAlignment |= 4;
															break;
													}
													switch (spinnerBarcodeVerticalAlignment.getSelectedItemPosition()){
														case 0:
															itemView.m_barcodeAlignment |= 0x10;
															break;
														case 1:
															itemView.m_barcodeAlignment |= 0x20;
															break;
														case 2:
															itemView.m_barcodeAlignment |= 0x40;
															break;
													}
													try{
														itemView.m_mmx = Double.parseDouble(editTextBarcodeLeft.getText().toString());
														itemView.m_mmy = Double.parseDouble(editTextBarcodeTop.getText().toString());
														itemView.m_mmBarcodeHeight = Double.parseDouble(editTextBarcodeHeight.getText().toString());
														// Width is zeroed together with the new position and
														// height, so the previous width is not passed into
														// renderContent. If an earlier parse fails, the
														// width keeps its old value.
														itemView.m_mmw = 0;
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													selectionChanged(mPageView);
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// QR code
							case 10:{
								if(DSItemQrcodeV1.class.isInstance(itemView_selected)){
									final DSItemQrcodeV1 itemView = (DSItemQrcodeV1)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_qrcode_v1, null);

									final EditText editTextQrcodeLeft = view.findViewById(R.id.editTextQrcodeLeft);
									final EditText editTextQrcodeTop = view.findViewById(R.id.editTextQrcodeTop);
									final Spinner spinnerQrcodeUnitWidth = view.findViewById(R.id.spinnerQrcodeUnitWidth);
									final Spinner spinnerQrcodeErrorCorrection = view.findViewById(R.id.spinnerQrcodeErrorCorrection);
                                    final Spinner spinnerQrcodeHorizontalAlignment = view.findViewById(R.id.spinnerQrcodeHorizontalAlignment);
                                    final Spinner spinnerQrcodeVerticalAlignment = view.findViewById(R.id.spinnerQrcodeVerticalAlignment);

									editTextQrcodeLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextQrcodeTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));
									spinnerQrcodeUnitWidth.setSelection(itemView.m_unitWidth-1);
									spinnerQrcodeErrorCorrection.setSelection(itemView.m_ecc);
									switch (itemView.m_qrcodeAlignment & 7){
										case 1:
											spinnerQrcodeHorizontalAlignment.setSelection(0);
											break;
										case 2:
											spinnerQrcodeHorizontalAlignment.setSelection(1);
											break;
										case 4:
											spinnerQrcodeHorizontalAlignment.setSelection(2);
											break;
									}
									switch (itemView.m_qrcodeAlignment & 0x70){
										case 0x10:
											spinnerQrcodeVerticalAlignment.setSelection(0);
											break;
										case 0x20:
											spinnerQrcodeVerticalAlignment.setSelection(1);
											break;
										case 0x40:
											spinnerQrcodeVerticalAlignment.setSelection(2);
											break;
									}

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													itemView.m_ecc = spinnerQrcodeErrorCorrection.getSelectedItemPosition();
													itemView.m_unitWidth = spinnerQrcodeUnitWidth.getSelectedItemPosition()+1;
                                                    itemView.m_qrcodeAlignment = 0;
                                                    switch (spinnerQrcodeHorizontalAlignment.getSelectedItemPosition()){
                                                        case 0:
                                                            itemView.m_qrcodeAlignment |= 1;
                                                            break;
                                                        case 1:
                                                            itemView.m_qrcodeAlignment |= 2;
                                                            break;
                                                        case 2:
                                                            itemView.m_qrcodeAlignment |= 4;
                                                            break;
                                                    }
                                                    switch (spinnerQrcodeVerticalAlignment.getSelectedItemPosition()){
                                                        case 0:
                                                            itemView.m_qrcodeAlignment |= 0x10;
                                                            break;
                                                        case 1:
                                                            itemView.m_qrcodeAlignment |= 0x20;
                                                            break;
                                                        case 2:
                                                            itemView.m_qrcodeAlignment |= 0x40;
                                                            break;
                                                    }
                                                    try{
                                                        itemView.m_mmx = Double.parseDouble(editTextQrcodeLeft.getText().toString());
                                                        itemView.m_mmy = Double.parseDouble(editTextQrcodeTop.getText().toString());
                                                        // Width and height are both zeroed with the new
                                                        // position, so the previous size is not carried into
                                                        // renderContent.
                                                        itemView.m_mmw = 0;
                                                        itemView.m_mmh = 0;
                                                    } catch (Throwable e){
                                                        e.printStackTrace();
                                                    }
													itemView.renderContent();
													itemView.updateView();
													selectionChanged(mPageView);
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// rectangle
							case 4:{
								if(DSItemRect.class.isInstance(itemView_selected)){
									final DSItemRect itemView = (DSItemRect)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_rect, null);

									final EditText editTextRectLeft = view.findViewById(R.id.editTextRectLeft);
									final EditText editTextRectTop = view.findViewById(R.id.editTextRectTop);
									final EditText editTextRectWidth = view.findViewById(R.id.editTextRectWidth);
									final EditText editTextRectHeight = view.findViewById(R.id.editTextRectHeight);
									final Spinner spinnerRectColor = view.findViewById(R.id.spinnerRectColor);

									editTextRectLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextRectTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));
									editTextRectWidth.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmw));
									editTextRectHeight.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmh));
									// Only exact black shows as index 0. Any other colour shows as
									// white at index 1, and OK stores the colour from the spinner.
									if(itemView.m_rectColor == Color.BLACK){
										spinnerRectColor.setSelection(0);
									} else {
										spinnerRectColor.setSelection(1);
									}

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if(spinnerRectColor.getSelectedItemPosition() == 0){
														itemView.m_rectColor = Color.BLACK;
													} else {
														itemView.m_rectColor = Color.WHITE;
													}
													try{
														itemView.m_mmx = Double.parseDouble(editTextRectLeft.getText().toString());
														itemView.m_mmy = Double.parseDouble(editTextRectTop.getText().toString());
														itemView.m_mmw = Double.parseDouble(editTextRectWidth.getText().toString());
														itemView.m_mmh = Double.parseDouble(editTextRectHeight.getText().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// line
							case 11:{
								if(DSItemLineV1.class.isInstance(itemView_selected)){
									final DSItemLineV1 itemView = (DSItemLineV1)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_line_v1, null);

									final EditText editTextLineStartX = view.findViewById(R.id.editTextLineStartX);
									final EditText editTextLineStartY = view.findViewById(R.id.editTextLineStartY);
									final EditText editTextLineLength = view.findViewById(R.id.editTextLineLength);
									final EditText editTextLineThickness = view.findViewById(R.id.editTextLineThickness);
									final Spinner spinnerLineColor = view.findViewById(R.id.spinnerLineColor);

									// The dialog shows the start point computed from the line's
									// geometry, not its box origin. OK rebuilds the line from that
									// point and keeps its current rotation.
									DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
									DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
									DSUtils.getLine_StartPos_EndPos(itemView, startPos, endPos);
									editTextLineStartX.setText(String.format(Locale.CHINA, "%.2f", startPos.x));
									editTextLineStartY.setText(String.format(Locale.CHINA, "%.2f", startPos.y));
									editTextLineLength.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmLineLength));
									editTextLineThickness.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmLineThickness));
									if(itemView.m_lineColor == Color.BLACK){
										spinnerLineColor.setSelection(0);
									} else {
										spinnerLineColor.setSelection(1);
									}
									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if(spinnerLineColor.getSelectedItemPosition() == 0){
														itemView.m_lineColor = Color.BLACK;
													} else {
														itemView.m_lineColor = Color.WHITE;
													}
													try{
														double startPosX = Double.parseDouble(editTextLineStartX.getText().toString());
														double startPosY = Double.parseDouble(editTextLineStartY.getText().toString());
														double lineLength = Double.parseDouble(editTextLineLength.getText().toString());
														double lineThickness = Double.parseDouble(editTextLineThickness.getText().toString());
														DSUtils.setLine_StartPos_Length_Thickness_Degree(itemView, startPosX, startPosY, lineLength, lineThickness, itemView.m_rotation);
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// box
							case 6:{
								if(DSItemBox.class.isInstance(itemView_selected)){
									final DSItemBox itemView = (DSItemBox)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_box, null);

									final EditText editTextBoxLeft = view.findViewById(R.id.editTextBoxLeft);
									final EditText editTextBoxTop = view.findViewById(R.id.editTextBoxTop);
									final EditText editTextBoxWidth = view.findViewById(R.id.editTextBoxWidth);
									final EditText editTextBoxHeight = view.findViewById(R.id.editTextBoxHeight);
									final EditText editTextBoxBorderThickness = view.findViewById(R.id.editTextBoxBorderThickness);

									editTextBoxLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextBoxTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));
									editTextBoxWidth.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmw));
									editTextBoxHeight.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmh));
									editTextBoxBorderThickness.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmBoxBorderWidth));

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
                                                    // The box border is set back to black on every OK,
                                                    // as the dialog has no colour choice.
                                                    itemView.m_boxBorderColor = Color.BLACK;
													try{
														itemView.m_mmx = Double.parseDouble(editTextBoxLeft.getText().toString());
														itemView.m_mmy = Double.parseDouble(editTextBoxTop.getText().toString());
														itemView.m_mmw = Double.parseDouble(editTextBoxWidth.getText().toString());
														itemView.m_mmh = Double.parseDouble(editTextBoxHeight.getText().toString());
														itemView.m_mmBoxBorderWidth = Double.parseDouble(editTextBoxBorderThickness.getText().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
							// bitmap
							case 7:{
								// Only position and size of the bitmap item can be edited here;
								// the bitmap itself stays as it is.
								if(DSItemBitmap.class.isInstance(itemView_selected)){
									final DSItemBitmap itemView = (DSItemBitmap)itemView_selected;
									final View view = getLayoutInflater().inflate(R.layout.layout_edit_bitmap, null);

									final EditText editTextBitmapLeft = view.findViewById(R.id.editTextBitmapLeft);
									final EditText editTextBitmapTop = view.findViewById(R.id.editTextBitmapTop);
									final EditText editTextBitmapWidth = view.findViewById(R.id.editTextBitmapWidth);
									final EditText editTextBitmapHeight = view.findViewById(R.id.editTextBitmapHeight);

									editTextBitmapLeft.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmx));
									editTextBitmapTop.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmy));
									editTextBitmapWidth.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmw));
									editTextBitmapHeight.setText(String.format(Locale.CHINA, "%.2f", itemView.m_mmh));

									new AlertDialog.Builder(this)
											.setView(view)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try{
														itemView.m_mmx = Double.parseDouble(editTextBitmapLeft.getText().toString());
														itemView.m_mmy = Double.parseDouble(editTextBitmapTop.getText().toString());
														itemView.m_mmw = Double.parseDouble(editTextBitmapWidth.getText().toString());
														itemView.m_mmh = Double.parseDouble(editTextBitmapHeight.getText().toString());
													} catch (Throwable e){
														e.printStackTrace();
													}
													itemView.renderContent();
													itemView.updateView();
													mUndoRedoManager.Stage();
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								}
								break;
							}
						}
					}
				}
				break;
			}
			case R.id.llEditField:{
				if(mPageView!=null){
					// Builds an editable list of fields for the selected item. Constant fields
					// (type 0) hold literal text, and variable fields (type 1) hold a name such as
					// V0, C1 or TD.
					View view = getLayoutInflater().inflate(R.layout.dialog_edit_eplstring, null);
					Button buttonAddConstantDataField = view.findViewById(R.id.buttonAddConstantDataField);
					Button buttonAddVariableDataField = view.findViewById(R.id.buttonAddVariableDataField);
					final ListView listViewDataFields = view.findViewById(R.id.listViewDataFields);
					final List<EPLStringDataField> dataFields = new ArrayList<>();
					final EPLStringDataFieldListAdapterV1 listAdapterDataFields = new EPLStringDataFieldListAdapterV1(this, dataFields);
					listViewDataFields.setAdapter(listAdapterDataFields);
					buttonAddConstantDataField.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adds an empty constant field at the end and scrolls the list to it.
							dataFields.add(new EPLStringDataField(0, ""));
							listAdapterDataFields.notifyDataSetChanged();
							listViewDataFields.setSelection(listViewDataFields.getCount()-1);
						}
					});
					buttonAddVariableDataField.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Context context = view.getContext();
							List<EPLVariableFieldItem> variableFields = new ArrayList<>();
							// Variables are listed from key 0 upward, and the loop stops at the
							// first missing key or at 99. Counters check keys 0 to 9 one by one
							// and skip gaps: with variables 0, 1 and 3 and counters 0 and 2, the
							// picker shows V0, V1, C0, C2 and then the fixed date and time
							// entries.
							for(int i=0;i<99 && mPageData.m_variableMap.containsKey(i);i++){
								EPLPageData.EPLVariable variable = mPageData.m_variableMap.get(i);
								variableFields.add(new EPLVariableFieldItem(String.format(Locale.CHINA,  "V%d", variable.m_variableNumber), variable.m_variablePrompt));
							}
							for(int i=0;i<10;i++){
								if(mPageData.m_counterMap.containsKey(i)){
									EPLPageData.EPLCounter counter = mPageData.m_counterMap.get(i);
									variableFields.add(new EPLVariableFieldItem(String.format(Locale.CHINA, "C%d", counter.m_counterNumber), counter.m_counterPrompt));
								}
							}
							variableFields.add(new EPLVariableFieldItem("TD", context.getString(R.string.editfield_date)));
							variableFields.add(new EPLVariableFieldItem("TT", context.getString(R.string.editfield_time)));
							variableFields.add(new EPLVariableFieldItem("TY", context.getString(R.string.editfield_year_yyyy)));
							variableFields.add(new EPLVariableFieldItem("Ty", context.getString(R.string.editfield_year_yy)));
							variableFields.add(new EPLVariableFieldItem("TM", context.getString(R.string.editfield_month)));
							variableFields.add(new EPLVariableFieldItem("Td", context.getString(R.string.editfield_day)));
							variableFields.add(new EPLVariableFieldItem("Th", context.getString(R.string.editfield_hour)));
							variableFields.add(new EPLVariableFieldItem("Tm", context.getString(R.string.editfield_minute)));
							variableFields.add(new EPLVariableFieldItem("Ts", context.getString(R.string.editfield_second)));
							ListView listView = new ListView(context);
							listView.setAdapter(new EPLVariableFieldListAdapter(context, variableFields));
							// The picker dialog is created rather than shown immediately. The item
							// click handler can then add the chosen name as a type 1 field and
							// dismiss it.
							final Dialog dialog = new AlertDialog.Builder(context)
									.setView(listView)
									.setNegativeButton(R.string.dialog_cancel, null)
									.create();
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									EPLVariableFieldItem fieldItem = variableFields.get(position);
									dataFields.add(new EPLStringDataField(1, fieldItem.m_name));
									listAdapterDataFields.notifyDataSetChanged();
									listViewDataFields.setSelection(listViewDataFields.getCount()-1);
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});

					// With exactly one selected item holding string data, the list is prefilled
					// from that item's encoded string. Otherwise the list starts empty.
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size() == 1){
						DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
						if(EPLStringData.class.isInstance(itemView_selected.m_itemData)){
							EPLStringData stringData = (EPLStringData)itemView_selected.m_itemData;
							dataFields.clear();
							dataFields.addAll(EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(stringData.m_str));
							listAdapterDataFields.notifyDataSetChanged();
						}
					}

					new AlertDialog.Builder(this)
							.setView(view)
							.setTitle(R.string.editfield_fieldlist)
							.setCancelable(false)
							.setNegativeButton(R.string.dialog_cancel, null)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// An empty field list only shows a toast; the item is left
									// unchanged.
									if(dataFields.isEmpty()){
										Toast.makeText(v.getContext(), R.string.editfield_emptyfieldlist, Toast.LENGTH_SHORT).show();
										return;
									}
									// Only variable fields are validated. The first one that fails
									// checkFormat is named in the toast, and nothing is written.
									for (int i=0;i<dataFields.size();i++){
										EPLStringDataField dataField = dataFields.get(i);
										if(dataField.m_fieldType == 1 && !EPLPageData.checkFormat(dataField.m_fieldContent)){
											Toast.makeText(v.getContext(), v.getContext().getString(R.string.editfield_variableformatincorrect)+": "+dataField.m_fieldContent, Toast.LENGTH_SHORT).show();
											return;
										}
									}
									String newString = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(dataFields);
									// The selection is looked up again at OK time rather than
									// captured when the dialog opened. Only a single string-data
									// item is updated, and only when the combined string differs,
									// so an unchanged OK adds no undo step.
									List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
									if(pageViewChildItemViews_selected.size() == 1){
										DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
										if(EPLStringData.class.isInstance(itemView_selected.m_itemData)){
											EPLStringData stringData = (EPLStringData)itemView_selected.m_itemData;
											if(stringData.m_str.compareTo(newString) != 0){
												stringData.m_str = newString;
												EPLUtils.translatePageViewChildItemViewItemData(mPageView, itemView_selected);
												selectionChanged(mPageView);
												mUndoRedoManager.Stage();
											}
										}
									}
								}
							})
							.show();
				}
				break;
			}
			case R.id.llScan:{
				// With camera permission the scan starts at once. Otherwise permission is
				// requested, and onRequestPermissionsResult starts the scan if it is granted.
				if(ScanUtils.hasCameraPermission(this)){
					ScanUtils.startScan(this, RequestCode_ScanBarcodeAndQrcode);
				} else {
					ScanUtils.requestCameraPermission(this, RequestCode_RequestCameraPermission);
				}
				break;
			}
			case R.id.llLineDegree0:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size() == 1){
						DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
						// A line is rebuilt from its current start point with unchanged length and
						// thickness at 0 degrees, so the start point is kept. Any other single
						// item just has m_rotation set to 0 and is redrawn.
						if(DSItemLineV1.class.isInstance(itemView_selected)){
							DSItemLineV1 itemView = (DSItemLineV1)itemView_selected;
							DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.getLine_StartPos_EndPos(itemView, startPos, endPos);
							DSUtils.setLine_StartPos_Length_Thickness_Degree(itemView, startPos.x, startPos.y, itemView.m_mmLineLength, itemView.m_mmLineThickness, 0);
							itemView_selected.renderContent();
							itemView_selected.updateView();
						} else {
							itemView_selected.m_rotation = 0;
							itemView_selected.renderContent();
							itemView_selected.updateView();
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llLineDegree90:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size() == 1){
						DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
						// Same as the 0-degree button but with 90. The line keeps its start point,
						// length and thickness.
						if(DSItemLineV1.class.isInstance(itemView_selected)){
							DSItemLineV1 itemView = (DSItemLineV1)itemView_selected;
							DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.getLine_StartPos_EndPos(itemView, startPos, endPos);
							DSUtils.setLine_StartPos_Length_Thickness_Degree(itemView, startPos.x, startPos.y, itemView.m_mmLineLength, itemView.m_mmLineThickness, 90);
							itemView_selected.renderContent();
							itemView_selected.updateView();
						} else {
							itemView_selected.m_rotation = 90;
							itemView_selected.renderContent();
							itemView_selected.updateView();
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llLineDegree45:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size() == 1){
						DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
						// Same rule with 45 degrees. For items that are not lines, the value is
						// written straight into m_rotation.
						if(DSItemLineV1.class.isInstance(itemView_selected)){
							DSItemLineV1 itemView = (DSItemLineV1)itemView_selected;
							DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.getLine_StartPos_EndPos(itemView, startPos, endPos);
							DSUtils.setLine_StartPos_Length_Thickness_Degree(itemView, startPos.x, startPos.y, itemView.m_mmLineLength, itemView.m_mmLineThickness, 45);
							itemView_selected.renderContent();
							itemView_selected.updateView();
						} else {
							itemView_selected.m_rotation = 45;
							itemView_selected.renderContent();
							itemView_selected.updateView();
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llLineDegree135:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size() == 1){
						DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
						// Same rule with 135 degrees. Each press stages its own undo step.
						if(DSItemLineV1.class.isInstance(itemView_selected)){
							DSItemLineV1 itemView = (DSItemLineV1)itemView_selected;
							DSUtils.DSMathUtils.QPointF startPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.DSMathUtils.QPointF endPos = new DSUtils.DSMathUtils.QPointF();
							DSUtils.getLine_StartPos_EndPos(itemView, startPos, endPos);
							DSUtils.setLine_StartPos_Length_Thickness_Degree(itemView, startPos.x, startPos.y, itemView.m_mmLineLength, itemView.m_mmLineThickness, 135);
							itemView_selected.renderContent();
							itemView_selected.updateView();
						} else {
							itemView_selected.m_rotation = 135;
							itemView_selected.renderContent();
							itemView_selected.updateView();
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llTextSizePlus:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						// Moves each selected text item of either class one step up the
						// text_font_size array. A size not in the array, or already at the last
						// entry, stays as it is; with an array "8", "10", "12", size 10 becomes 12
						// and 12 stays.
						String[] fontSizeAllowedArray = getResources().getStringArray(R.array.text_font_size);
						for(DSItemView itemView_selected : pageViewChildItemViews_selected){
							if(DSItemText.class.isInstance(itemView_selected)){
								DSItemText itemView = (DSItemText)itemView_selected;
								int fontSizeInt = itemView.m_fontSize;
								String fontSizeStr = String.format(Locale.CHINA, "%d", fontSizeInt);
								int index = StringArrayUtils.indexOf(fontSizeAllowedArray, fontSizeStr);
								if(index >= 0 && index < fontSizeAllowedArray.length - 1){
									fontSizeInt = Integer.parseInt(fontSizeAllowedArray[index+1]);
									itemView.m_fontSize = fontSizeInt;
									// m_mmh is zeroed, so the old height is not kept through
									// renderContent after the size change.
									itemView.m_mmh = 0;
									itemView_selected.renderContent();
									itemView_selected.updateView();
								}
							} else if(DSItemTextV1.class.isInstance(itemView_selected)){
								DSItemTextV1 itemView = (DSItemTextV1)itemView_selected;
								int fontSizeInt = itemView.m_fontSize;
								String fontSizeStr = String.format(Locale.CHINA, "%d", fontSizeInt);
								int index = StringArrayUtils.indexOf(fontSizeAllowedArray, fontSizeStr);
								if(index >= 0 && index < fontSizeAllowedArray.length - 1){
									fontSizeInt = Integer.parseInt(fontSizeAllowedArray[index+1]);
									itemView.m_fontSize = fontSizeInt;
									itemView.m_mmh = 0;
									itemView_selected.renderContent();
									itemView_selected.updateView();
								}
							}
						}
						// One undo step covers the whole press. It is staged whenever anything is
						// selected, even if no size changed.
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llTextSizeMinus:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						String[] fontSizeAllowedArray = getResources().getStringArray(R.array.text_font_size);
						for(DSItemView itemView_selected : pageViewChildItemViews_selected){
							if(DSItemText.class.isInstance(itemView_selected)){
								DSItemText itemView = (DSItemText)itemView_selected;
								int fontSizeInt = itemView.m_fontSize;
								String fontSizeStr = String.format(Locale.CHINA, "%d", fontSizeInt);
								int index = StringArrayUtils.indexOf(fontSizeAllowedArray, fontSizeStr);
								// Moves one step down the same array. The first entry (index 0)
								// and sizes not in the array stay as they are.
								if(index >= 1 && index <= fontSizeAllowedArray.length - 1){
									fontSizeInt = Integer.parseInt(fontSizeAllowedArray[index-1]);
									itemView.m_fontSize = fontSizeInt;
									itemView.m_mmh = 0;
									itemView_selected.renderContent();
									itemView_selected.updateView();
								}
							} else if(DSItemTextV1.class.isInstance(itemView_selected)){
								DSItemTextV1 itemView = (DSItemTextV1)itemView_selected;
								int fontSizeInt = itemView.m_fontSize;
								String fontSizeStr = String.format(Locale.CHINA, "%d", fontSizeInt);
								int index = StringArrayUtils.indexOf(fontSizeAllowedArray, fontSizeStr);
								if(index >= 1 && index <= fontSizeAllowedArray.length - 1){
									fontSizeInt = Integer.parseInt(fontSizeAllowedArray[index-1]);
									itemView.m_fontSize = fontSizeInt;
									itemView.m_mmh = 0;
									itemView_selected.renderContent();
									itemView_selected.updateView();
								}
							}
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llCopy:{
				if(mPageView!=null){
					List<DSItemView> pasteItemViewsFrom = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					// Pastes copies of the selection, moves the selection over to the copies and
					// offsets them by 3 on each axis, so they do not sit exactly on the originals.
					List<DSItemView> pasteItemViewsTo = DSUtils.pasteItemViewsToPageView(mPageView, pasteItemViewsFrom);
					DSUtils.setItemViewsSelected(pasteItemViewsFrom, false);
					DSUtils.setItemViewsSelected(pasteItemViewsTo, true);
					DSUtils.moveItemViews(pasteItemViewsTo, 3d, 3d);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llDelete:{
				if(mPageView!=null){
					// Removes every selected item and stages the result as one undo step.
					DSUtils.removePageViewChildItemViews(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView));
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llMoveToTop: {
				if(mPageView!=null){
					DSUtils.moveItemViewsToPageViewTop(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView));
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llMoveToBottom: {
				if(mPageView!=null){
					DSUtils.moveItemViewsToPageViewBottom(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView));
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llLock: {
				if(mPageView!=null){
					// Locks or unlocks the selected items. No undo step is staged for this.
					DSUtils.setItemViewsLocked(DSUtils.getPageViewSelectedChildItemViews(mPageView), true);
				}
				break;
			}
			case R.id.llUnlock: {
				if(mPageView!=null){
					DSUtils.setItemViewsLocked(DSUtils.getPageViewSelectedChildItemViews(mPageView), false);
				}
				break;
			}
			case R.id.llMoveLeft: {
				if(mPageView!=null){
					// Each press nudges the selection by 0.5 and stages its own undo step, so five
					// presses make five steps.
					DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), -0.5d, 0d);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llMoveRight: {
				if(mPageView!=null){
					DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), 0.5d, 0d);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llMoveUp: {
				if(mPageView!=null){
					DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), 0d, -0.5d);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llMoveDown: {
				if(mPageView!=null){
					DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), 0d, 0.5d);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llLayoutHorizontalCenter: {
				if(mPageView!=null){
					// Lays out the selected items on the page with code 2 (horizontal button) or
					// 32 (vertical button). These are the same values the centre align buttons use
					// for a single item.
					DSUtils.layoutPageViewChildItemViews(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView), 2);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llLayoutVerticalCenter:{
				if(mPageView!=null){
					DSUtils.layoutPageViewChildItemViews(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView), 32);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llAlignLeft:{
				if(mPageView!=null){
					// A single selected item is laid out against the page, while two or more are
					// aligned to each other by alignItemViewsAuto. Codes are left 1, right 4, top
					// 16 and bottom 64; the two centre buttons use 2 and 32.
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						if(pageViewChildItemViews_selected.size()==1){
							DSUtils.layoutPageViewChildItemViews(mPageView, pageViewChildItemViews_selected, 1);
						} else if (pageViewChildItemViews_selected.size() >= 2){
							DSUtils.alignItemViewsAuto(pageViewChildItemViews_selected, 1);
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llAlignRight:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						if(pageViewChildItemViews_selected.size()==1){
							DSUtils.layoutPageViewChildItemViews(mPageView, pageViewChildItemViews_selected, 4);
						} else if(pageViewChildItemViews_selected.size() >= 2){
							DSUtils.alignItemViewsAuto(pageViewChildItemViews_selected, 4);
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llAlignVerticalCenter:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						if(pageViewChildItemViews_selected.size()==1){
							DSUtils.layoutPageViewChildItemViews(mPageView, pageViewChildItemViews_selected, 2);
						} else if(pageViewChildItemViews_selected.size() >= 2){
							DSUtils.alignItemViewsAuto(pageViewChildItemViews_selected, 2);
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llAlignTop:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						if(pageViewChildItemViews_selected.size()==1){
							DSUtils.layoutPageViewChildItemViews(mPageView, pageViewChildItemViews_selected, 16);
						} else if(pageViewChildItemViews_selected.size() >= 2){
							DSUtils.alignItemViewsAuto(pageViewChildItemViews_selected, 16);
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llAlignBottom:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						if(pageViewChildItemViews_selected.size()==1){
							DSUtils.layoutPageViewChildItemViews(mPageView, pageViewChildItemViews_selected, 64);
						} else if(pageViewChildItemViews_selected.size() >= 2){
							DSUtils.alignItemViewsAuto(pageViewChildItemViews_selected, 64);
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llAlignHorizontalCenter:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					if(pageViewChildItemViews_selected.size()>0){
						if(pageViewChildItemViews_selected.size()==1){
							DSUtils.layoutPageViewChildItemViews(mPageView, pageViewChildItemViews_selected, 32);
						} else if(pageViewChildItemViews_selected.size() >= 2){
							DSUtils.alignItemViewsAuto(pageViewChildItemViews_selected, 32);
						}
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case R.id.llDistributeHorizontalSpacing:{
				if(mPageView!=null){
					// Distributes spacing with code 8 (horizontal) or 128 (vertical). The call
					// receives any selection, but selectionChanged shows this group only when
					// three or more items are selected.
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					DSUtils.distributeItemViewsAuto(pageViewChildItemViews_selected, 8);
					mUndoRedoManager.Stage();
				}
				break;
			}
			case R.id.llDistributeVerticalSpacing:{
				if(mPageView!=null){
					List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
					DSUtils.distributeItemViewsAuto(pageViewChildItemViews_selected, 128);
					mUndoRedoManager.Stage();
				}
				break;
			}
		}
	}

	/**
	 * Runs on each selection change reported by the page view and is also called directly after
	 * dialogs edit an item. The first block sets the tool bars by selection count; the second
	 * picks the detail controls.
	 */
	@Override
	public void selectionChanged(DSPageView pageView) {
		List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(pageView);
		{
			if(pageViewChildItemViews_selected.size() == 0){
				// INVISIBLE keeps the bars' space, so the screen does not jump when nothing is
				// selected. Distribute is GONE for one or two items and shown from three on.
				llPropertiesBar.setVisibility(View.INVISIBLE);
				svEditBar.setVisibility(View.INVISIBLE);
				llAlign.setVisibility(View.INVISIBLE);
				llDistribute.setVisibility(View.INVISIBLE);
			} else if (pageViewChildItemViews_selected.size() == 1){
				llPropertiesBar.setVisibility(View.VISIBLE);
				svEditBar.setVisibility(View.VISIBLE);
				llAlign.setVisibility(View.VISIBLE);
				llDistribute.setVisibility(View.GONE);
			} else if(pageViewChildItemViews_selected.size() == 2){
				llPropertiesBar.setVisibility(View.VISIBLE);
				svEditBar.setVisibility(View.VISIBLE);
				llAlign.setVisibility(View.VISIBLE);
				llDistribute.setVisibility(View.GONE);
			} else {
				llPropertiesBar.setVisibility(View.VISIBLE);
				svEditBar.setVisibility(View.VISIBLE);
				llAlign.setVisibility(View.VISIBLE);
				llDistribute.setVisibility(View.VISIBLE);
			}
		}
		{
			if(pageViewChildItemViews_selected.size() == 0){
				// All detail controls are hidden first. Only the ones that fit the selected item
				// are shown again below.
				llProperties.setVisibility(View.GONE);
				svFontControl.setVisibility(View.GONE);
				llTextInput.setVisibility(View.GONE);
				svLineControl.setVisibility(View.GONE);
			} else if (pageViewChildItemViews_selected.size() == 1){
				llProperties.setVisibility(View.VISIBLE);
				svFontControl.setVisibility(View.GONE);
				llTextInput.setVisibility(View.GONE);
				svLineControl.setVisibility(View.GONE);

				DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
				switch (itemView_selected.getItemType()){
					// text items
					case 1:
					case 8:
						svFontControl.setVisibility(View.VISIBLE);
						break;
					// line items
					case 5:
					case 11:
						svLineControl.setVisibility(View.VISIBLE);
						break;
				}

				if(EPLStringData.class.isInstance(itemView_selected.m_itemData)){
					EPLStringData stringData = (EPLStringData)itemView_selected.m_itemData;
					llTextInput.setVisibility(View.VISIBLE);
					List<EPLStringDataField> fields = EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(stringData.m_str);
					// The inline text field and scan button appear only when the string is a
					// single constant field. For mixed or variable strings they are hidden, and
					// editing goes through the field-list dialog.
					if(fields.size() == 1 && fields.get(0).m_fieldType == 0){
						etText.setVisibility(View.VISIBLE);
						llScan.setVisibility(View.VISIBLE);
						// The watcher is detached while the text is set in code. Otherwise
						// onTextChanged would rewrite the item and stage an undo step just because
						// the selection changed.
						etText.removeTextChangedListener(etTextChangedListener);
						etText.setText(fields.get(0).m_fieldContent);
						etText.addTextChangedListener(etTextChangedListener);
					} else {
						etText.setVisibility(View.GONE);
						llScan.setVisibility(View.GONE);
					}
				}
			} else {
				// With several items selected, properties, text input and line controls stay
				// hidden. Font controls show if any selected item is text of type 1 or 8.
				llProperties.setVisibility(View.GONE);
				svFontControl.setVisibility(View.GONE);
				llTextInput.setVisibility(View.GONE);
				svLineControl.setVisibility(View.GONE);
				for(DSItemView itemView_selected : pageViewChildItemViews_selected){
					switch (itemView_selected.getItemType()){
						case 8:
						case 1:
							svFontControl.setVisibility(View.VISIBLE);
							break;
					}
				}
			}
		}
	}

	/**
	 * Typing in the inline field edits the selected item directly: each change re-encodes the
	 * single constant field, re-translates the item and stages an undo step. Typing "abc"
	 * therefore adds three steps.
	 */
	private TextWatcher etTextChangedListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			List<DSItemView> pageViewChildItemViews_selected = DSUtils.getPageViewSelectedChildItemViews(mPageView);
			if(pageViewChildItemViews_selected.size() == 1){
				DSItemView itemView_selected = pageViewChildItemViews_selected.get(0);
				if(EPLStringData.class.isInstance(itemView_selected.m_itemData)){
					EPLStringData stringData = (EPLStringData)itemView_selected.m_itemData;
					List<EPLStringDataField> fields = EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(stringData.m_str);
					if(fields.size() == 1 && fields.get(0).m_fieldType == 0){
						EPLStringDataField dataField = fields.get(0);
						// Text equal to the current content is ignored, so no undo step is staged
						// for it.
						if(dataField.m_fieldContent.compareTo(s.toString()) != 0){
							dataField.m_fieldContent = s.toString();
							stringData.m_str = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
							EPLUtils.translatePageViewChildItemViewItemData(mPageView, itemView_selected);
							mUndoRedoManager.Stage();
						}
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Bridges the undo manager and the page. Snapshots are the page's JSON, and both getBytes and
	 * new String use the platform default charset, so a restored snapshot decodes the same way it
	 * was encoded.
	 */
	private DSUtils.DSUndoRedoManager.DSUndoRedoListener mUndoRedoListener = new DSUtils.DSUndoRedoManager.DSUndoRedoListener() {
		@Override
		public byte[] onGetCurrentState() {
			String jsonString = EPLUtils.serializePageViewToJsonString(mPageView);
			return jsonString.getBytes();
		}

		@Override
		public void onCurrentStateChanged(byte[] data) {
			if(data!=null){
				String jsonString = new String(data);
				// A restored snapshot replaces the page contents from JSON and then refits the
				// zoom, as after loading. Null data is ignored.
				EPLUtils.deserializePageViewFromJsonString(mPageView, jsonString);
				llZoomFit.performClick();
			}
		}

		@Override
		public void onUndoRedoListChanged() {
			// Logs the undo and redo list sizes only; nothing else depends on this callback.
			Log.i(TAG, "Undo:"+mUndoRedoManager.m_undoFileList.size() + " Redo:"+mUndoRedoManager.m_redoFileList.size());
		}
	};

	/**
	 * isMoved is shared by item and stretch-button touches. A move sets it, and the next up stages
	 * one undo step and clears it, so a drag becomes one step and a plain tap none.
	 */
	private DSPageView.DSPageViewTouchEventListener mPageViewTouchEventListener = new DSPageView.DSPageViewTouchEventListener() {
		private boolean isMoved = false;
		@Override
		public void onPageViewTouchEvent(DSPageView pageView, MotionEvent event) {

		}
		@Override
		public void onItemViewTouchEvent(DSItemView itemView, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:{
					if(isMoved){
						mUndoRedoManager.Stage();
					}
					isMoved = false;
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					isMoved = true;
					break;
				}
			}
		}
		@Override
		public void onStretchButtonTouchEvent(View stretchButton, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:{
					if(isMoved){
						mUndoRedoManager.Stage();
					}
					isMoved = false;
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					isMoved = true;
					break;
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case RequestCode_SelectImage:{
				if(resultCode == RESULT_OK){
					Bitmap bitmap = ImageUtils.getResultImage(this, data);
					if(bitmap != null){
						// The largest bitmap the page can hold in pixels. A 48 x 30 mm page at 203
						// dpi gives 48 / 25.4 x 203 ≈ 383.6, cut to 383, and 30 / 25.4 x 203 ≈
						// 239.8, cut to 239.
						int maxWidth = (int)(mPageView.m_mmw / 25.4 * mPageView.m_dpi);
						int maxHeight = (int)(mPageView.m_mmh / 25.4 * mPageView.m_dpi);
						if(bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight){
							bitmap = ImageUtils.scaleImageIfWidthOrHeightOutOfRange(bitmap, maxWidth, maxHeight);
						}
					}
					if(bitmap != null){
						DSItemBitmap item = new DSItemBitmap(this);
						item.m_dpi = mPageView.m_dpi;
						item.m_scale = mPageView.m_scale;
						// The picture is placed at the page's top-left corner and sized from its
						// pixels at the page dpi.
						item.m_mmx = 0;
						item.m_mmy = 0;
						item.m_mmw = bitmap.getWidth() / item.m_dpi * 25.4;
						item.m_mmh = bitmap.getHeight() / item.m_dpi * 25.4;
						// Large pictures are capped at half the page, keeping their aspect. A 383
						// x 200 px bitmap at 203 dpi is about 47.9 mm wide on a 48 mm page, so the
						// width becomes 24 mm and the height 200 / 383 x 24 ≈ 12.5 mm; the height
						// cap is checked only when the width fits.
						if(item.m_mmw > mPageView.m_mmw / 2){
							item.m_mmw = mPageView.m_mmw / 2;
							item.m_mmh = (double)bitmap.getHeight() / bitmap.getWidth() * item.m_mmw;
						} else if(item.m_mmh > mPageView.m_mmh / 2){
							item.m_mmh = mPageView.m_mmh / 2;
							item.m_mmw = (double)bitmap.getWidth() / bitmap.getHeight() * item.m_mmh;
						}
						item.m_bitmap = bitmap;
						item.renderContent();
						item.updateView();
						mPageView.addChildItemView(item);
						DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			case RequestCode_ScanBarcodeAndQrcode:{
				if(resultCode == RESULT_OK){
					String scanResult = ScanUtils.getScanResult(resultCode, data);
					if(scanResult!=null && !scanResult.isEmpty()){
						// The scan result goes in at the caret when the caret is inside the text,
						// otherwise at the end. With "AB" and the caret at 1 the result is
						// "A<scan>B". Either way the text watcher then updates the selected item
						// and stages a step.
						int caretPosition = etText.getSelectionStart();
						Editable editable = etText.getEditableText();
						if(caretPosition >= 0 && caretPosition < editable.length()){
							editable.insert(caretPosition, scanResult);
						} else {
							editable.append(scanResult);
						}
					}
				}
				break;
			}
			case RequestCode_SelectLogo:{
				if(resultCode == RESULT_OK){
					// The logo is read by its asset path and limited to the page's pixel size,
					// like a picked image.
					String logoPath = data.getStringExtra(SelectLogoActivity.Extra_LogoPath);
					Bitmap bitmap = LogoManager.getImageFromAssetsFile(this, logoPath);
					if(bitmap != null){
						int maxWidth = (int)(mPageView.m_mmw / 25.4 * mPageView.m_dpi);
						int maxHeight = (int)(mPageView.m_mmh / 25.4 * mPageView.m_dpi);
						if(bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight){
							bitmap = ImageUtils.scaleImageIfWidthOrHeightOutOfRange(bitmap, maxWidth, maxHeight);
						}
					}
					if(bitmap != null){
						DSItemBitmap item = new DSItemBitmap(this);
						item.m_dpi = mPageView.m_dpi;
						item.m_scale = mPageView.m_scale;
						item.m_mmx = 0;
						item.m_mmy = 0;
						// Unlike a picked image, a logo keeps its full converted size, with no
						// half-page cap.
						item.m_mmw = bitmap.getWidth() / item.m_dpi * 25.4;
						item.m_mmh = bitmap.getHeight() / item.m_dpi * 25.4;
						item.m_bitmap = bitmap;
						item.renderContent();
						item.updateView();
						mPageView.addChildItemView(item);
						DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
						mUndoRedoManager.Stage();
					}
				}
				break;
			}
			default:{
				// Request codes not handled here are passed to the superclass unchanged.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case RequestCode_RequestCameraPermission:{
				// Permission is checked again instead of reading grantResults. The scan starts
				// only if the camera is now allowed.
				if(ScanUtils.hasCameraPermission(this)){
					ScanUtils.startScan(this, RequestCode_ScanBarcodeAndQrcode);
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			// The back key goes through the same unsaved-change check as the return button.
			// Returning true stops the default finish.
			case KeyEvent.KEYCODE_BACK:{
				llReturn.performClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Places new items 1 mm below the lowest existing item when that leaves 4 mm of room,
	 * otherwise at the top-left. On a 30 mm page, a bottom edge at 20 gives (1, 21); a bottom edge
	 * at 27 gives (1, 1) because 27 + 4 > 30.
	 */
	private PointF suitableNewItemPosition(){
		List<DSItemView> itemViewList = DSUtils.getPageViewAllChildItemViews(mPageView);
		DSUtils.DSMathUtils.QRectF boundBox = DSUtils.getItemViewsBoundingRect(itemViewList);
		if(boundBox.bottom() + 4 <= mPageView.m_mmh){
			return new PointF(1, (float)boundBox.bottom() + 1);
		} else {
			return new PointF(1, 1);
		}
	}
}
