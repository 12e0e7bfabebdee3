/*
 * A floating context menu. The constructor picks one of three button layouts from the selection
 * state and the tapped area, wires the shown buttons to onClick, and computes the size that
 * callers read through getFloatingMenuSize. showFloatingContextMenu places the menu's FrameLayout
 * in the parent at a pixel offset, and hideFloatingContextMenu removes it. Each wired button
 * reports its press, as an Enums.ContextMenuAction, to the listener set with
 * setOnContextMenuActionClick.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.fragments.FrLabel;
import com.daltemex.icon.util.BufferManager;
import com.daltemex.icon.util.Utility;

public class FloatingContextMenuController extends LinearLayout implements
		android.view.View.OnClickListener
{

	/**
	 * Wrapper that is added to and removed from parent; its left and top margins set the on-screen
	 * position.
	 */
	private FrameLayout contextMenuContainer;
	private LayoutInflater inflater;
	private ViewGroup parent;
	private LinearLayout llContent;
	/**
	 * Width starts at 0 and height at 50. The select-all and object menus convert both through
	 * Utility.getDPIValueFromInt; the label menu leaves them at these values.
	 */
	private int floatingMenuWidth = 0;
	private int floatingMenuHeight = 50;

	/**
	 * Buttons counted for the width; drops to 2 when cut and delete are hidden.
	 */
	private int visibleButtonsCount = 4;

	@SuppressLint("InflateParams")
	public FloatingContextMenuController(Activity activity, ViewGroup parent,
			boolean readOnly, boolean conextMenuObject,
			boolean isEmptySelection, Enums.TappedArea tappedArea,
			boolean lockAll)
	{
		super(activity);
		inflater = LayoutInflater.from(activity);
		this.parent = parent;
		contextMenuContainer = new FrameLayout(activity);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		contextMenuContainer.setLayoutParams(frameLayoutParams);

		// An empty selection takes priority over the tapped area. Otherwise a tap on the label
		// itself gets the label menu, and any other area gets the object menu.
		if (isEmptySelection)
			initSelectAllModeMenu(readOnly, lockAll);
		else if (tappedArea == Enums.TappedArea.OnLabel)
			initLabelMenu(readOnly, conextMenuObject, isEmptySelection);
		else
			initObjectMenu(readOnly, activity, lockAll);
	}

	public FloatingContextMenuController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressLint("InflateParams")
	private void initSelectAllModeMenu(boolean readOnly, boolean lockAll)
	{
		llContent = (LinearLayout) inflater.inflate(
				R.layout.view_context_menu, null);
		Button btnUnselectEmpty = (Button) llContent
				.findViewById(R.id.btnUnselect);
		btnUnselectEmpty.setVisibility(View.VISIBLE);
		btnUnselectEmpty.setOnClickListener(this);

		Button btnDelete = (Button) llContent.findViewById(R.id.btnDelete);
		Button btnCut = (Button) llContent.findViewById(R.id.btnCut);
		Button btnCopy = (Button) llContent.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(this);

		// Read-only hides cut and delete and gives them no listeners. lockAll hides them whether
		// or not the menu is read-only, so either flag leaves two counted buttons and a width of
		// 200 before conversion.
		if (readOnly)
		{
			btnDelete.setVisibility(View.GONE);
			btnCut.setVisibility(View.GONE);
			visibleButtonsCount = 2;
		}
		else
		{
			btnCut.setOnClickListener(this);
			btnDelete.setOnClickListener(this);
		}
		if (lockAll)
		{
			btnCut.setVisibility(View.GONE);
			Button btnDeleteHideCutDelete = (Button) llContent.findViewById(R.id.btnDelete);
			btnDeleteHideCutDelete.setVisibility(View.GONE);
			visibleButtonsCount = 2;
		}

		// Edit is not offered in select-all mode
		llContent.findViewById(R.id.btnEdit).setVisibility(View.GONE);

		// The width is 100 per visible button before conversion: 4 buttons -> 400, read-only or
		// lockAll -> 200.
		floatingMenuWidth = 100 * visibleButtonsCount;
		contextMenuContainer.addView(llContent);
		floatingMenuWidth = Utility.getDPIValueFromInt(floatingMenuWidth,
				(Activity) getContext());
		floatingMenuHeight = Utility.getDPIValueFromInt(floatingMenuHeight,
				(Activity) getContext());
	}

	@SuppressLint("InflateParams")
	private void initLabelMenu(boolean readOnly, boolean isTapped,
			boolean isEmptySelection)
	{
		llContent = (LinearLayout) inflater.inflate(
				R.layout.view_label_context_menu, null);

		Button btnPaste = (Button) llContent.findViewById(R.id.btnPaste);
		boolean showPaste = false;
		// Paste is shown only when BufferManager holds copied objects and the menu is not
		// read-only. The listener is attached either way, but a GONE button receives no clicks.
		if (BufferManager.getSharedInstance().hasBufferObjects() && !readOnly)
			showPaste = true;

		btnPaste.setVisibility(showPaste ? View.VISIBLE : View.GONE);
		btnPaste.setOnClickListener(this);

		Button btnSelectAll = (Button) llContent
				.findViewById(R.id.btnSelectAll);
		// This method is reached only with isEmptySelection false, so unselect stays hidden here
		// and select-all depends on isTapped alone.
		btnSelectAll.setVisibility(isTapped && !isEmptySelection ? View.VISIBLE
				: View.GONE);

		Button btnUnselectEmpty = (Button) llContent
				.findViewById(R.id.btnUnselect);
		btnUnselectEmpty
				.setVisibility(isEmptySelection ? View.VISIBLE : View.GONE);
		btnUnselectEmpty.setOnClickListener(this);

		btnSelectAll.setOnClickListener(this);

		contextMenuContainer.addView(llContent);

	}

	@SuppressLint("InflateParams")
	private void initObjectMenu(boolean readOnly, Activity activity,
			boolean lockAll)
	{
		llContent = (LinearLayout) inflater.inflate(
				R.layout.view_context_menu, null);

		Button btnDelete = (Button) llContent.findViewById(R.id.btnDelete);
		Button btnCut = (Button) llContent.findViewById(R.id.btnCut);
		Button btnCopy = (Button) llContent.findViewById(R.id.btnCopy);

		btnCopy.setOnClickListener(this);

		// Read-only leaves copy and edit. Editable but locked also leaves two buttons, with no cut
		// or delete listeners. Otherwise all four are counted, giving a width of 400 before
		// conversion.
		if (readOnly)
		{
			btnDelete.setVisibility(View.GONE);
			btnCut.setVisibility(View.GONE);
			visibleButtonsCount = 2;
		}
		else
		{
			if (!lockAll)
			{
				btnCut.setOnClickListener(this);
				btnDelete.setOnClickListener(this);
			}
			else
				visibleButtonsCount = 2;
		}

		// lockAll hides cut and delete in both branches above.
		if (lockAll)
		{
			btnCut.setVisibility(View.GONE);
			Button btnDeleteHideCutDelete = (Button) llContent.findViewById(R.id.btnDelete);
			btnDeleteHideCutDelete.setVisibility(View.GONE);
		}

		Button btnEdit = (Button) llContent.findViewById(R.id.btnEdit);
		// Edit keeps its listener and visibility in every object-menu case.
		btnEdit.setOnClickListener(this);

		floatingMenuWidth = 100 * visibleButtonsCount;

		contextMenuContainer.addView(llContent);
		floatingMenuWidth = Utility.getDPIValueFromInt(floatingMenuWidth,
				activity);
		floatingMenuHeight = Utility.getDPIValueFromInt(floatingMenuHeight,
				activity);
	}

	public Point getFloatingMenuSize()
	{
		return new Point(floatingMenuWidth, floatingMenuHeight);
	}

	private FrLabel.OnContextMenuActionClick onContextMenuActionClick;
	
	public void setOnContextMenuActionClick(
			FrLabel.OnContextMenuActionClick onContextMenuActionClick)
	{
		this.onContextMenuActionClick = onContextMenuActionClick;
	}

	public void showFloatingContextMenu(int x, int y)
	{
		// The constructor gave the container FrameLayout.LayoutParams, which extend
		// MarginLayoutParams, so this cast holds; x and y become the left and top margins.
		MarginLayoutParams contextMenuContainerLayoutParams = (MarginLayoutParams) contextMenuContainer
				.getLayoutParams();
		contextMenuContainerLayoutParams.setMargins(x, y, 0, 0);

		// Call hideFloatingContextMenu before showing the menu again, since adding a view that
		// already has a parent throws IllegalStateException.
		parent.addView(contextMenuContainer);
	}

	public void hideFloatingContextMenu()
	{
		parent.removeView(contextMenuContainer);
	}

	/**
	 * The listener must be set before any button press, because it is called without a null check.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btnDelete:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.Delete);
			break;
		case R.id.btnCut:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.Cut);
			break;
		case R.id.btnCopy:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.Copy);
			break;
		case R.id.btnEdit:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.Edit);
			break;
		case R.id.btnPaste:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.Paste);
			break;
		case R.id.btnSelectAll:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.SelectAll);
			break;
		case R.id.btnUnselect:
			onContextMenuActionClick.OnContextMenuItemClick(Enums.ContextMenuAction.Unselect);
			break;
		default:
			break;
		}
	}

}
