package torrelor.app.NextTransport.itineraires;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggestions of the Lyon stop fields of Itineraire: a cursor of AutoCompleteDb (_id, nom), filtered
 * by the typed text on the filter thread. Picking a suggestion puts the exact stop name in the field.
 */
public class AutoCompleteAdapter extends CursorAdapter {

	private final AutoCompleteDb mAutoCompleteDb;

	public AutoCompleteAdapter(Context context, Cursor c) {
		super(context, c, 0);
		mAutoCompleteDb = new AutoCompleteDb(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The drop-down list's context carries the activity theme.
		return LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(convertToString(cursor));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(AutoCompleteDb.KEY_NOM));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return mAutoCompleteDb.getAutoCompleteCursor(constraint == null ? "" : constraint.toString());
	}
}
