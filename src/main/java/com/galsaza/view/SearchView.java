/*
 * Builds a horizontal row from code: a single-line text field that fills the spare width, then a
 * search button and a cancel button. A search, from the button or from the keyboard's search or
 * Enter key, records the field's text as the last search and hands it to the SearchListener;
 * cancel only calls the CancelListener. If a listener is unset its action does nothing. Other
 * methods fill the field, set its hint, and show or hide the soft keyboard for it.
 */
package com.galsaza.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.jam.R;

/**
 * Search box: a text field with a search action (keyboard "search" key or the button) and a
 * cancel button.
 */
public class SearchView extends LinearLayout {
    private EditText inputView;
    private Button searchButton;
    private Button cancelButton;
    private Object parentContext = null;
    /**
     * Text of the latest search, or the text last given to setLastSearchText.
     */
    private String lastSearchText = "";
    private SearchListener searchListener = null;
    private CancelListener cancelListener = null;

    public interface SearchListener {
        void onSearch(String str);
    }

    public interface CancelListener {
        void onCancel();
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 gives the field all the width the two buttons leave.
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        searchButton = new Button(context);
        searchButton.setText(R.string.Search);
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        cancelButton = new Button(context);
        cancelButton.setText(R.string.Cancel);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key-down; returning true
                // consumes the event, so Enter does not also reach the field.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the text and the keyboard as they are; the listener must do any
                // clearing.
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        });
    }

    private void doSearch() {
        // The text is passed as typed, empty or not, with no trimming.
        String text = inputView.getText().toString();
        lastSearchText = text;
        if (searchListener != null)
            searchListener.onSearch(text);
    }

    public void setInputText(String text) {
        inputView.setText(text);
        // Moves the caret to the end of the new text.
        inputView.setSelection(inputView.getText().length());
    }

    /**
     * Puts the previous search back into the box, selected, so it can be searched again or typed
     * over.
     */
    public void setLastSearchText(String text) {
        // Null is stored and shown as an empty field.
        lastSearchText = text == null ? "" : text;
        inputView.setText(lastSearchText);
        inputView.selectAll();
    }


    public void setEditTextHinterStr(String hint) {
        // An empty or null hint is ignored, so the previous hint stays.
        if (!TextUtils.isEmpty(hint))
            inputView.setHint(hint);
    }

    /**
     * The popup or page that hosts this box.
     */
    public void setParentContext(Object parent) {
        parentContext = parent;
    }

    public void setSearchListener(SearchListener l) {
        searchListener = l;
    }

    public void setCancelListener(CancelListener l) {
        cancelListener = l;
    }

    public void showSoftKeyboard() {
        // Focus is taken at once and the keyboard is requested 200 ms later on the view's queue; a
        // missing input service skips the request.
        inputView.requestFocus();
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }
}
