/*
 * Backs the map list with MapListeItem objects, keeping its own reference to the list it was given
 * so that getItem, the item count and the checked-state queries read it directly. getCheckedItems
 * and getNbChecked rebuild their answers from each item's checked flag on every call. getView
 * fills a maps_row layout with the map name and a status icon chosen from the item's status.
 */
package torrelor.app.NextTransport.cartes;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import torrelor.app.NextTransport.R;

public class MapListeAdapter extends ArrayAdapter<MapListeItem> {

	/**
	 * The same list object passed to ArrayAdapter, so both see the same items.
	 */
	List<MapListeItem> mapListe;

	public MapListeAdapter(Context context, int textViewResourceId,
			List<MapListeItem> objects) {
		super(context, textViewResourceId, objects);
		this.mapListe = objects;
	}

	@Override
	public MapListeItem getItem(int position) {
		// A position outside 0..size-1 throws IndexOutOfBoundsException.
		return mapListe.get(position);
	}

	public int getNbItem() {
		return mapListe.size();
	}

	/**
	 * Every position gets an entry, true or false; for three items with 0 and 2 checked the result
	 * is {0:true, 1:false, 2:true}, so callers must test valueAt.
	 */
	public SparseBooleanArray getCheckedItems() {
		SparseBooleanArray checkedItems = new SparseBooleanArray(mapListe.size());
		for (int i = 0; i < mapListe.size(); i++) {
    		if (mapListe.get(i).isChecked()) {
    			checkedItems.put(i, true);
    		} else {
        		checkedItems.put(i, false);
    		}
		}
		return checkedItems;
	}
	
	/**
	 * Counts the items whose checked flag is set.
	 */
	public int getNbChecked() {
		int nbCheck = 0;
		for (int i = 0; i < mapListe.size(); i++) {
    		if (mapListe.get(i).isChecked()) {
    			nbCheck++;
    		}
		}
		return nbCheck;
	}
	
	// **************************************************************************************************************
	// Remplissage des cellules de la liste des cartes 
	// **************************************************************************************************************
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; otherwise a new one is inflated with no parent.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.maps_row, null);
		}
        MapListeItem item = getItem(position);
        if (item!= null) {
        	// Ajoute le nom de la carte
            TextView texteMap = (TextView) v.findViewById(R.id.textMapRow);
            texteMap.setText(item.getMapName());
            texteMap.setVisibility(View.VISIBLE);
           
            // Affiche selon le status de la carte :
            //   - rien
            //   - l'icone de download
            //   - l'icone d'erreur
            ImageView imageMap = (ImageView) v.findViewById(R.id.statusRow);
                // Any status other than the two error or download states hides the icon, and
                // INVISIBLE keeps its space so names stay aligned.
                switch (item.getStatus()) {
                	case MapListeItem.TUILES_OK:
                		imageMap.setVisibility(View.INVISIBLE);
                    	break;
                	case MapListeItem.TUILES_A_TELECHARGER:
                		imageMap.setImageResource(R.drawable.ic_download);
                		imageMap.setVisibility(View.VISIBLE);
                    	break;
                	case MapListeItem.TUILES_ERREUR:
                		imageMap.setImageResource(R.drawable.ic_error);
                		imageMap.setVisibility(View.VISIBLE);
                    	break;
                	default:
                		imageMap.setVisibility(View.INVISIBLE);
                		break;
                }
         }   
        	
		return v;
	}

}
