package com.prisazo.ablacklist.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter whose rows are indexed by the first letter of indexColumn, for the list's fast
 * scroll. The cursor must be sorted by that column.
 */
public class AlphabetIndexerAdapter extends SimpleCursorAdapter implements SectionIndexer {

	private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AlphabetIndexer indexer;

	public AlphabetIndexerAdapter(Activity act, int layout, Cursor c, String[] from, int[] to, String indexColumn) {
		super(act, layout, c, from, to);
		this.indexer = new AlphabetIndexer(c, c.getColumnIndex(indexColumn), ALPHABET);
	}

	@Override
	public int getPositionForSection(int section) {
		return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}
}
