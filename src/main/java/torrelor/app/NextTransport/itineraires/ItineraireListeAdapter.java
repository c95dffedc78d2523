package torrelor.app.NextTransport.itineraires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import torrelor.app.NextTransport.R;

/**
 * List of ItineraireListe. Each item is a row of ItineraireListeDbAdapter.fetchAllItinerairesListe,
 * { _id, heure, info }: the departure time goes to textItineraireHeure and the summary to
 * textItineraireInfo.
 */
public class ItineraireListeAdapter extends ArrayAdapter<String[]> {

	private final int mResource;

	public ItineraireListeAdapter(Context context, int textViewResourceId, List<String[]> objects) {
		super(context, textViewResourceId, objects);
		mResource = textViewResourceId;
	}

	/**
	 * Row id of the itinerary at this position, as stored in the table.
	 */
	public long getIdItineraire(int position) {
		return Long.parseLong(getItem(position)[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResource, parent, false);
		}
		String[] itineraire = getItem(position);
		TextView heure = (TextView) v.findViewById(R.id.textItineraireHeure);
		TextView info = (TextView) v.findViewById(R.id.textItineraireInfo);
		heure.setText(itineraire[1]);
		info.setText(itineraire[2]);
		return v;
	}
}
