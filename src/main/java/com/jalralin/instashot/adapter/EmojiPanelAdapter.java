/*
 * Builds a RecyclerView emoji picker from fixed tables of drawable IDs. populateRows flattens the
 * categories into one list of header rows and image rows of up to seven emoji each, and keeps the
 * recent-emoji row at index 1. onBindViewHolder draws each row from its slice of an ID table. A
 * tap moves the emoji's resource name to the front of an in-memory recent list capped at seven,
 * rebuilds row 1 in place, refreshes the list, and reports a category taken from the name to the
 * listener. saveRecentEmojis must be called separately to write the list to preferences.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.Preferences;

import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

public final class EmojiPanelAdapter extends BaseStickerAdapter {
	/**
	 * Adapter positions map one-to-one onto this list; index 0 is the recent header and index 1
	 * the recent image row, and both onBindViewHolder and onClick read those two indices directly.
	 */
	private ArrayList<EmojiRow> rows = new ArrayList<EmojiRow>();
	/**
	 * This initializer runs after super(context) returns and before the constructor body, so
	 * resolveRecentIds in the constructor already sees the stored list; the list may be null,
	 * which resolveRecentIds and saveRecentEmojis check for.
	 */
	private ArrayList<String> recentEmojis = Preferences.getRecentEmojis(context);
	/**
	 * Drawable IDs resolved from recentEmojis; stays null when no stored name resolves to a
	 * non-zero ID.
	 */
	private int[] recentEmojiIds = null;

	/**
	 * A header row's start indexes this array, so the order has to match populateRows: index 0 is
	 * the recent header, 1 people, and so on up to 6 for food.
	 */
	private static final int[] 	categoryNames= {
		R.string.emoji_recent_category,
		R.string.emoji_people_category,
		R.string.emoji_emotion_category,
		R.string.emoji_celebration_category,
		R.string.emoji_nature_category,
		R.string.emoji_activity_category,
		R.string.emoji_food_category,
	};

	/**
	 * 42 IDs, which rowCount splits into six full rows of seven.
	 */
	private static final int[] 	peopleEmojis = {
		R.drawable.people_emoji_000, R.drawable.people_emoji_001, R.drawable.people_emoji_002,
		R.drawable.people_emoji_003, R.drawable.people_emoji_004, R.drawable.people_emoji_005,
		R.drawable.people_emoji_006, R.drawable.people_emoji_007, R.drawable.people_emoji_008,
		R.drawable.people_emoji_009, R.drawable.people_emoji_010, R.drawable.people_emoji_011,
		R.drawable.people_emoji_012, R.drawable.people_emoji_013, R.drawable.people_emoji_014,
		R.drawable.people_emoji_015, R.drawable.people_emoji_016, R.drawable.people_emoji_017,
		R.drawable.people_emoji_018, R.drawable.people_emoji_019, R.drawable.people_emoji_020,
		R.drawable.people_emoji_021, R.drawable.people_emoji_022, R.drawable.people_emoji_023,
		R.drawable.people_emoji_024, R.drawable.people_emoji_025, R.drawable.people_emoji_026,
		R.drawable.people_emoji_027, R.drawable.people_emoji_028, R.drawable.people_emoji_029,
		R.drawable.people_emoji_030, R.drawable.people_emoji_031, R.drawable.people_emoji_032,
		R.drawable.people_emoji_033, R.drawable.people_emoji_034, R.drawable.people_emoji_035,
		R.drawable.people_emoji_036, R.drawable.people_emoji_037, R.drawable.people_emoji_038,
		R.drawable.people_emoji_039, R.drawable.people_emoji_040, R.drawable.people_emoji_041,
	};

	/**
	 * This table and the four below it each hold 14 IDs, giving two full rows per category.
	 */
	private static final int[] 	emotionEmojis = {
		R.drawable.emotion_emoji_000, R.drawable.emotion_emoji_001, R.drawable.emotion_emoji_002,
		R.drawable.emotion_emoji_003, R.drawable.emotion_emoji_004, R.drawable.emotion_emoji_005,
		R.drawable.emotion_emoji_006, R.drawable.emotion_emoji_007, R.drawable.emotion_emoji_008,
		R.drawable.emotion_emoji_009, R.drawable.emotion_emoji_010, R.drawable.emotion_emoji_011,
		R.drawable.emotion_emoji_012, R.drawable.emotion_emoji_013,
	};

	private static final int[] 	celebrationEmojis = {
		R.drawable.celebration_emoji_000, R.drawable.celebration_emoji_001, R.drawable.celebration_emoji_002,
		R.drawable.celebration_emoji_003, R.drawable.celebration_emoji_004, R.drawable.celebration_emoji_005,
		R.drawable.celebration_emoji_006, R.drawable.celebration_emoji_007, R.drawable.celebration_emoji_008,
		R.drawable.celebration_emoji_009, R.drawable.celebration_emoji_010, R.drawable.celebration_emoji_011,
		R.drawable.celebration_emoji_012, R.drawable.celebration_emoji_013,
	};

	private static final int[] 	natureEmojis = {
		R.drawable.nature_emoji_000, R.drawable.nature_emoji_001, R.drawable.nature_emoji_002,
		R.drawable.nature_emoji_003, R.drawable.nature_emoji_004, R.drawable.nature_emoji_005,
		R.drawable.nature_emoji_006, R.drawable.nature_emoji_007, R.drawable.nature_emoji_008,
		R.drawable.nature_emoji_009, R.drawable.nature_emoji_010, R.drawable.nature_emoji_011,
		R.drawable.nature_emoji_012, R.drawable.nature_emoji_013,
	};

	private static final int[] 	activityEmojis = {
		R.drawable.activity_emoji_000, R.drawable.activity_emoji_001, R.drawable.activity_emoji_002,
		R.drawable.activity_emoji_003, R.drawable.activity_emoji_004, R.drawable.activity_emoji_005,
		R.drawable.activity_emoji_006, R.drawable.activity_emoji_007, R.drawable.activity_emoji_008,
		R.drawable.activity_emoji_009, R.drawable.activity_emoji_010, R.drawable.activity_emoji_011,
		R.drawable.activity_emoji_012, R.drawable.activity_emoji_013,
	};

	private static final int[] 	foodEmojis = {
		R.drawable.food_emoji_000, R.drawable.food_emoji_001, R.drawable.food_emoji_002,
		R.drawable.food_emoji_003, R.drawable.food_emoji_004, R.drawable.food_emoji_005,
		R.drawable.food_emoji_006, R.drawable.food_emoji_007, R.drawable.food_emoji_008,
		R.drawable.food_emoji_009, R.drawable.food_emoji_010, R.drawable.food_emoji_011,
		R.drawable.food_emoji_012, R.drawable.food_emoji_013,
	};

	/**
	 * One image row with seven fixed slots, matching the seven-per-row split done in populateRows.
	 */
	public static final class EmojiImageHolder extends RecyclerView.ViewHolder {
		protected View rootView;
		protected ImageView imageView0;
		protected ImageView imageView1;
		protected ImageView imageView2;
		protected ImageView imageView3;
		protected ImageView imageView4;
		protected ImageView imageView5;
		protected ImageView imageView6;

		EmojiImageHolder(View v) {
			super(v);
			rootView = v;
			imageView0 = (ImageView) v.findViewById(R.id.emoji_img_view_0);
			imageView1 = (ImageView) v.findViewById(R.id.emoji_img_view_1);
			imageView2 = (ImageView) v.findViewById(R.id.emoji_img_view_2);
			imageView3 = (ImageView) v.findViewById(R.id.emoji_img_view_3);
			imageView4 = (ImageView) v.findViewById(R.id.emoji_img_view_4);
			imageView5 = (ImageView) v.findViewById(R.id.emoji_img_view_5);
			imageView6 = (ImageView) v.findViewById(R.id.emoji_img_view_6);
		}

		/**
		 * Holders are recycled, so binding first sets every slot to GONE; otherwise a row with
		 * fewer emoji would still show the images of the row that last used this holder.
		 */
		public void hideAllImages() {
			imageView0.setVisibility(View.GONE);
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			imageView5.setVisibility(View.GONE);
			imageView6.setVisibility(View.GONE);
		}

		/**
		 * Only 0 to 6 map to a slot, and any other number yields null; the bind loop checks for
		 * null, so IDs past the seventh column are skipped rather than crashing.
		 */
		public ImageView getImageView(int num)	{
			ImageView	imageView = null;
			if (num == 0) {
				imageView = imageView0;
			}
			else if (num == 1) {
				imageView = imageView1;
			}
			else if (num == 2) {
				imageView = imageView2;
			}
			else if (num == 3) {
				imageView = imageView3;
			}
			else if (num == 4) {
				imageView = imageView4;
			}
			else if (num == 5) {
				imageView = imageView5;
			}
			else if (num == 6) {
				imageView = imageView6;
			}
			return imageView;
		}
	}


	public static final class EmojiCategoryHolder extends RecyclerView.ViewHolder {
		protected TextView	categoryText;    

		public EmojiCategoryHolder(View v) {
			super(v);
			categoryText = (TextView) v.findViewById(R.id.emoji_category_tv);
		}
	}

	/**
	 * recentEmojiIds has to be resolved before populateRows, because populateRows copies that
	 * field into the recent image row.
	 */
	public EmojiPanelAdapter(Context context) {
		super(context);
		recentEmojiIds = resolveRecentIds();
		// Thumbnails are square, 40dp on each side, converted to pixels for this device.
		thumbWidth = thumbHeight = AppUtils.dpToPx(this.context, 40.0F);
		populateRows();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type is EmojiRow.type: 1 for an image row, and any other value (0 in
		// populateRows) for a category header.
		if (viewType == 1) {
			View v = inflater.inflate(R.layout.shot_emoji_image_item, parent, false);
			EmojiImageHolder vh = new EmojiImageHolder(v);
			return vh;
		} else {
			View v = inflater.inflate(R.layout.shot_emoji_text_item, parent, false);
			EmojiCategoryHolder vh = new EmojiCategoryHolder(v);
			return vh;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EmojiRow emojiRow = rows.get(position);
		if (holder instanceof EmojiCategoryHolder) {
			EmojiCategoryHolder catHolder = (EmojiCategoryHolder) holder;
			if (emojiRow.emojis != null) {
				// For a header row, start is an index into categoryNames; for example, start 3
				// picks emoji_celebration_category.
				int resId = emojiRow.emojis[emojiRow.start];
				String value = context.getResources().getString(resId);
				catHolder.categoryText.setText(value.toUpperCase());
				catHolder.categoryText.setVisibility(View.VISIBLE);
			} else {
				catHolder.categoryText.setVisibility(View.GONE);
			}

			// Hide the recent header while there are no recent emojis
			if (position == 0) {
				if (rows.get(1).emojis == null) {
					catHolder.categoryText.setVisibility(View.GONE);
				}
			}
		} else if (holder instanceof EmojiImageHolder) {
			EmojiImageHolder imageHolder = (EmojiImageHolder) holder;
			imageHolder.hideAllImages();

			int start = emojiRow.start;
			int end = emojiRow.end;

			// The recent row is built with null emojis and end -1 when there are no recents, so
			// this test leaves all its slots GONE.
			if (emojiRow.emojis != null && end > 0) {
				int j = 0;
				// i walks absolute indices in the ID table while j counts columns; for example,
				// the row with start 14 and end 21 puts IDs 14 to 20 into columns 0 to 6.
				for (int i = start; i < end; ++i, ++j) {
					int resId = emojiRow.emojis[i];
					Bitmap bmp = loadThumbnail(resId);
					ImageView imageView = imageHolder.getImageView(j);
					if (imageView != null) {
						// The drawable ID stored as the tag is what onClick reads back to learn
						// which emoji was tapped.
						imageView.setTag(resId);
						// When the thumbnail is not valid, setImageBitmap is skipped and the
						// recycled slot keeps whatever image it showed before.
						if (ImageUtils.isBitmapValid(bmp)) {
							imageView.setImageBitmap(bmp);
						}
						imageView.setVisibility(View.VISIBLE);
						imageView.setOnClickListener(this);
					}

					// The same slot is looked up again only to attach the shared touch listener
					// helper.
					imageView = imageHolder.getImageView(j);
					if (imageView != null) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setOnTouchListener(helper);
					}
				}

				for (int i = end; i < 7; ++i) {
					ImageView imageView = imageHolder.getImageView(i);
					if (imageView != null) {
						imageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return rows != null ? rows.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).type;
	}

	/**
	 * Returns the IDs and also assigns them to recentEmojiIds. Resolved IDs are packed to the
	 * front while the array keeps the list's length; for example, names [a, b, c] where b resolves
	 * to 0 give [idA, idC, 0]. The result is null when the list is null or empty, or when no name
	 * resolves.
	 */
	private int[] resolveRecentIds() {
		boolean hasValue = false;
		int index = 0;
		if (recentEmojis != null && recentEmojis.size() > 0) {
			recentEmojiIds = new int[recentEmojis.size()];

			for (String recent : recentEmojis) {
				recentEmojiIds[index] = AppUtils.getDrawableId(context, recent);
				if (recentEmojiIds[index] != 0) {
					hasValue = true;
					++index;
				}
			}
		}
		// hasValue is set only when at least one ID was non-zero, so a list whose names all fail
		// to resolve yields null instead of an array of zeros.
		recentEmojiIds = hasValue ? recentEmojiIds : null;
		return recentEmojiIds;
	}

	/**
	 * Each name is followed by '#', so [a, b] is stored as "a#b#" under the key
	 * "recentEmojiArray". Nothing in this class calls it, so the caller decides when the recent
	 * list is persisted.
	 */
	public void saveRecentEmojis() {
		if (recentEmojis != null) {
			StringBuilder builder = new StringBuilder();
			for (String recent : recentEmojis) {
				builder.append(recent + "#");
			}
			Preferences.getPreferences(context).edit().putString("recentEmojiArray", builder.toString()).apply();
		}
	}

	/**
	 * Called once from the constructor. The row order built here fixes the adapter positions, and
	 * with the current tables it gives 24 rows: two for recents, seven for people, then three for
	 * each of the other five categories.
	 */
	private void populateRows() {
		Logger.e("Tag", "Start setShowEmojiList");

		EmojiRow catRow = new EmojiRow(0, categoryNames, 0, 1);
		rows.add(catRow);

		// -1 marks an empty recent row; the row is still added so that the recent row stays at
		// index 1.
		int recentCount = recentEmojiIds != null ? recentEmojiIds.length : -1;
		EmojiRow recentRow = new EmojiRow(1, recentEmojiIds, 0, recentCount);
		rows.add(recentRow);

		// People 类
		EmojiRow	catRowPeople = new EmojiRow(0, categoryNames, 1, 2);
		rows.add(catRowPeople);

		int count = rowCount(peopleEmojis);

		for (int i = 0; i < count; ++i) {
			// Slices are [i*7, min((i+1)*7, length)); people gives [0,7), [7,14) and so on up to
			// [35,42), and a shorter last slice would hold the remainder.
			EmojiRow emotionRow = new EmojiRow(1, peopleEmojis, i * 7, Math.min((i + 1) * 7, peopleEmojis.length));
			rows.add(emotionRow);
		}

		// Emotion 类
		EmojiRow	catRowEmotion = new EmojiRow(0, categoryNames, 2, 3);
		rows.add(catRowEmotion);

		count = rowCount(emotionEmojis);

		for (int i = 0; i < count; ++i) {
			EmojiRow emotionRow = new EmojiRow(1, emotionEmojis, i * 7, Math.min((i + 1) * 7, emotionEmojis.length));
			rows.add(emotionRow);
		}

		// celebration 类
		EmojiRow	catRowCelebration = new EmojiRow(0, categoryNames, 3, 4);
		rows.add(catRowCelebration);

		count = rowCount(celebrationEmojis);

		for (int i = 0; i < count; ++i) {
			EmojiRow emotionRow = new EmojiRow(1, celebrationEmojis, i * 7, Math.min((i + 1) * 7, celebrationEmojis.length));
			rows.add(emotionRow);
		}

		// nature 类
		EmojiRow	catRowNature = new EmojiRow(0, categoryNames, 4, 5);
		rows.add(catRowNature);

		count = rowCount(natureEmojis);

		for (int i = 0; i < count; ++i) {
			EmojiRow emotionRow = new EmojiRow(1, natureEmojis, i * 7, Math.min((i + 1) * 7, natureEmojis.length));
			rows.add(emotionRow);
		}

		// Activity 类
		EmojiRow	catRowActivity = new EmojiRow(0, categoryNames, 5, 6);
		rows.add(catRowActivity);

		count = rowCount(activityEmojis);

		for (int i = 0; i < count; ++i) {
			EmojiRow emotionRow = new EmojiRow(1, activityEmojis, i * 7, Math.min((i + 1) * 7, activityEmojis.length));
			rows.add(emotionRow);
		}

		// Food 类
		EmojiRow	catRowFood = new EmojiRow(0, categoryNames, 6, 7);
		rows.add(catRowFood);

		count = rowCount(foodEmojis);

		for (int i = 0; i < count; ++i) {
			EmojiRow emotionRow = new EmojiRow(1, foodEmojis, i * 7, Math.min((i + 1) * 7, foodEmojis.length));
			rows.add(emotionRow);
		}

		Logger.e("Tag", "Finished setShowEmojiList");
	}

	/**
	 * Ceiling division by seven, so 42 gives 6, 14 gives 2 and 15 gives 3; a null array gives 0.
	 */
	private static int rowCount(int[] ids) {
		int count = 0;

		if (ids != null) {
			count = ids.length % 7 == 0 ? ids.length / 7 : ids.length / 7 + 1;
		}

		return count;
	}

	/**
	 * For header rows only start is read, as an index into categoryNames; for image rows [start,
	 * end) is a slice of emojis. The fields are mutable because onClick rewrites row 1 in place.
	 */
	public static final class EmojiRow {
		public int type;
		public int[] emojis;
		public int start;
		public int end;

		public EmojiRow(int type, int[] emojis, int start, int end) {
			this.type = type;
			this.emojis = emojis;
			this.start = start;
			this.end = end;
		}
	}

	@Override
	public void onClick(View view) {
		Object obj = view.getTag();
		// The tag is the drawable ID set in onBindViewHolder; without a listener a tap does
		// nothing at all, and the recent list is not updated either.
		if (listener != null && obj != null && (obj instanceof Integer)) {
			int resId = (Integer) obj;
			String name = AppUtils.getResourceName(context, resId);

			if (name != null) {
				// Most-recent-first order: a new name goes to the front and the oldest drops off
				// once there are more than seven (one row's worth); a name already present is
				// moved to the front, so the list holds no duplicates.
				if (!recentEmojis.contains(name)) {
					recentEmojis.add(0, name);
					if (recentEmojis.size() > 7) {
						recentEmojis.remove(recentEmojis.size() - 1);
					}
				} else {
					recentEmojis.remove(name);
					recentEmojis.add(0, name);
				}

				// Row 1 is updated in place rather than rebuilt, which keeps every other adapter
				// position unchanged.
				recentEmojiIds = resolveRecentIds();
				EmojiRow recentRow = rows.get(1);
				recentRow.start = 0;
				recentRow.end = recentEmojiIds.length;
				recentRow.emojis = recentEmojiIds;

				// The whole list is refreshed because the recent header at position 0 also depends
				// on row 1 becoming non-empty.
				notifyDataSetChanged();

				String category = null;
				// The first substring that matches wins, in this order, so for example
				// "food_emoji_003" gives "food".
				if (name.contains("activity")) {
					category = "activity";
				} else if (name.contains("celebration")) {
					category = "celebration";
				} else if (name.contains("emotion")) {
					category = "emotion";
				} else if (name.contains("food")) {
					category = "food";
				} else if (name.contains("nature")) {
					category = "nature";
				} else if (name.contains("people")) {
					category = "people";
				}
				// A name that matches no category is reported with an empty category string.
				listener.onStickerSelected(category != null ? category : "", name);
			}
		}
	}

}
