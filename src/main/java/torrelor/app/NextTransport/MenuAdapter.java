/*
 * Feeds a grid of launcher menu entries from an array of label strings. Each cell shows the label
 * as text and as its icon's content description, and the icon is chosen by matching the label
 * against known string resources. Positions map straight onto array indexes, so the array's order
 * is the grid's order.
 */
package torrelor.app.NextTransport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends BaseAdapter {
	private final String[] menuValues;
	private Context context;

	public MenuAdapter(Context c, String[] values) {
		this.context = c;
		menuValues = values;
	}

	public int getCount() {
		// The grid has exactly one cell per label, and a null array would throw here.
		return menuValues.length;
	}

	public Object getItem(int position) {
		// No item object is returned, and every position gets id 0 below; only getView reads the
		// labels.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// builds a grid item (label + icon) for a menu entry, or rebinds the recycled one
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;
		String menu = menuValues[position];

		// A recycled cell already has the layout, so only its text and icon are rebound below.
		// Inflating with a null parent means the layout's root parameters are not applied from the
		// grid.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grid = inflater.inflate(R.layout.launcher_menu, null);
		} else {
			grid = convertView;
		}

		TextView textView = (TextView) grid.findViewById(R.id.grid_item_label);
		textView.setText(menu);

		ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
		imageView.setContentDescription(menu);

		// Matching uses exact string equality with the current locale's resources, so a label that
		// differs in any character gets the default logo icon.
		if (menu.equals(context.getString(R.string.staticTxtHomeItineraireBt)))
			imageView.setImageResource(R.drawable.ic_menu_route);
		else if (menu.equals(context.getString(R.string.staticTxtHomeHorairesBt)))
			imageView.setImageResource(R.drawable.ic_menu_clock);
		else if (menu.equals(context.getString(R.string.staticTxtHomeMapsBt)))
			imageView.setImageResource(R.drawable.ic_menu_mapmode);
		else if (menu.equals(context.getString(R.string.staticTxtHomeAccessBt)))
			imageView.setImageResource(R.drawable.ic_menu_acces);
		else if (menu.equals(context.getString(R.string.staticTxtHomeHistoireBt)))
			imageView.setImageResource(R.drawable.ic_menu_histoire);
		else
			imageView.setImageResource(R.drawable.logo_36px);

		return grid;
	}

}
