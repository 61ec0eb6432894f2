/*
 * Provides a search screen with a text field in the toolbar and a pager of search fragments, and
 * fans each new query out to registered SearchListener objects. Queries come from the keyboard
 * action or the search menu item and pass through search(). That method opens prefix-matching text
 * in BrowserFragmentActivity and otherwise notifies listeners only when the text differs from
 * lastQuery. The clear button empties the field and lastQuery and calls onClear on listeners.
 * clearSearchFocus stores lastQuery in the searchhistory table, replacing any case-insensitive
 * duplicate with a fresh timestamp.
 */
package com.pd.td.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.fw.basemodules.utils.StringUtils;
import com.pd.analytics.AppBootstrap;
import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.fragments.LocalSearchFragment;
import com.pd.td.fragments.YouTubeSearchFragment;
import com.pd.td.provider.SearchHistoryManager;
import com.pd.td.util.DeviceUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	Toolbar toolbar;
	/**
	 * Either "search_yt" or "search_local"; it follows the selected page and is logged on each
	 * page change.
	 */
	String searchType;
	AutoCompleteTextView searchField;
	ImageView clearButton;
	private ViewPager viewPager;
	private SearchActivity.PageAdapter pagerAdapter;
	private BottomSheetLayout bottomSheet;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Last query sent to listeners. search() drops a repeat equal to it, clearSearchFocus saves it
	 * to history, and the clear button resets it to "".
	 */
	private String lastQuery;
	/**
	 * Wrapped by Collections.synchronizedList; onClick and search iterate it while holding its
	 * lock.
	 */
	private List<SearchActivity.SearchListener> listeners;

	public SearchActivity() {
		listeners = Collections.synchronizedList(new ArrayList<>());
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		this.searchType = "search_yt";
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
		View rootView = LayoutInflater.from(this).inflate(R.layout.toolbar_search, null);
		this.searchField = (AutoCompleteTextView) rootView.findViewById(R.id.search);
		this.clearButton = (ImageView) rootView.findViewById(R.id.search_clear);
		this.toolbar.addView(rootView);
		this.clearButton.setOnClickListener(this);
		this.searchField.setOnEditorActionListener(new SearchActivity.EditorActionListener());
		this.searchField.requestFocus();
		// Delayed 200 ms so the keyboard request runs after the field has been added to the
		// toolbar and focused; flag 0 asks for no special show mode.
		this.searchField.postDelayed(new Runnable() {
			@Override public final void run() {
				((InputMethodManager)SearchActivity.this.getSystemService("input_method")).showSoftInput(SearchActivity.this.searchField, 0);
			}
		}, 200L);
		this.searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public final void onFocusChange(View v, boolean hasFocus) {
				// Posted so the request runs after the focus change completes; flag 1 is
				// InputMethodManager.SHOW_IMPLICIT.
				SearchActivity.this.searchField.post(new Runnable() {
					@Override public final void run() {
						((InputMethodManager)SearchActivity.this.getSystemService("input_method")).showSoftInput(SearchActivity.this.searchField, 1);
					}
				});
			}
		});
		this.searchField.addTextChangedListener(new TextWatcher() {
			@Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows only while the field has text; INVISIBLE keeps its space
				// in the layout so the field does not shift.
				if(s.length() > 0) {
					SearchActivity.this.clearButton.setVisibility(View.VISIBLE);
				} else {
					SearchActivity.this.clearButton.setVisibility(View.INVISIBLE);
				}

			}

			@Override public final void afterTextChanged(Editable s) {
			}
		});
		this.bottomSheet = (BottomSheetLayout) this.findViewById(R.id.bottomsheet);
		// Peek height of the bottom sheet, read from a dimension resource in pixels.
		this.bottomSheet.setPeekSheetTranslation(this.getResources().getDimensionPixelSize(R.dimen.dl_sheet_layout_init_height));
		this.tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.pager_title_strip);
		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		this.pagerAdapter = new PageAdapter(this.getSupportFragmentManager());
		// When isAdEligible is false, a YouTubeSearchFragment tab with type 1 is added first;
		// otherwise only the local tab exists and the tab strip is hidden.
		if(!MusicUtils.isAdEligible(this)) {
			this.pagerAdapter.addFragment(new YouTubeSearchFragment(), StringUtils.getPrefix(""), 1);
		} else {
			this.tabStrip.setVisibility(View.GONE);
		}

		// The local tab always comes last with type 2, so it is page 1 when there are two tabs and
		// page 0 when there is one.
		this.pagerAdapter.addFragment(new LocalSearchFragment(), this.getString(R.string.app_name), 2);

		this.viewPager.setAdapter(this.pagerAdapter);
		this.tabStrip.setShouldExpand(true);
		this.tabStrip.setViewPager(this.viewPager);
		// searchType was just set to "search_yt", so this selects page 0.
		this.viewPager.setCurrentItem(this.searchType.equals("search_yt") ? 0 : 1);
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override public final void onPageSelected(int position) {
				// Positions other than 0 and 1 leave searchType unchanged, but the event is still
				// logged with its current value.
				if(position == 1) {
					SearchActivity.this.searchType = "search_local";
				} else if(position == 0) {
					SearchActivity.this.searchType = "search_yt";
				}

				Analytics.logEvent(SearchActivity.this, SearchActivity.this.searchType, null);
			}

			@Override public final void onPageScrollStateChanged(int state) {
			}
		});
		Analytics.logEvent(this.getApplicationContext(), "search", null);
		(new QuickControlsTask()).execute(new String[] {""});
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Either item may be absent from the inherited menu, so each is hidden only when found.
		MenuItem equalizer = menu.findItem(R.id.action_equalizer);
		MenuItem mi_logout = menu.findItem(R.id.action_browser_ty);
		if(equalizer != null) {
			equalizer.setVisible(false);
		}

		if(mi_logout != null) {
			mi_logout.setVisible(false);
		}

		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case android.R.id.home:
				// The keyboard is hidden before the default up handling runs.
				DeviceUtils.hideKeyboard(this);
				handled = super.onOptionsItemSelected(item);
				break;
			case R.id.action_search:
				this.search(this.searchField.getText().toString());
				DeviceUtils.hideKeyboard(this);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back closes an open bottom sheet instead of leaving the screen; any other key, or back
		// with no sheet, goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.bottomSheet.isSheetShowing()) {
			this.bottomSheet.dismissSheet(null);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override public void onClick(View v) {
		// Only the clear button is handled; the size check skips locking when no listener is
		// registered.
		if(v.getId() == R.id.search_clear) {
			this.searchField.setText("");
			this.lastQuery = "";
			if(this.listeners != null && this.listeners.size() > 0) {
				Iterator<SearchActivity.SearchListener> iterator = this.listeners.iterator();
				synchronized(this.listeners) {
					while(iterator.hasNext()) {
						iterator.next().onClear();
					}
				}
			}

			DeviceUtils.hideKeyboard(this);
		}

	}

	/**
	 * Blank or whitespace-only queries do nothing. Text whose Locale.US lower-case form starts
	 * with StringUtils.getPrefix("") is parsed as a Uri and opened in BrowserFragmentActivity,
	 * leaving lastQuery untouched. Other text equal to lastQuery is dropped. New text becomes
	 * lastQuery, goes to every listener's onQueryChanged, and is tracked as "Music_Search_Home".
	 * Locale.US keeps the lower-casing independent of the device locale.
	 */
	public final void search(String query) {
		if(!TextUtils.isEmpty(query) && !query.trim().equals("")) {
			if(!TextUtils.isEmpty(query) && query.toLowerCase(Locale.US).startsWith(StringUtils.getPrefix(""))) {
				Intent intent = new Intent(this, BrowserFragmentActivity.class);
				intent.setData(Uri.parse(query));
				this.startActivity(intent);
			} else if(!query.equals(this.lastQuery)) {
				this.lastQuery = query;
				if(this.listeners != null && this.listeners.size() > 0) {
					Iterator<SearchActivity.SearchListener> iterator = this.listeners.iterator();
					synchronized(this.listeners) {
						while(iterator.hasNext()) {
							iterator.next().onQueryChanged(query);
						}
					}
				}

				AppBootstrap.trackEvent(this, "Music_Search_Home", query);
			}
		}

	}

	/**
	 * A listener receives onQueryChanged and onClear until removeListener is called with the same
	 * object.
	 */
	public final void addListener(SearchActivity.SearchListener listener) {
		this.listeners.add(listener);
	}

	public final void removeListener(SearchActivity.SearchListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Hides the keyboard and drops focus, then saves lastQuery when its trimmed text is non-empty.
	 * Inside one transaction, rows equal to the trimmed text under COLLATE NOCASE are deleted and
	 * one row is inserted with the current time. For example, lastQuery " Rock " becomes "Rock",
	 * an existing "rock" row is deleted, and a single "Rock" row with the newest timestamp
	 * remains.
	 */
	public final void clearSearchFocus() {
		if(this.searchField != null) {
			DeviceUtils.hideKeyboard(this);
			this.searchField.clearFocus();
			if(!TextUtils.isEmpty(this.lastQuery)) {
				SearchHistoryManager historyManager = SearchHistoryManager.getInstance(this);
				String query = this.lastQuery;
				if(query != null) {
					String trimmed = query.trim();
					if(!trimmed.isEmpty()) {
						SQLiteDatabase db = historyManager.dbHelper.getWritableDatabase();
						db.beginTransaction();

						try {
							db.delete("searchhistory", "searchstring = ? COLLATE NOCASE", new String[] {trimmed});
							ContentValues values = new ContentValues(2);
							values.put("searchstring", trimmed);
							values.put("timesearched", Long.valueOf(System.currentTimeMillis()));
							db.insert("searchhistory", null, values);

							try {
								db.query("searchhistory", new String[] {"timesearched"}, null, null, null, null, "timesearched ASC").close();
							} catch (Throwable e) {
								throw e;
							}
						} finally {
							db.setTransactionSuccessful();
							db.endTransaction();
						}
					}
				}
			}
		}

	}

	/**
	 * Searches only when the text is non-empty and the action is GO, DONE, NEXT, SEND or SEARCH,
	 * or the event is an Enter key-down; && binds tighter than ||, so the Enter test is one
	 * alternative inside the parenthesised group. Returning false lets the field apply its default
	 * handling.
	 */
	public final class EditorActionListener implements TextView.OnEditorActionListener {
		@Override public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			boolean handled = false;
			if(view != null && view.getText() != null && !TextUtils.isEmpty(view.getText().toString()) && (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
				DeviceUtils.hideKeyboard(SearchActivity.this);
				String text = view.getText().toString();
				SearchActivity.this.search(text);
				Analytics.logEvent(SearchActivity.this, "search", "keyboardSearch");
				handled = true;
			}

			return handled;
		}
	}

	/**
	 * Implemented by result pages: onQueryChanged gets each new non-prefix query, and onClear
	 * fires when the clear button is tapped.
	 */
	public interface SearchListener {
		void onQueryChanged(String query);

		void onClear();
	}

	/**
	 * Keeps fragments in insertion order, so an entry's index in entries is its page position.
	 */
	public final class PageAdapter extends FragmentStatePagerAdapter {
		List<PageEntry> entries;
		private final FragmentManager fragmentManager;

		public PageAdapter(FragmentManager fm) {
			super(fm);
			entries = new ArrayList<>();
			fragmentManager = fm;
		}

		@Override public final int getItemPosition(Object object) {
			// -1 equals PagerAdapter.POSITION_NONE, so on notifyDataSetChanged the pager treats
			// every page as gone and rebuilds it.
			return -1;
		}

		@Override public final CharSequence getPageTitle(int position) {
			return this.entries.get(position).title;
		}

		@Override public final Fragment getItem(int position) {
			// Returns the stored instance instead of creating a new fragment on each call.
			return this.entries.get(position).fragment;
		}

		@Override public final int getCount() {
			return this.entries.size();
		}

		/**
		 * The "type" argument replaces any earlier arguments on the fragment and is set before the
		 * pager adds it, since setArguments cannot be called once a fragment is attached.
		 */
		public final void addFragment(Fragment fragment, String title, int type) {
			Bundle args = new Bundle();
			args.putInt("type", type);
			fragment.setArguments(args);
			this.entries.add(new PageAdapter.PageEntry(fragment, title));
		}

		private final class PageEntry {
			public Fragment fragment;
			public String title;

			public PageEntry(Fragment fragment, String title) {
				this.fragment = fragment;
				this.title = title;
			}
		}
	}
}
