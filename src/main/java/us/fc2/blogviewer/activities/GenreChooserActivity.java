/*
 * Lets the user pick several genres from a multiple-choice list and returns their ids to the
 * caller. The caller's current selection arrives as the int array extra "genre_ids" and is used to
 * pre-check rows. When the done menu item is pressed, the chosen ids go back under the same key
 * with RESULT_OK; any other way out leaves RESULT_CANCELED. Row clicks and clicks on the "all
 * genres" footer are handled by separate listener objects, and the adult-category confirmation is
 * raised through showAdultWarningDialog.
 */
package us.fc2.blogviewer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.feed.Genre;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;

public class GenreChooserActivity extends SherlockFragmentActivity {

	// --------------------------------------------------------- 
	// Member Variable
	// ---------------------------------------------------------
	ListView genreList;
	ArrayAdapter<Genre> genreAdapter;

	// --------------------------------------------------------- 
	// Local Variable
	// ---------------------------------------------------------
	private int[] selectedGenreIds;
	private View.OnClickListener allGenresClickListener = new GenreClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new GenreItemClickListener(this);

	// --------------------------------------------------------- 
	// Package Variable
	// ---------------------------------------------------------
	static boolean adultConfirmed;

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);

		// Set first so that pressing back, or any exit other than the done item, reports
		// cancellation.
		setResult(Activity.RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// May be null if the extra is absent. isGenreSelected then treats every genre as
			// unselected.
			selectedGenreIds = extras.getIntArray("genre_ids");
			DebugLog.logInfo();
		}

		// フッター
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView allGenresView = (TextView) inflater.inflate(R.layout.genre_chooser_footer, null);
		allGenresView.setText(R.string.all_genres);
		allGenresView.setOnClickListener(allGenresClickListener);

		// リスト
		genreList = (ListView)findViewById(android.R.id.list);
		// The footer is added before setAdapter, which older ListView versions require.
		genreList.addFooterView(allGenresView);

		BlogTopics.feedManager.forceReload = true;

		List<Genre> genres = BlogTopics.feedManager.getGenres(10, 0);
		genreAdapter = new ArrayAdapter<Genre>(this, android.R.layout.simple_list_item_multiple_choice, genres);
		genreList.setAdapter(genreAdapter);
		genreList.setItemsCanFocus(false);
		genreList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		genreList.setOnItemClickListener(itemClickListener);

		// Row i of the list is genres.get(i), so checking rows by index restores the caller's
		// selection.
		int count = genres.size();
		for (int i = 0; i < count; ++i) {
			boolean selected = isGenreSelected(genres.get(i));
			genreList.setItemChecked(i, selected);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.mail_form, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_done:
				// The returned array can hold positions whose state was set back to false, so
				// valueAt is tested before an id is taken.
				SparseBooleanArray checkedPositions = genreList.getCheckedItemPositions();
				if (checkedPositions != null) {
					int count = checkedPositions.size();
					List<Integer> selected = new ArrayList<Integer>();

					for (int i = 0; i < count; ++i) {
						if (checkedPositions.valueAt(i)) {
							int position = checkedPositions.keyAt(i);
							Genre genre = genreAdapter.getItem(position);
							selected.add(genre.id);
						}
					}

					AppPreferences preferences = new AppPreferences(this);
					// パージ
					String key = preferences.context.getString(R.string.pref_key_last_update);
					if (preferences.preferences.contains(key)) {
						preferences.preferences.edit().remove(key).commit();
					}

					Intent intent = new Intent();
					intent.putExtra("genre_ids", toIntArray(selected));

					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	// --------------------------------------------------------- 
	// Package Method
	// ---------------------------------------------------------
	// アダルトカテゴリの確認ダイアログ
	void showAdultWarningDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about_adult_category)
				.setMessage(R.string.warn_adult_category)
				.setPositiveButton(R.string.agree, new AdultAgreeListener(this))
				.setNegativeButton(R.string.disagree, new AdultDisagreeListener(this, position))
				.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	// --------------------------------------------------------- 
	// Private Method
	// ---------------------------------------------------------
	private static int[] toIntArray(List<Integer> list) {
		// Unboxes into a primitive array because the result extra is an int array. An empty list
		// gives an empty array.
		int count = list.size();
		int[] intArray = new int[count];
		for (int i = 0; i < count; ++i) {
			intArray[i] = list.get(i);
		}

		return intArray;
	}

	/**
	 * Linear scan over the caller's ids. For example, ids [3, 7] mark only genres 3 and 7 as
	 * checked.
	 */
	private boolean isGenreSelected(Genre genre) {
		boolean selected = false;
		if (selectedGenreIds != null) {
			for (int id : selectedGenreIds) {
				if (genre.id == id) {
					selected = true;
					break;
				}
			}
		}
		return selected;
	}
}
