package com.galsaza.view.pagesmsccontent.speakersetting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.model.alarm.AlarmMainDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items (the alarm hour and minute pickers). The selected item is drawn
 * large in the middle with its neighbours fading out above and below. Dragging moves the wheel;
 * on release it settles on the nearest item and reports it to the select listener.
 */
public class PickerScrollView extends View {

	public interface OnSelectListener {
		void onSelect(AlarmMainDataItem item, int index);
	}

	private List<AlarmMainDataItem> items = new ArrayList<>();
	private int selectedIndex = 0;
	private OnSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Drag offset of the wheel from the selected item, in pixels. */
	private float offset = 0;
	private float lastY;

	public PickerScrollView(Context context) {
		this(context, null);
	}

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<AlarmMainDataItem> data) {
		items = data == null ? new ArrayList<AlarmMainDataItem>() : data;
		selectedIndex = 0;
		offset = 0;
		invalidate();
	}

	/** Selects the item whose text equals value; an unknown value keeps the selection. */
	public void setSelected(String value) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getShowItemDetail().equals(value)) {
				setSelected(i);
				return;
			}
		}
	}

	/** Selects by index and reports it, as a settled drag does. */
	public void setSelected(int index) {
		if (index < 0 || index >= items.size()) return;
		selectedIndex = index;
		offset = 0;
		invalidate();
		notifySelected();
	}

	public void setOnSelectListener(OnSelectListener l) {
		listener = l;
	}

	private void notifySelected() {
		if (listener != null && selectedIndex < items.size()) {
			listener.onSelect(items.get(selectedIndex), selectedIndex);
		}
	}

	/** Height of one row: a fifth of the view, so five rows show. */
	private float rowHeight() {
		return Math.max(1, getHeight() / 5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (items.isEmpty()) return;
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		for (int d = -3; d <= 3; d++) {
			int i = selectedIndex + d;
			if (i < 0 || i >= items.size()) continue;
			float y = centerY + d * row + offset;
			float dist = Math.min(1f, Math.abs(y - centerY) / (2.5f * row));
			paint.setTextSize(row * (0.75f - 0.35f * dist));
			paint.setAlpha((int) (255 * (1f - 0.8f * dist)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(items.get(i).getShowItemDetail(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty()) return false;
		float row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Whole rows dragged past move the selection; the wheel stops at both ends.
			while (offset > row / 2 && selectedIndex > 0) {
				selectedIndex--;
				offset -= row;
			}
			while (offset < -row / 2 && selectedIndex < items.size() - 1) {
				selectedIndex++;
				offset += row;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			notifySelected();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
