/*
 * Lets the user type a search query for one enterprise, fetches matching rooms on a background
 * thread, lists them, and opens SiteInfo for a tapped room. searchPerformClicked copies the query
 * into searchQueryStr and starts a daemon thread that posts it with SearchGetter. That thread
 * hands the server string back through mainHandler to searchDone, which decodes it into rows. The
 * search button's clickable flag doubles as the busy flag between these steps. The activity also
 * acts as the InterThreadDialogShower for the fetch: it passes dialogs to itdm, which
 * onCreateDialog then asks to build them.
 */
package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.android.util.ECButton101;
import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.InterThreadDialogManager;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.android.util.LGen;
import com.velbenia.screens.R;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;

import java.io.IOException;

public class Search
extends Activity
implements android.view.View.OnClickListener, InterThreadDialogShower {

	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it (results, the Enter
	 * key, unhighlighting) runs on the UI thread.
	 */
	private Handler mainHandler = null;
	private InterThreadDialogManager itdm = null;

	/**
	 * Gives the title suffix and the base url for the fetch, and is serialized again for SiteInfo.
	 */
	private EnterpriseInfo entInfo = null;

	/**
	 * Frame whose shown pane is picked by LGen.setVisibleView from four: nothing, searching,
	 * results or empty.
	 */
	private ViewGroup searchDisplay = null;

	private View searchShowSearching = null;
	private View searchShowResults = null;
	private View searchShowEmpty = null;
	private ViewGroup searchListView = null;

	private ECButton101 searchPerform = null;
	private EditTextPlus searchQuery = null;
	/**
	 * Written on the main thread just before the worker starts and read by that worker, so later
	 * edits to the field don't change a running search.
	 */
	private String searchQueryStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler();
		itdm = new InterThreadDialogManager(this, mainHandler);

		// The launching intent must carry a bundle under INTENT_EXTRA_BUNDLE_KEY holding
		// ENTERPRISE_INFO_BUNDLE_KEY. showDetails passes the same key and field on to SiteInfo.
		entInfo = EnterpriseInfo.restoreFromString(getIntent().
				getBundleExtra(DetailsList.INTENT_EXTRA_BUNDLE_KEY).
				getString(DetailsList.ENTERPRISE_INFO_BUNDLE_KEY));

        setContentView(R.layout.search);

        ((TextView)findViewById(R.id.search_screen_title)).setText(
        		getString(R.string.search_title_header) + entInfo.name);

        searchDisplay = (FrameLayout)findViewById(R.id.search_display);

        View searchShowNothing = findViewById(R.id.search_show_nothing);
        searchShowSearching = findViewById(R.id.search_show_searching);
        searchShowResults = findViewById(R.id.search_show_results);
        searchShowEmpty = findViewById(R.id.search_show_empty);

        LGen.setVisibleView(searchDisplay, searchShowNothing);

        searchListView = (ViewGroup)findViewById(R.id.search_list_view);

        searchQuery = (EditTextPlus)findViewById(R.id.search_query_string);
        searchPerform = (ECButton101)findViewById(R.id.search_perform);

        // Sets the button state for whatever text the field starts with, since the watcher only
        // fires on later changes.
        queryChanged(searchQuery.getText());

        searchQuery.setClickPlusHandler(new EditTextPlus.ClickPlusHandler() {
			@Override
			public void onClickPlus(View etp) {
				searchQueryClicked();
			}
        });

        searchPerform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPerformClicked();
			}
        });

        findViewById(R.id.search_cancel).setOnClickListener(
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelClicked();
					}
        		});

        ((TextView)findViewById(R.id.search_query_string)).addTextChangedListener(
        		new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				queryChanged(s);
			}
        });
    }

    /**
     * The button is both enabled and clickable only for non-empty text: "" gives false, "a" gives
     * true.
     */
    private void queryChanged(CharSequence s) {
    	boolean hasQuery = s.length() > 0;
        searchPerform.setEnabled(hasQuery);
        searchPerform.setClickable(hasQuery);
    }

    private void searchQueryClicked() {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(searchQuery, 0);
    }

    private void cancelClicked() {
    	finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			// The search runs later on the main thread, and the guard in searchPerformClicked
			// drops it when the query is empty or a search is busy.
			mainHandler.post(new Runnable() {
				@Override public void run() {
					searchPerformClicked();
				}
			});
			break;
    	}

    	// The key is not consumed here; the superclass result is returned.
    	return super.onKeyUp(keyCode, event);
    }

    private void searchPerformClicked() {
    	// An unclickable button means a search is running (or the query is empty), so Enter does
    	// not start a second one.
    	if (searchQuery.getText().length() != 0 && searchPerform.isClickable()) {
    		// Blocks further taps while the fetch runs. Once the answer is shown, reset() and
    		// queryChanged() make the button usable again.
    		searchPerform.setClickable(false);

    		LGen.setVisibleView(searchDisplay, searchShowSearching);

    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(searchQuery.getWindowToken(), 0);

    		searchQueryStr = searchQuery.getText().toString();
    		Thread sgThread = new Thread() {
    			@Override public void run() {
    	    		SearchGetter sg = new SearchGetter(entInfo);
    	    		// The URL is the enterprise base url plus the site-list servlet path; the
    	    		// activity is passed both as the dialog shower and as the Context.
    	    		String serverData = sg.fetchSearchResultsByPost(
    	    				entInfo.url + Constants.SERVLET_SITE_LIST,
    	    				searchQueryStr, Search.this, Search.this);
    	    		// Views may only be touched on the UI thread, so the result goes back through
    	    		// mainHandler.
    	    		mainHandler.post(new SearchDoneAdapter(serverData));
    			}
    		};
    		// Daemon, so this thread does not keep the VM alive.
    		sgThread.setDaemon(true);
    		sgThread.start();
    	}
    }

    /**
     * Reads records until a DECODED_MARK, which ends the list; a mark on the first decode
     * means no results. Each record is one int (the form id) followed by building, floor and room
     * strings. An IOException becomes an Error and is not caught here.
     */
    private void searchDone(String serverData) {
    	try {
    		SimpleSerializer ss = ECSerializerFactory.makeNew().setInput(serverData);

    		// This first decode alone decides between the empty pane and the results list.
    		ss.decode();
    		if (ss.getTypeOfDecode() == SimpleSerializer.DECODED_MARK) {
    			LGen.setVisibleView(searchDisplay, searchShowEmpty);
    		} else {
    			// Drops the rows and separators from the previous search.
    			searchListView.removeAllViews();
    			LGen.setVisibleView(searchDisplay, searchShowResults);

    			LayoutInflater li = LayoutInflater.from(this);
    			LinearLayout cell;
    			for (;;) {
    				RoomInfo ri = new RoomInfo();
    				// decode() has already read this item, so getDecodedInt just takes it; later
    				// records start from the decode at the end of the loop. Example: int 7, "B",
    				// "2", "201", then a mark gives one row reading "201 (2)" over "B".
    				ri.iFormId = ss.getDecodedInt();
    				ri.building = ss.decodeString();
    				ri.floor = ss.decodeString();
    				ri.room = ss.decodeString();

    				// Inflated unattached so the returned view is the cell itself, then added;
    				// inflating with attach true would return searchListView instead.
    				cell = (LinearLayout)li.inflate(R.layout.search_cell, searchListView, false);
    				searchListView.addView(cell);

    				// onClick reads this RoomInfo back from the tag.
    				cell.setTag(R.id.associated_table_tree_data, ri);

    				TextView tv = (TextView)cell.findViewWithTag("main_text");
    				tv.setText(ri.makeHeaderText());

    				tv = (TextView)cell.findViewWithTag("footer_text");
    				tv.setText(ri.building);

    				cell.setOnClickListener(this);

    				// The separator is attached directly since no reference to it is kept.
    				li.inflate(R.layout.horizontal_line_ff404040, searchListView, true);

    				ss.decode();
    				if (ss.getTypeOfDecode() == SimpleSerializer.DECODED_MARK) {
    					break;
    				}
    			}
    		}

    		// Readies the button for the next search, with clickable set again from the current
    		// text.
    		searchPerform.reset();
    		queryChanged(searchQuery.getText());
    	} catch (IOException e) {
    		// An undecodable reply propagates as an Error out of this main-thread Runnable rather
    		// than showing a message.
    		throw new Error(e);
    	}
    }

	@Override
	public void onClick(View v) {
		// Flash: the cell turns white at once and back to black 125 ms later, while SiteInfo
		// starts.
		setCellHighlight(v, true);

		showDetails((RoomInfo)(v.getTag(R.id.associated_table_tree_data)));

		mainHandler.postDelayed(new CellUnhighlighterAdapter(v), 125L);
	}

	private void setCellHighlight(View cell, boolean highlight) {
		TextView mainTv = (TextView)cell.findViewWithTag("main_text");
		TextView footerTv = (TextView)cell.findViewWithTag("footer_text");

		// Highlight is a white background with black text; normal is the reverse. Both TextViews
		// are found by tag, so search_cell must tag them "main_text" and "footer_text".
		if (highlight) {
			cell.setBackgroundColor(0xffffffff);
			mainTv.setTextColor(0xff000000);
			footerTv.setTextColor(0xff000000);
		} else {
			cell.setBackgroundColor(0xff000000);
			mainTv.setTextColor(0xffffffff);
			footerTv.setTextColor(0xffffffff);
		}
	}

	/**
	 * SiteInfo gets the form id, the building as header, the room text as subheader and the
	 * enterprise info as a string, all in one bundle under INTENT_EXTRA_BUNDLE_KEY.
	 */
	private void showDetails(RoomInfo ri) {
		Bundle bun = new Bundle();

		bun.putInt(DetailsList.ID_BUNDLE_KEY, ri.iFormId);
		bun.putString(DetailsList.HEADER_BUNDLE_KEY, ri.building);
		bun.putString(DetailsList.SUBHEADER_BUNDLE_KEY, ri.makeHeaderText());
		bun.putString(DetailsList.ENTERPRISE_INFO_BUNDLE_KEY, entInfo.saveToString());

		Intent cmd = new Intent(getApplicationContext(), SiteInfo.class);
		cmd.putExtra(DetailsList.INTENT_EXTRA_BUNDLE_KEY, bun);
		startActivity(cmd);
	}

	@Override
	public void showInterThreadDialog(InterThreadDialog itd) {
		itdm.show(itd);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// itdm is null until onCreate has run, so no dialog is built before then.
		return itdm == null ? null : itdm.createDialog(id);
	}

	/**
	 * Carries the worker's result string onto the main thread.
	 */
	private class SearchDoneAdapter implements Runnable {
		private String serverData;

		private SearchDoneAdapter(String serverData) {
			this.serverData = serverData;
		}

		@Override
		public void run() {
			searchDone(serverData);
		}
	}

    /**
     * Undoes the flash for one cell when posted with a delay.
     */
    private class CellUnhighlighterAdapter implements Runnable {
    	private View cell;
    	private CellUnhighlighterAdapter(View cell) {
			this.cell = cell;
		}

		@Override
		public void run() {
			setCellHighlight(cell, false);
		}
    }

	private class RoomInfo {
		int iFormId;
		String building = null;
		String floor = null;
		String room = null;

		String makeHeaderText() {
			// With floor null only the room shows; room "201" and floor "2" give "201 (2)".
			return (floor == null) ? room : (room + " (" + floor + ')');
		}
	}
}
