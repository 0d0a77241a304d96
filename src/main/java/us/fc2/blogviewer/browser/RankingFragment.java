/*
 * Shows a blog ranking chosen by genre and, for a Japanese locale, by sub-genre, and opens a
 * blog's feed when a row is tapped. Spinner selections set rankingMode and the genre ids.
 * loadRanking then builds the request URL and queues it on a Volley queue that onStart creates,
 * onResume starts and onPause stops. RankingResponseListener fills the shared blogs list and calls
 * showBlogs. RankingErrorListener and the two warning-dialog listeners call back into
 * setViewState, loadRanking and genreSpinner. Spinner positions are saved to preferences on pause
 * and restored when the view is created.
 */
package us.fc2.blogviewer.browser;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.blogviewer.feed.Genre;
import us.fc2.blogviewer.feed.GenreStore;
import us.fc2.blogviewer.views.RankingAdapter;
import us.fc2.net.CharsetStringRequest;
import us.fc2.net.LocaleCodes;
import us.fc2.net.NetworkUtil;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;
import us.fc2.util.InputDialogFragment;

public class RankingFragment
		extends SherlockFragment
		implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Backs the genre spinner over genres, whose first entry is the total ranking with id -1.
	 */
	private ArrayAdapter<Genre> genreAdapter;
	/**
	 * Starts empty and is filled from subGenres in onItemSelected only when isJapanese is true.
	 */
	private ArrayAdapter<Genre> subGenreAdapter;

	// アダルト警告
	static boolean adultWarningAccepted = false;

	// ランキングモード定数
	private static final int RANKING_MODE_ALL = 1;
	/**
	 * Mode values that decide which query parameters loadRanking appends.
	 */
	private static final int RANKING_MODE_SUPERCATEGORY = 2;
	private static final int RANKING_MODE_SUBCATEGORY = 3;

	/**
	 * Created in onStart and then reused; loadRanking adds requests to it, so onStart must have
	 * run before a ranking loads.
	 */
	private RequestQueue requestQueue;

	/** ジャンルリスト */
	private List<Genre> genres;
	/** サブジャンルリスト */
	private List<Genre> subGenres;

	/** ランキング内容のリスト */
	List<Map<String, String>> blogs;

	/**
	 * One of the RANKING_MODE_* values; spinner selections set it, and loadRanking and onResume
	 * read it.
	 */
	private int rankingMode;
	/**
	 * Id of the selected genre, -1 for the total ranking; it is also sent as the genre parameter
	 * when the sub-genre id is -1.
	 */
	private int genreId = -1;
	/**
	 * Id of the selected sub-genre; -1 makes loadRanking fall back to the genre parameter, and
	 * only positive ids are tracked.
	 */
	private int subGenreId;

    /**
     * Package-private so that AdultCancelListener can reset the selection.
     */
    Spinner genreSpinner;
	private Spinner subGenreSpinner;

	private RankingAdapter blogAdapter;

	/**
	 * Decides whether the sub-genre spinner is shown and filled; it is fixed in onCreate from the
	 * default locale.
	 */
	private boolean isJapanese = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.trace();

		// blogs lives as long as the fragment instance; RankingResponseListener clears and refills
		// it, and showBlogs and onItemClick read it by position, so rows and list positions line
		// up.
		blogs = new ArrayList<Map<String, String>>();
		rankingMode = RANKING_MODE_ALL;

		Locale currLocale = Locale.getDefault();
		String lang = LocaleCodes.getLanguageCode(currLocale);
		// Only the code "ja" counts as Japanese; any other language keeps the sub-genre spinner
		// hidden.
		isJapanese = lang.equals("ja");
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.trace();

		View v = inflater.inflate(R.layout.ranking, null);

		GenreStore genreStore = new GenreStore(getActivity());
		genreStore.showAdult = true;
		genres = genreStore.getGenres(-1, -1);
		// Prepends the total ranking entry with id -1, so spinner position 0 always means all
		// genres, and onItemSelected maps it to RANKING_MODE_ALL.
		genres.add(0, new Genre(-1, getString(R.string.genre_name_total_ranking)));

		AppPreferences pref = new AppPreferences(getActivity());

		genreAdapter = new ArrayAdapter<Genre>(
				getActivity(), android.R.layout.simple_spinner_item, genres);
		genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		genreSpinner = (Spinner) v.findViewById(R.id.spinner_genre);
		genreSpinner.setAdapter(genreAdapter);
		// Restores the position saved in onPause, defaulting to 0, the total ranking.
		genreSpinner.setSelection(pref.getInt(R.string.pref_key_genre_position, 0));

		subGenreAdapter = new ArrayAdapter<Genre>(getActivity(), android.R.layout.simple_spinner_item);
		subGenreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		subGenreSpinner = (Spinner) v.findViewById(R.id.spinner_sub_genre);
		subGenreSpinner.setAdapter(subGenreAdapter);
		subGenreSpinner.setSelection(pref.getInt(R.string.pref_key_subgenre_position, 0));

		subGenreSpinner.setOnItemSelectedListener(this);
		// Both spinners share this fragment as their listener; onItemSelected tells them apart by
		// view id.
		genreSpinner.setOnItemSelectedListener(this);

		setHasOptionsMenu(true);

		// Starts in state 0, with the list visible and no progress bar, until a ranking request
		// switches to state 1.
		setViewState(0);

		getSherlockActivity().getSupportActionBar().setTitle(R.string.ranking);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.trace();
		Tracker tracker = ((BlogTopics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("RankingFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The queue is created once and reused; onPause stops it and onResume restarts it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.trace();
		// Restarts the same queue instance that onPause stopped.
		requestQueue.start();

		// 日本語ロケールでサブカテゴリを表示
		if (isJapanese && rankingMode != RANKING_MODE_ALL) {
			// The sub-genre spinner shows only for a Japanese locale outside the total ranking,
			// matching what onItemSelected set before the pause.
			subGenreSpinner.setVisibility(View.VISIBLE);
		} else {
			subGenreSpinner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugLog.traceDetail();

		if (requestQueue != null) {
			requestQueue.stop();
		}

		AppPreferences pref = new AppPreferences(getActivity());
		// Saved positions are read back in onCreateView when the view is rebuilt.
		pref.putInt(R.string.pref_key_genre_position, genreSpinner.getSelectedItemPosition());
		pref.putInt(R.string.pref_key_subgenre_position, subGenreSpinner.getSelectedItemPosition());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.traceDetail();

		inflater.inflate(R.menu.ranking, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.traceDetail();

		switch (item.getItemId()) {
		case R.id.menu_input_fc2_id: {
			DebugLog.traceDetail();
			// Asks for a blog id by hand; BlogIdInputListener then opens that blog's feed with no
			// title.
			InputDialogFragment input = InputDialogFragment.newInstance(
					getString(R.string.manual_blog_view),
					getString(R.string.info_input_blog_id),
					"",
					getString(R.string.hint_blog_id));
			input.setInputListener(new BlogIdInputListener(this));
			input.show(getFragmentManager(), "manual");
		}
		break;
		}

		// Returns the superclass result even after the input item is handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		DebugLog.traceDetail();

		switch (parent.getId()) {
			case R.id.spinner_genre: {
				DebugLog.trace();
				DebugLog.traceDetail();
				Genre genre = genres.get(position);

				int genreId = genre.id;
				// Id -1 is the total ranking entry that onCreateView adds at position 0.
				if (genreId == -1) {
					// 「総合ランキング」が選択された場合
					DebugLog.trace();
					subGenreSpinner.setVisibility(View.GONE);
					rankingMode = RANKING_MODE_ALL;
				} else {
					// サブカテゴリを取得
					if (isJapanese) {
						subGenreSpinner.setVisibility(View.VISIBLE);
						subGenreSpinner.startAnimation(
								AnimationUtils.loadAnimation(
									getActivity(), android.R.anim.fade_in));
					}
					DebugLog.trace();

					// subGenres is fetched for every locale, but only Japanese locales copy it
					// into the adapter; the sub-genre branch below indexes it by spinner position,
					// so the list and the adapter must stay in the same order.
					subGenres = BlogTopics.feedManager.getSubGenres(genreId);
					rankingMode = RANKING_MODE_SUPERCATEGORY;

					// 日本語のアプリの場合、サブカテゴリスピナーに追加
					if (isJapanese) {
						// Replaces the previous genre's sub-genres instead of appending to them.
						if (!subGenreAdapter.isEmpty()) {
							subGenreAdapter.clear();
						}
						for (Genre subGenre : subGenres) {
							subGenreAdapter.add(subGenre);
						}
					}
				}

                getActivity().setTitle(genre.name);

				this.genreId = genreId;

				// For genre 23 without accepted warning, a non-cancelable dialog opens and loading
				// waits: AdultConfirmListener loads the ranking, and AdultCancelListener moves the
				// spinner back to position 0.
				if (this.genreId == 23 && !adultWarningAccepted) {
					// 成人向けの場合は警告
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setTitle(R.string.about_adult_category)
							.setMessage(R.string.warn_adult_category)
							.setPositiveButton(R.string.agree, new AdultConfirmListener(this))
							.setNegativeButton(R.string.disagree, new AdultCancelListener(this))
							.setCancelable(false);
					AlertDialog d = b.create();
					d.setOwnerActivity(getActivity());
					d.show();
				} else {
					loadRanking();
				}
			}
			break;
			case R.id.spinner_sub_genre: {
				DebugLog.trace();
				DebugLog.traceDetail();

				// A sub-genre pick overrides the mode set by the genre branch, so the next load
				// uses subGenreId.
				rankingMode = RANKING_MODE_SUBCATEGORY;
				// The position indexes subGenres directly, which holds because the adapter was
				// filled from that list in the same order.
				Genre subGenre = subGenres.get(position);

				subGenreId = subGenre.id;
				getActivity().setTitle(subGenre.name);

				DebugLog.trace();
				loadRanking();
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.list_all_blog: {
				// The position indexes blogs directly because showBlogs builds the adapter over
				// that same list.
				Map<String, String> blog = blogs.get(position);
				String title = blog.get("blogname");
				String blogId = blog.get("blog_id");
				// Rows without a blog_id element do nothing when tapped.
				if (blogId != null) {
					openBlogFeed(blogId, title);
				}
			}
			break;
		}
	}

	/**
	 * 選択されたジャンルに対応するランキングを読み込んで表示する。
	 */
	final void loadRanking() {
		// Without a network, only a toast is shown; no request is queued and the view state stays
		// unchanged.
		if (!NetworkUtil.isConnected(getActivity())) {
			Toast.makeText(
					getActivity(),
					R.string.error_network_not_found,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Locale currLocale = Locale.getDefault();
		String lang = LocaleCodes.getLanguageCode(currLocale);

		boolean smart_phone = false;
		// The language code "cn" picks the smartphone ranking host and script; every other
		// language uses the standard one.
		if (lang.equals("cn")) {
			smart_phone = true;
		}

		// The path becomes api followed by the script name; for example, lang "ja" in mode ALL
		// gives api/blogranking.php?lang=ja&allranking=1.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.path("api");
		if (smart_phone) {
			builder.authority("ranking-mobile.example");
			builder.appendPath("smartphone_ranking.php");
		} else {
			builder.authority("ranking.example");
			builder.appendPath("blogranking.php");
		}
		builder.appendQueryParameter("lang", lang);

		switch (rankingMode) {
		case RANKING_MODE_ALL:
			builder.appendQueryParameter("allranking", "1");
			break;
		case RANKING_MODE_SUPERCATEGORY:
			// Super-category loads also send a tracker event labelled with a plus sign, the genre
			// id and the genre name.
			builder.appendQueryParameter("genre", Integer.toString(genreId));

			String genreName = BlogTopics.feedManager.getGenreName(genreId);
			((BlogTopics) getActivity().getApplication())
					.getTracker(TrackerType.APP_TRACKER)
					.send(new HitBuilders.EventBuilder()
							.setCategory("Ranking2")
							.setAction("View")
							.setLabel("+ (" + genreId + ") " + genreName)
							.b()
							.build());
			break;
		case RANKING_MODE_SUBCATEGORY:
			// Example: genreId 5 with subGenreId -1 sends genre=5, while subGenreId 12 sends
			// subgenre=12 and is tracked with a minus-sign label.
			if (subGenreId == -1) {
				// -1が指定されたときはgenreへ渡す
				builder.appendQueryParameter("genre", Integer.toString(genreId));
			} else {
				builder.appendQueryParameter("subgenre", Integer.toString(subGenreId));
			}
			String subGenreName = BlogTopics.feedManager.getSubGenreName(subGenreId);
			if (subGenreId > 0) {
				((BlogTopics) getActivity().getApplication())
						.getTracker(TrackerType.APP_TRACKER)
						.send(new HitBuilders.EventBuilder()
								.setCategory("Ranking2")
								.setAction("View")
								.setLabel("- (" + subGenreId + ") " + subGenreName)
								.b()
								.build());
			}
			break;
		}

		String uri = builder.build().toString();
		DebugLog.trace();

		// On success, the response listener parses the body into blogs and calls showBlogs; on
		// failure, the error listener switches to state 2.
		CharsetStringRequest request = new CharsetStringRequest(
				uri,
				new RankingResponseListener(this),
				new RankingErrorListener(this));

		requestQueue.add(request);
		// State 1 fades in the progress bar and hides the list until one of the listeners changes
		// the state.
		setViewState(1);
	}

	final void setViewState(int state) {
		// Does nothing while the fragment has no view, such as before onCreateView or after the
		// view is destroyed.
		View v = getView();
		if (v == null) {
			return;
		}

		View progressBar = v.findViewById(R.id.progress_bar);
		View listView = v.findViewById(R.id.list_all_blog);
		View emptyText = v.findViewById(R.id.text_empty);
		// State 0 shows the list, 1 shows loading with the list hidden, and 2 shows only the empty
		// text; any other value changes nothing.
		switch (state) {
		case 0:
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			break;
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_in));
			listView.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			break;
		case 2:
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * ブログのランキング内容を表示します。
	 */
	final synchronized void showBlogs() {
		// A new RankingAdapter is built over the shared blogs list on every call, and this is the
		// only place the list gets its click listener.
		View v = getView();
		if (v == null) {
			return;
		}

		blogAdapter = new RankingAdapter(getActivity(), blogs);
		ListView blogList = (ListView) v.findViewById(R.id.list_all_blog);
		blogList.setAdapter(blogAdapter);
		blogList.setOnItemClickListener(this);
	}

	/**
	 * ブログの内容（フィード）を表示します。
	 */
	final void openBlogFeed(String blogId, String blogName) {
		// Replaces the fragment container with a TargetFeedFragment tagged "target", passing
		// blog_id and blog_name as its arguments; adding it to the back stack lets Back return to
		// this ranking.
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		Bundle args = new Bundle(3);
		args.putString("blog_id", blogId);
		args.putString("blog_name", blogName);
		Fragment feedFragment = Fragment.instantiate(
				getActivity(),
				TargetFeedFragment.class.getName(),
				args);
		ft.replace(R.id.fragment_container, feedFragment, "target");
		ft.addToBackStack(null);
		ft.commit();
	}
}
