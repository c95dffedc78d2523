/*
 * Binds each { time, details } pair to one row view, inflating the layout passed to the
 * constructor only when the list offers no view to reuse. A reused row keeps its old text until
 * both setText calls below replace it, so every row must set both fields.
 */
package torrelor.app.NextTransport.horaires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import torrelor.app.NextTransport.R;

/**
 * List of the next departures given by HorairesDbAdapter.getNextHoraires: each row shows the
 * time ([0]) in R.id.textScheduleRow and the departure details ([1]) in R.id.textScheduleDetails.
 */
public class HorairesListeAdapter extends ArrayAdapter<String[]> {

	private final int mResource;

	public HorairesListeAdapter(Context context, int resource, List<String[]> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// convertView is null the first time a row is drawn; later the list passes back a
		// scrolled-off row of the same layout.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mResource, parent, false);
		}

		String[] horaire = getItem(position);
		// Both ids must exist in the layout given as resource, otherwise findViewById returns null
		// and setText throws.
		TextView tvHoraire = (TextView) view.findViewById(R.id.textScheduleRow);
		TextView tvDetails = (TextView) view.findViewById(R.id.textScheduleDetails);
		tvHoraire.setText(horaire[0]);
		tvDetails.setText(horaire[1]);
		return view;
	}
}
